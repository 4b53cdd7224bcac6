/*
 * Drives the offer service end to end through the inherited request and send helpers. Each test
 * creates Package or Movie titles, builds Offer titles that reference them, and then checks the
 * replies to the 01OF01 to 01OF04 requests. Some tests first change state through the site or
 * content services, such as targeting, making site copies or deleting, so the call order inside a
 * test matters: the state change must come before the query that observes it. Expected values such
 * as site ids 1 and 2 and the origin-cdn external id depend on site data that already exists when
 * the tests run.
 */
package com.ericsson.cms.devices.webservices.offermgmt;

import static org.junit.Assert.assertEquals;

import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class OfferMgmtWebServiceTest extends WebServiceTestSupport {

	private static final String SERVICE = "OfferMgmtWebService";

	/**
	 * Sends to the offer service; nameValues alternate parameter name and value, as passed
	 * straight to request.
	 */
	private static WorkflowMessage call(String uid, Object... nameValues) throws Exception {
		return send(SERVICE, request(uid, nameValues));
	}

	/**
	 * Same as call but to the site management service, used here to target titles (01SM03), make
	 * site copies (01SM01) and look up site titles (01SM09).
	 */
	private static WorkflowMessage siteCall(String uid, Object... nameValues) throws Exception {
		return send("SiteMgmtWebService", request(uid, nameValues));
	}

	/**
	 * @return a new offer title that references the titles
	 */
	private static long offer(String name, long... referencedTitleIds) throws Exception {
		// Builds one ReferencedTitleId field per id and splices them in right after the PACKAGE
		// asset tag of titleXml's output. For offer("X", 5, 7) that inserts two fields holding 5
		// and 7. With no ids the builder stays empty, the XML is unchanged, and the offer
		// references nothing, as the Offer Empty case relies on.
		StringBuilder references = new StringBuilder();
		for (long id : referencedTitleIds)
			references.append("<field xpath=\"/Fields/ReferencedTitleId\">").append(id).append("</field>");
		return createTitle("Offer", titleXml(name, name).replace("<asset type=\"PACKAGE\">",
				"<asset type=\"PACKAGE\">" + references));
	}

	@Test
	public void offersOfATitle() throws Exception {
		long first = createTitle("Package", titleXml("offer-pkg-1", "Package One"));
		long second = createTitle("Package", titleXml("offer-pkg-2", "Package Two"));
		long both = offer("Offer Both", first, second);
		long one = offer("Offer One", second);
		// first is referenced only by the two-title offer, so 01OF02 lists just that offer, as
		// strings in a list.
		assertEquals(Arrays.asList(String.valueOf(both)), call("01OF02", "titleId", first).getParameterValue("offerTitleIds"));
		// second is referenced by both offers, and the expected order is the order in which they
		// were created.
		assertEquals(Arrays.asList(String.valueOf(both), String.valueOf(one)),
				call("01OF02", "titleId", second).getParameterValue("offerTitleIds"));
		long movie = createTitle("Movie", titleXml("offer-movie", "Movie"));
		// A title that no offer references yields an empty list, not a missing parameter.
		assertEquals(Collections.emptyList(), call("01OF02", "titleId", movie).getParameterValue("offerTitleIds"));
		// A negative id is refused before any lookup; the expected message ends with a trailing
		// space.
		assertEquals("Parameter titleId must be positive numeric values. ",
				call("01OF02", "titleId", -1).getValue("error-message"));
	}

	@Test
	public void offerIsTargetedOnceAllItsTitlesAre() throws Exception {
		long first = createTitle("Package", titleXml("offer-target-1", "Target One"));
		long second = createTitle("Package", titleXml("offer-target-2", "Target Two"));
		long offerId = offer("Offer Target", first, second);
		String targeted = "areAllReferencedTitlesTargeted";
		// No referenced title has been targeted yet, so the answer is "false".
		assertEquals("false", call("01OF01", "offerTitleId", offerId, "siteId", 2).getValue(targeted));
		assertEquals(MessageType.ack, siteCall("01SM03", "TitleID", first).getType());
		// Targeting only the first package is not enough; every referenced title must have been
		// targeted.
		assertEquals("false", call("01OF01", "offerTitleId", offerId, "siteId", 2).getValue(targeted));
		assertEquals(MessageType.ack, siteCall("01SM03", "TitleID", second).getType());
		// Both packages are now targeted, so the answer for site 2 turns to "true".
		assertEquals("true", call("01OF01", "offerTitleId", offerId, "siteId", 2).getValue(targeted));
		// The same offer is still "false" for site 1, so the check is made per site and not
		// globally.
		assertEquals("false", call("01OF01", "offerTitleId", offerId, "siteId", 1).getValue(targeted));
		// An offer with no references is reported as targeted, because there is no title left to
		// check.
		assertEquals("true", call("01OF01", "offerTitleId", offer("Offer Empty"), "siteId", 1).getValue(targeted));
		// Leaving out siteId gives a missing-parameter error rather than a default site.
		assertEquals("Parameter siteId is not found or does not have value",
				call("01OF01", "offerTitleId", offerId).getValue("error-message"));
	}

	@Test
	public void siteOfferReferencesTheSiteTitlesAtItsSite() throws Exception {
		long first = createTitle("Package", titleXml("offer-site-1", "Site One"));
		long second = createTitle("Package", titleXml("offer-site-2", "Site Two"));
		long offerId = offer("Offer Site", first, second);
		// Only the first package is targeted, so only it gets site titles.
		siteCall("01SM03", "TitleID", first);
		// Makes a site copy of the offer itself at site 2; its SiteTitleID is the id that the
		// 01OF03 request takes.
		String siteOfferId = siteCall("01SM01", "TitleID", offerId, "SiteID", 2).getValue("SiteTitleID");
		WorkflowMessage reply = call("01OF03", "siteOfferTitleId", siteOfferId);
		// The reply must equal the origin-cdn site titles of the first package only, since the
		// untargeted second package has none.
		assertEquals(siteTitleIds(first), reply.getParameterValue("siteTitleIds"));
		// Passing the master offer id instead of its site copy is refused.
		assertEquals("Title [" + offerId + "] is not a site copy",
				call("01OF03", "siteOfferTitleId", offerId).getValue("error-message"));
	}

	/**
	 * Returns the raw SiteTitleIds parameter for origin-cdn, so it can be compared directly with
	 * the offer reply's list.
	 */
	private static Object siteTitleIds(long masterId) throws Exception {
		return siteCall("01SM09", "MasterTitleId", masterId, "SiteExternalIds", Arrays.asList("origin-cdn"))
				.getParameterValue("SiteTitleIds");
	}

	@Test
	public void searchFindsOnlyOffers() throws Exception {
		// The package and the offer share the title Weekend Deal, so the search must filter by
		// Offer content class and not just by field value.
		long packageId = createTitle("Package", titleXml("offer-search-pkg", "Weekend Deal"));
		long offerId = offer("Weekend Deal", packageId);
		WorkflowMessage reply = call("01OF04", "field1Xpath", "/Fields/Title", "field1AssetType", "TITLE",
				"field1Value", "Weekend Deal");
		assertEquals(Arrays.asList(String.valueOf(offerId)), reply.getParameterValue("offerTitleIds"));
		// The count comes back as a string and agrees with the single id in the list.
		assertEquals("1", reply.getValue("matchingOfferTitleCount"));
		assertEquals("Parameter field1Value is not found or does not have value",
				call("01OF04", "field1Xpath", "/Fields/Title", "field1AssetType", "TITLE").getValue("error-message"));
	}

	@Test
	public void deletedOffersAreLeftOut() throws Exception {
		long packageId = createTitle("Package", titleXml("offer-deleted-pkg", "Gone Deal"));
		long offerId = offer("Gone Deal", packageId);
		// Deletes the offer through the content service.
		assertEquals(MessageType.ack, send("ContentMgmtWebService", request("01CM05", "titleId", offerId)).getType());
		// A deleted offer no longer appears among the offers of its referenced package.
		assertEquals(Collections.emptyList(), call("01OF02", "titleId", packageId).getParameterValue("offerTitleIds"));
		// A deleted offer is not counted by the search either.
		assertEquals("0", call("01OF04", "field1Xpath", "/Fields/Title", "field1AssetType", "TITLE", "field1Value",
				"Gone Deal").getValue("matchingOfferTitleCount"));
		// The deleted offer can still be looked up, and its status reads DELETED.
		assertEquals("DELETED", send("ContentMgmtWebService", request("01CM87", "titleId", offerId)).getValue("status"));
	}
}
