/*
 * Tests site management requests on site titles, the copies of a master title at a site. It also
 * provides package-level helpers that the other sitemgmt tests import statically. call sends to
 * the site management service. targetedMaster creates a master and targets it with 01SM03, so the
 * seeded rules create its site titles. siteTitle finds the site title at one site through 01SM09,
 * and status reads distributionStatus through 01SM08. Each test creates titles with its own
 * external ids, so titles made by one test do not appear in another's assertions.
 */
package com.ericsson.cms.devices.webservices.sitemgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class SiteTitleMessageDispatcherTest extends WebServiceTestSupport {

	/**
	 * Package-private so the other sitemgmt tests can send to the same service.
	 */
	static final String SERVICE = "SiteMgmtWebService";

	static WorkflowMessage call(String uid, Object... nameValues) throws Exception {
		return send(SERVICE, request(uid, nameValues));
	}

	/**
	 * @return a new master title of the content class, targeted by the seeded rules (a Movie gets
	 *         site titles at cable-east and origin-cdn)
	 */
	static long targetedMaster(String contentClass, String externalId) throws Exception {
		// The external id also serves as the title name.
		long titleId = createTitle(contentClass, titleXml(externalId, externalId));
		// Asserting the ack here makes a failed targeting fail at creation rather than at a later
		// lookup.
		assertEquals(MessageType.ack, call("01SM03", "TitleID", titleId).getType());
		return titleId;
	}

	static long siteTitle(long masterId, String siteExternalId) throws Exception {
		// Takes the first id returned for that one site. If the master has no site title there,
		// get(0) throws, so the calling test errors out.
		return Long.parseLong(siteTitleIds(
				call("01SM09", "MasterTitleId", masterId, "SiteExternalIds", Arrays.asList(siteExternalId))).get(0));
	}

	/**
	 * The parameter value comes back untyped, so it is cast to the list of string ids these
	 * requests return.
	 */
	@SuppressWarnings("unchecked")
	static List<String> siteTitleIds(WorkflowMessage reply) {
		return (List<String>) reply.getParameterValue("SiteTitleIds");
	}

	static String status(long siteTitleId) throws Exception {
		return call("01SM08", "SiteTitleID", siteTitleId).getValue("distributionStatus");
	}

	@Test
	public void createSiteTitle() throws Exception {
		long masterId = createTitle("Movie", titleXml("site-create", "Create"));
		// 01SM01 makes a site title at site 3 directly, without the targeting rules.
		long siteTitleId = Long.parseLong(call("01SM01", "TitleID", masterId, "SiteID", 3).getValue("SiteTitleID"));
		WorkflowMessage details = call("01SM08", "SiteTitleID", siteTitleId);
		assertEquals("3", details.getValue("SiteID"));
		// A new site title starts as TARGETED with distributed version 0.
		assertEquals("TARGETED", details.getValue("distributionStatus"));
		assertEquals(String.valueOf(masterId), details.getValue("MasterTitleId"));
		assertEquals("0", details.getValue("distributedVersion"));
		// SiteID is required.
		assertEquals("Parameter SiteID is not found or does not have value",
				call("01SM01", "TitleID", masterId).getValue("error-message"));
	}

	@Test
	public void createSiteTitleIgnoresOnlyErrorsMatchingAPattern() throws Exception {
		long masterId = createTitle("Movie", titleXml("site-ignore", "Ignore"));
		long siteTitleId = Long.parseLong(call("01SM01", "TitleID", masterId, "SiteID", 3).getValue("SiteTitleID"));
		// A second site title for the same master and site is refused.
		WorkflowMessage again = call("01SM01", "TitleID", masterId, "SiteID", 3);
		assertEquals(MessageType.nack, again.getType());
		assertEquals("Title " + masterId + " already has a site title at site 3", again.getValue("error-message"));
		// IgnoreError turns that duplicate error into an ack with no SiteTitleID.
		WorkflowMessage ignored = call("01SM01", "TitleID", masterId, "SiteID", 3, "IgnoreError", "true");
		assertEquals(MessageType.ack, ignored.getType());
		assertNull(ignored.getValue("SiteTitleID"));
		// IgnoreError does not cover every error: copying a site title is still nacked.
		WorkflowMessage copyOfCopy = call("01SM01", "TitleID", siteTitleId, "SiteID", 2, "IgnoreError", "true");
		assertEquals(MessageType.nack, copyOfCopy.getType());
		assertEquals("Title " + siteTitleId + " is a site title, not a master title",
				copyOfCopy.getValue("error-message"));
	}

	@Test
	public void targetTitleFollowsTheTargetingRules() throws Exception {
		long movieId = targetedMaster("Movie", "site-target-movie");
		// Targeting an already targeted master acks and creates no extra site titles, so there are
		// still two.
		assertEquals(MessageType.ack, call("01SM03", "TitleID", movieId).getType());
		// SiteTitleIDs is one string joined by ", ", so splitting counts the site titles.
		assertEquals(2, call("01SM07", "TitleID", movieId).getValue("SiteTitleIDs").split(", ").length);
		long packageId = targetedMaster("Package", "site-target-package");
		String siteTitleIds = call("01SM07", "TitleID", packageId).getValue("SiteTitleIDs");
		// A Package is targeted only at origin-cdn, so the joined string holds exactly that one
		// id.
		assertEquals(String.valueOf(siteTitle(packageId, "origin-cdn")), siteTitleIds);
		// The single id string is passed straight back as TitleID, and targeting a site title is
		// refused.
		assertTrue(call("01SM03", "TitleID", siteTitleIds).getValue("error-message")
				.endsWith("is a site title, not a master title"));
	}

	@Test
	public void getSiteTitleIdsByMasterTitleId() throws Exception {
		long masterId = targetedMaster("Movie", "site-by-master");
		// A Movie has no site title at web-store, so asking for two sites finds only the
		// origin-cdn one.
		assertEquals(1, siteTitleIds(call("01SM09", "MasterTitleId", masterId, "SiteExternalIds",
				Arrays.asList("origin-cdn", "web-store"))).size());
		// SiteExternalIds is required.
		assertEquals("Parameter SiteExternalIds is not found or does not have value",
				call("01SM09", "MasterTitleId", masterId).getValue("error-message"));
	}

	@Test
	public void getSiteTitleIdsInDependencyOrder() throws Exception {
		long masterId = targetedMaster("Movie", "site-order");
		long eastId = siteTitle(masterId, "cable-east");
		long originId = siteTitle(masterId, "origin-cdn");
		// The cable-east site title was created before the origin one, as its lower id shows.
		assertTrue(eastId < originId);
		// 01SM10 still lists origin first because cable-east depends on it, so the order follows
		// dependencies, not ids.
		assertEquals(Arrays.asList(String.valueOf(originId), String.valueOf(eastId)),
				siteTitleIds(call("01SM10", "MasterTitleId", masterId)));
	}

	@Test
	public void getMasterTitleAndSiteOfASiteTitle() throws Exception {
		long masterId = targetedMaster("Movie", "site-master");
		long siteTitleId = siteTitle(masterId, "origin-cdn");
		assertEquals(String.valueOf(masterId), call("01SM11", "SiteTitleID", siteTitleId).getValue("MasterTitleId"));
		WorkflowMessage site = call("01SM12", "TitleID", siteTitleId);
		// origin-cdn is site 2, with the display name Origin CDN.
		assertEquals("2", site.getValue("SiteID"));
		assertEquals("Origin CDN", site.getValue("SiteName"));
		// A master id passed as a site title gets a locate error from each of these three
		// requests, each worded differently.
		assertEquals("Failed to obtain the Title, error: Could not locate site title for siteTitleId=" + masterId,
				call("01SM11", "SiteTitleID", masterId).getValue("error-message"));
		assertEquals("The title[" + masterId + "] is not associated with a site.",
				call("01SM12", "TitleID", masterId).getValue("error-message"));
		assertTrue(call("01SM08", "SiteTitleID", masterId).getValue("error-message")
				.startsWith("Failed to obtain the Site or Title, error: Could not locate site or title"));
	}

	@Test
	public void distributeWaitsForTheSitesDependedOn() throws Exception {
		long masterId = targetedMaster("Movie", "site-distribute");
		long eastId = siteTitle(masterId, "cable-east");
		long originId = siteTitle(masterId, "origin-cdn");
		call("01SM04", "TitleID", eastId);
		// cable-east cannot distribute until origin-cdn has, so it waits.
		assertEquals("WAITING_FOR_DEPENDENCY", status(eastId));
		call("01SM04", "TitleID", originId);
		// origin-cdn depends on no other site, so it becomes ready at once.
		assertEquals("READY_FOR_DISTRIBUTION", status(originId));
	}

	@Test
	public void distributeImmediatelyOnlyADistributableSiteTitle() throws Exception {
		long masterId = targetedMaster("Movie", "site-immediately");
		long eastId = siteTitle(masterId, "cable-east");
		long originId = siteTitle(masterId, "origin-cdn");
		// Immediate distribution moves a targeted site title straight to IN_PROGRESS.
		assertEquals(MessageType.ack, call("01SM05", "SiteTitleID", originId).getType());
		assertEquals("IN_PROGRESS", status(originId));
		// A second immediate request is refused while the first is still in progress.
		assertTrue(call("01SM05", "SiteTitleID", originId).getValue("error-message")
				.endsWith("cannot be distributed while IN_PROGRESS"));
		call("01SM04", "TitleID", eastId);
		// A site title that is waiting for a dependency cannot be distributed immediately either.
		assertTrue(call("01SM05", "SiteTitleID", eastId).getValue("error-message")
				.endsWith("cannot be distributed while WAITING_FOR_DEPENDENCY"));
		// A master title is refused.
		assertTrue(call("01SM05", "SiteTitleID", masterId).getValue("error-message")
				.endsWith("Title " + masterId + " is not a site title"));
	}

	@Test
	public void deleteSiteTitleBeingDistributedOnlyWhenForced() throws Exception {
		long masterId = targetedMaster("Movie", "site-delete");
		long originId = siteTitle(masterId, "origin-cdn");
		// Puts the origin site title in progress so that a plain delete is refused.
		call("01SM05", "SiteTitleID", originId);
		assertTrue(call("01SM02", "TitleID", originId).getValue("error-message")
				.endsWith("Site title " + originId + " is being distributed"));
		// isForceDelete removes it anyway.
		assertEquals(MessageType.ack, call("01SM02", "TitleID", originId, "isForceDelete", "true").getType());
		// Only the cable-east site title is left under the master.
		assertEquals(String.valueOf(siteTitle(masterId, "cable-east")),
				call("01SM07", "TitleID", masterId).getValue("SiteTitleIDs"));
	}

	@Test
	public void exportSiteTitlesInTheChosenStatuses() throws Exception {
		long masterId = targetedMaster("Movie", "site-export");
		long eastId = siteTitle(masterId, "cable-east");
		// The expected export line for the cable-east site title while it is TARGETED.
		String targeted = "id=\"" + eastId + "\" masterTitleId=\"" + masterId + "\" status=\"TARGETED\"";
		// Without FilePath, the service picks the output file and returns its path.
		String path = call("01SM06", "SiteID", 1, "IncludeTargeted", "true").getValue("OutputFilePath");
		assertTrue(read(path).contains(targeted));
		// With FilePath, the export is written there and that same path is returned.
		File file = File.createTempFile("export", ".xml");
		assertEquals(file.getPath(), call("01SM06", "SiteID", 1, "IncludeFailed", "true", "FilePath", file.getPath())
				.getValue("OutputFilePath"));
		// Only failed site titles are included, so the targeted cable-east title is absent.
		assertFalse(read(file.getPath()).contains("id=\"" + eastId + "\""));
		// Asking for an export with no status flag is refused.
		assertEquals("At least one status must be included in the exportation.",
				call("01SM06", "SiteID", 1).getValue("error-message"));
	}

	private static String read(String path) throws Exception {
		// Reads the export as UTF-8 text so it can be searched with contains.
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void negativeIdsAreRefused() throws Exception {
		// These requests word a negative id as "is Negative", unlike the "must be positive"
		// messages of other requests.
		assertEquals("Parameter TitleID is Negative", call("01SM07", "TitleID", -1).getValue("error-message"));
		assertEquals("Parameter MasterTitleId is Negative", call("01SM10", "MasterTitleId", -1).getValue("error-message"));
	}
}
