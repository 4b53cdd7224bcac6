/*
 * Checks the trafficking web service end to end. A message is answered with an ack that keeps its
 * UID and key and adds a received value. A body that cannot be unmarshalled is answered with a
 * nack.
 */
package com.ericsson.cms.devices.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import org.junit.Test;

public class ContentTraffickingWebServiceTest extends WebServiceTestSupport {

	@Test
	public void messageIsForwardedAndItsReplyReturned() throws Exception {
		WorkflowMessage request = request("05TR01", "titleId", "7");
		WorkflowMessage reply = send("ContentTraffickingWebService", request);
		assertEquals(MessageType.ack, reply.getType());
		assertEquals("05TR01", reply.getMessageUID().getUID());
		assertEquals(request.getKey().toString(), reply.getKey().toString());
		assertNotNull(reply.getValue("received"));
	}

	@Test
	public void unreadableRequestIsAnsweredWithNack() throws Exception {
		// A WFSMessage holding only a key is expected to fail unmarshalling, and the failure still
		// comes back as a nack message.
		WorkflowMessage reply = parseReply(post("ContentTraffickingWebService", "<WFSMessage><key>k</key></WFSMessage>"));
		assertEquals(MessageType.nack, reply.getType());
		assertEquals("Failed to unmarshal the Workflow Message element in the request.", reply.getValue("error-message"));
	}
}
