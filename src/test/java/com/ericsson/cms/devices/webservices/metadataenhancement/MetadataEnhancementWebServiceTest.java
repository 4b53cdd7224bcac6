/*
 * Tests the metadata-enhancement service's create, query and delete cycle, where follow-up
 * messages reuse the first request's message key. A create with two subscription profile ids
 * yields a conflict-resolution URL, which later messages sharing its key read back until 01ME03
 * ends it. A single profile yields no URL at all.
 */
package com.ericsson.cms.devices.webservices.metadataenhancement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.util.Arrays;

import org.junit.Test;

public class MetadataEnhancementWebServiceTest extends WebServiceTestSupport {

	private static final String SERVICE = "MetadataEnhancementWebService";

	/**
	 * Copies the key of the first request into a fresh request, so the service treats the
	 * follow-up as part of the same enhancement.
	 */
	private static WorkflowMessage sameKey(WorkflowMessage first, String uid) {
		WorkflowMessage message = request(uid);
		message.setKey(first.getKey());
		return message;
	}

	@Test
	public void conflictingEnhancementIsResolvedThroughItsUrlThenDeleted() throws Exception {
		long titleId = createTitle("Movie", titleXml("me-1", "Enhanced"));
		WorkflowMessage create = request("01ME01", "titleId", titleId, "subscriptionProfileIds", Arrays.asList("1", "2"));
		String url = "/portal/#Content.Search?action=DECONFLICT&titleId=" + titleId;
		assertEquals(url, send(SERVICE, create).getValue("conflictResolutionUrl"));

		assertEquals(url, send(SERVICE, sameKey(create, "01ME02")).getValue("conflictResolutionUrl"));
		assertEquals(MessageType.ack, send(SERVICE, sameKey(create, "01ME03")).getType());
		// Once 01ME03 has acked, the same key no longer resolves, and 01ME02 is refused.
		assertEquals(MessageType.nack, send(SERVICE, sameKey(create, "01ME02")).getType());
	}

	@Test
	public void enhancementFromOneProfileNeedsNoResolution() throws Exception {
		long titleId = createTitle("Movie", titleXml("me-2", "Plain"));
		WorkflowMessage create = request("01ME01", "titleId", titleId, "subscriptionProfileIds", Arrays.asList("1"));
		WorkflowMessage reply = send(SERVICE, create);
		assertEquals(MessageType.ack, reply.getType());
		assertNull(reply.getValue("conflictResolutionUrl"));
		assertNull(send(SERVICE, sameKey(create, "01ME02")).getValue("conflictResolutionUrl"));
	}

	@Test
	public void titleIsRequiredAndMustExist() throws Exception {
		assertEquals("Title ID is required field.", send(SERVICE, request("01ME01")).getValue("error-message"));
		// Errors after the required-field check start with three spaces and a colon before the
		// cause, such as the number parse failure for "12a".
		assertEquals("   : For input string: \"12a\"",
				send(SERVICE, request("01ME01", "titleId", "12a")).getValue("error-message"));
		assertEquals("   : Title 999999 does not exist",
				send(SERVICE, request("01ME01", "titleId", "999999")).getValue("error-message"));
	}
}
