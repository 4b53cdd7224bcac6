/*
 * Exercises category association through the category web service, using titles made by the
 * package ingest job. 01CT01 links a category path to a title and 01CT02 removes the link. The
 * tests check that a title holds at most one category at a time. They also check that only an
 * existing title of the Category content class is accepted, and that missing or non-numeric
 * parameters are refused with fixed error texts.
 */
package com.ericsson.cms.devices.webservices.categorymgmt;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import org.junit.Test;

public class CategoryMgmtWebServiceTest extends WebServiceTestSupport {

	private static final String SERVICE = "CategoryMgmtWebService";

	@Test
	public void categoryPackageIsAssociatedOnceAndDisassociated() throws Exception {
		long titleId = createTitle("Category", titleXml("cat-kids", "Kids"));
		WorkflowMessage reply = send(SERVICE, request("01CT01", "categoryTitleId", titleId, "categoryPath", "/Kids/Cartoons"));
		assertEquals(MessageType.ack, reply.getType());

		// A second association with another path fails and the first one stays, as the error still
		// names /Kids/Cartoons.
		reply = send(SERVICE, request("01CT01", "categoryTitleId", titleId, "categoryPath", "/Kids/Other"));
		assertEquals("Failed to associate category to title : Title " + titleId
				+ " is already associated with category /Kids/Cartoons", reply.getValue("error-message"));

		assertEquals(MessageType.ack, send(SERVICE, request("01CT02", "categoryTitleId", titleId)).getType());
		// Disassociating twice is not idempotent: the second call finds no category and fails.
		reply = send(SERVICE, request("01CT02", "categoryTitleId", titleId));
		assertEquals("Failed to disassociate category from title : Title " + titleId
				+ " is not associated with any category", reply.getValue("error-message"));
	}

	@Test
	public void associationChecksTheTitle() throws Exception {
		long movieId = createTitle("Movie", titleXml("cat-movie", "Movie"));
		long offerId = createTitle("Offer", titleXml("cat-offer", "Offer"));
		assertEquals("Failed to associate category to title : Can not associate Category to a Non-Category Title",
				send(SERVICE, request("01CT01", "categoryTitleId", movieId, "categoryPath", "/A")).getValue("error-message"));
		assertEquals("Failed to associate category to title : Can not associate Offer to Category.",
				send(SERVICE, request("01CT01", "categoryTitleId", offerId, "categoryPath", "/A")).getValue("error-message"));
		// Id 999999 stands for a title that does not exist, which the service reports as not
		// active.
		assertEquals("Failed to associate category to title : Title is not active",
				send(SERVICE, request("01CT01", "categoryTitleId", 999999, "categoryPath", "/A")).getValue("error-message"));
	}

	@Test
	public void parametersAreChecked() throws Exception {
		// A categoryTitleId without a categoryPath is refused as a missing required field.
		WorkflowMessage reply = send(SERVICE, request("01CT01", "categoryTitleId", "12"));
		assertEquals(MessageType.nack, reply.getType());
		assertEquals("Title Id and Category Path are required fields.", reply.getValue("error-message"));
		assertEquals("Title Id must be a numeric value.",
				send(SERVICE, request("01CT01", "categoryTitleId", "12a", "categoryPath", "/A")).getValue("error-message"));
		assertEquals("Title Id is required field.", send(SERVICE, request("01CT02")).getValue("error-message"));
		assertEquals("Title Id must be a numeric value.",
				send(SERVICE, request("01CT02", "categoryTitleId", "x")).getValue("error-message"));
	}
}
