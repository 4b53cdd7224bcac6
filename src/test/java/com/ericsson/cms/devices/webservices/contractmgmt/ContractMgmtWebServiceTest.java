/*
 * Tests the contract-management service's license lookup, association and activity inquiry for
 * titles created in each test, against the seeded licenses. The association test relies on order:
 * inquiries fail before a license is associated, answer per activity while one is, and fail again
 * after disassociation. The other tests show which licenses are refused and how malformed or
 * missing parameters are reported.
 */
package com.ericsson.cms.devices.webservices.contractmgmt;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ContractMgmtWebServiceTest extends WebServiceTestSupport {

	private static final String SERVICE = "ContractMgmtWebService";

	private static WorkflowMessage call(String uid, Object... nameValues) throws Exception {
		return send(SERVICE, request(uid, nameValues));
	}

	/**
	 * Fixes the provider "hbo.com" and delivery location "US", so only the title and activity vary
	 * between inquiries.
	 */
	private static WorkflowMessage inquire(long titleId, String activity) throws Exception {
		return call("01CO01", "providerId", "hbo.com", "titleId", titleId, "deliveryLocation", "US", "activityName",
				activity);
	}

	@Test
	public void findLicensesListsTheActiveMatchingOnes() throws Exception {
		long movie = createTitle("Movie", titleXml("contract-find", "Find"));
		long packageTitle = createTitle("Package", titleXml("contract-find-pkg", "Find"));
		// A Movie matches licenses 1 and 3, while a Package matches only 3. An unknown title gets
		// an empty list rather than an error.
		assertEquals(Arrays.asList("1", "3"), call("01CO04", "titleId", movie).getParameterValue("licenseIdList"));
		assertEquals(Arrays.asList("3"), call("01CO04", "titleId", packageTitle).getParameterValue("licenseIdList"));
		assertEquals(Collections.emptyList(), call("01CO04", "titleId", 999999).getParameterValue("licenseIdList"));
	}

	@Test
	public void associatedLicenseAnswersActivityInquiriesUntilDisassociated() throws Exception {
		long titleId = createTitle("Movie", titleXml("contract-ae", "Inquiry"));
		assertEquals("No Contract/License associated with the Title currently.",
				inquire(titleId, "Transcoding").getValue("error-message"));
		assertEquals(MessageType.ack, call("01CO02", "licenseId", 1, "titleId", titleId).getType());

		// With license 1 associated, Transcoding is required and AdRemoval is not. The same
		// inquiry for delivery location "FR" is refused.
		assertEquals("true", inquire(titleId, "Transcoding").getValue("activityRequired"));
		assertEquals("false", inquire(titleId, "AdRemoval").getValue("activityRequired"));
		WorkflowMessage elsewhere = call("01CO01", "providerId", "hbo.com", "titleId", titleId, "deliveryLocation", "FR",
				"activityName", "Transcoding");
		assertEquals(MessageType.nack, elsewhere.getType());

		// Disassociation ends the inquiries. A second disassociation fails because the title no
		// longer has any license.
		assertEquals(MessageType.ack, call("01CO03", "titleId", titleId).getType());
		assertEquals(MessageType.nack, inquire(titleId, "Transcoding").getType());
		assertEquals("Title " + titleId + " is not associated with any license",
				call("01CO03", "titleId", titleId).getValue("error-message"));
	}

	@Test
	public void onlyAnActiveMatchingLicenseIsAssociated() throws Exception {
		long titleId = createTitle("Movie", titleXml("contract-refused", "Refused"));
		String refused = "No Contract/License could be associated with the Title.";
		// Licenses 2 and 4, which are absent from the Movie's lookup result, and the unknown 99
		// all get the same refusal.
		assertEquals(refused, call("01CO02", "licenseId", 2, "titleId", titleId).getValue("error-message"));
		assertEquals(refused, call("01CO02", "licenseId", 4, "titleId", titleId).getValue("error-message"));
		assertEquals(refused, call("01CO02", "licenseId", 99, "titleId", titleId).getValue("error-message"));
	}

	@Test
	public void parametersAreChecked() throws Exception {
		// The activity name is checked even for the seeded title 1, so "Painting" fails with a
		// spelling hint.
		assertEquals("The value (Painting) specified for activityName was not found. Please check the spelling.",
				inquire(1, "Painting").getValue("error-message"));
		// A non-numeric id is reported with the exception name, the bad value and the field, e.g.
		// "12a" for titleId.
		assertEquals("NumberFormatException: The value 12a is not valid for field titleId.",
				call("01CO01", "providerId", "hbo.com", "titleId", "12a", "deliveryLocation", "US", "activityName",
						"Transcoding").getValue("error-message"));
		assertEquals("NumberFormatException: The value x is not valid for field licenseId.",
				call("01CO02", "licenseId", "x", "titleId", 1).getValue("error-message"));
		assertEquals("NumberFormatException: The value x is not valid for field titleId.",
				call("01CO03", "titleId", "x").getValue("error-message"));
		assertEquals("NumberFormatException: The value x is not valid for field titleId.",
				call("01CO04", "titleId", "x").getValue("error-message"));
		assertEquals("Parameter deliveryLocation is not found or does not have value",
				call("01CO01", "providerId", "hbo.com", "titleId", 1, "activityName", "Transcoding")
						.getValue("error-message"));
	}
}
