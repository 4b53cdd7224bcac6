/*
 * Checks how the web service dispatchers answer requests they cannot route. An unknown message UID
 * gets a nack that echoes the UID and key. A body with no workflow message gets a nack as well,
 * and each listed service must report an unmapped UID with the same error text.
 */
package com.ericsson.cms.devices.webservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import org.junit.Test;

public class DispatcherTest extends WebServiceTestSupport {

	@Test
	public void unknownUidIsAnsweredWithNack() throws Exception {
		WorkflowMessage request = request("ZZ9999");
		WorkflowMessage reply = send("CategoryMgmtWebService", request);
		assertEquals(MessageType.nack, reply.getType());
		assertEquals("ZZ9999", reply.getMessageUID().getUID());
		assertEquals(request.getKey().toString(), reply.getKey().toString());
		assertEquals("Invalid messageUID: ZZ9999", reply.getValue("error-message"));
		// The error-stack value holds the exception's trace, so it begins with the exception class
		// name.
		assertTrue(reply.getValue("error-stack").startsWith("java.lang.IllegalArgumentException"));
	}

	@Test
	public void bodyWithoutWorkflowMessageIsAnsweredWithNack() throws Exception {
		WorkflowMessage reply = parseReply(post("ContentMgmtWebService", "<Other><uid>01CT01</uid></Other>"));
		assertEquals(MessageType.nack, reply.getType());
		// With no workflow message to read, the reply has no UID to echo and carries the text
		// Unknown UID instead.
		assertEquals("Unknown UID", reply.getMessageUID().getUID());
		assertTrue(reply.getValue("error-stack").contains("Failed to find the Workflow Message in the SOAP request"));
	}

	@Test
	public void everyDispatcherStartsWithItsMapping() throws Exception {
		for (String service : new String[] { "ContentMgmtWebService", "ContractMgmtWebService",
				"OfferMgmtWebService", "RuleEngineWebService" }) {
			WorkflowMessage reply = send(service, request("ZZ0000"));
			// The service name is the assertion message, so a failure tells which service answered
			// differently.
			assertEquals(service, "Invalid messageUID: ZZ0000", reply.getValue("error-message"));
		}
	}
}
