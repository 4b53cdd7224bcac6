/*
 * Tests site management requests that report or query tracking status, distribution results,
 * dependencies, site details and partner details. It reuses SiteTitleMessageDispatcherTest's call,
 * targetedMaster, siteTitle and status helpers. Most tests target a new Movie master, which gives
 * it site titles at cable-east and origin-cdn. They then send status requests and read the outcome
 * back through 01SM08 or directly through the ISiteManager found in ServiceRegistry. Expected site
 * ids, names, lookup keys, tracking sites and partner data come from data that exists before the
 * tests run.
 */
package com.ericsson.cms.devices.webservices.sitemgmt;

import static com.ericsson.cms.devices.webservices.sitemgmt.SiteTitleMessageDispatcherTest.call;
import static com.ericsson.cms.devices.webservices.sitemgmt.SiteTitleMessageDispatcherTest.siteTitle;
import static com.ericsson.cms.devices.webservices.sitemgmt.SiteTitleMessageDispatcherTest.status;
import static com.ericsson.cms.devices.webservices.sitemgmt.SiteTitleMessageDispatcherTest.targetedMaster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.ericsson.cms.sites.core.ISiteManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class SiteStatusMessageDispatcherTest extends WebServiceTestSupport {

	@Test
	public void notifyDeploymentStatusSetsTheStatusOfItsUid() throws Exception {
		long eastId = siteTitle(targetedMaster("Movie", "site-deploy"), "cable-east");
		// Each status's index picks its request uid: 01SM16 sets DEPLOYED and 01SM19 sets
		// DEPLOYMENT_IN_PROGRESS.
		String[] statuses = { "DEPLOYED", "DEPLOYMENT_FAILED", "NOT_DEPLOYED", "DEPLOYMENT_IN_PROGRESS" };
		for (int i = 0; i < statuses.length; i++) {
			assertEquals(MessageType.ack,
					call("01SM1" + (6 + i), "SiteTitleID", eastId, "TrackingSiteExternalId", "tracker").getType());
			// Read back through the site manager, since these replies carry no status; each
			// request overwrites the previous status for the tracking site.
			assertEquals(statuses[i], ServiceRegistry.getDefault().lookup(ISiteManager.class)
					.getDistributionSiteTitle(eastId).getTrackingStatus("tracker").name());
		}
		// The check uses endsWith because the error text carries a prefix before the cause.
		assertTrue(call("01SM16", "SiteTitleID", eastId, "TrackingSiteExternalId", "web-store")
				.getValue("error-message").endsWith("No tracking site has the external id web-store"));
		// TrackingSiteExternalId is required; there is no default tracking site.
		assertEquals("Parameter TrackingSiteExternalId is not found or does not have value",
				call("01SM16", "SiteTitleID", eastId).getValue("error-message"));
	}

	@Test
	public void getDistributionSiteTitleIdsOfTheTrackedSites() throws Exception {
		long masterId = targetedMaster("Movie", "site-tracked");
		// Makes a site title at site 3 directly with 01SM01, alongside the targeted ones at sites
		// 1 and 2.
		long storeId = Long.parseLong(call("01SM01", "TitleID", masterId, "SiteID", 3).getValue("SiteTitleID"));
		WorkflowMessage reply = call("01SM30", "MasterTitleId", masterId, "TrackingSiteExternalId", "tracker");
		// Only sites 1 and 3 are tracked by "tracker", and the site title ids are listed in the
		// same order as their site ids.
		assertEquals(Arrays.asList("1", "3"), reply.getParameterValue("SiteIds"));
		assertEquals(Arrays.asList(String.valueOf(siteTitle(masterId, "cable-east")), String.valueOf(storeId)),
				reply.getParameterValue("SiteTitleIds"));
		long originId = siteTitle(masterId, "origin-cdn");
		// Site 2 (origin-cdn) is not tracked by "tracker", so a tracking update for its site title
		// is refused.
		assertTrue(call("01SM16", "SiteTitleID", originId, "TrackingSiteExternalId", "tracker")
				.getValue("error-message").endsWith("Site tracker does not track site 2"));
	}

	@Test
	public void notifyDistributionResults() throws Exception {
		long masterId = targetedMaster("Movie", "site-results");
		long eastId = siteTitle(masterId, "cable-east");
		long originId = siteTitle(masterId, "origin-cdn");
		// A failure report moves the origin site title to FAILED.
		assertEquals(MessageType.ack, call("01SM20", "TitleID", originId, "FailureReason", "disk full").getType());
		assertEquals("FAILED", status(originId));
		assertEquals(MessageType.ack, call("01SM21", "TitleID", originId).getType());
		// A success report raises the distributed version from its starting 0 to 1.
		assertEquals("1", call("01SM08", "SiteTitleID", originId).getValue("distributedVersion"));
		call("01SM04", "TitleID", eastId);
		// The origin-cdn title that cable-east depends on is now distributed, so cable-east
		// becomes ready instead of waiting.
		assertEquals("READY_FOR_DISTRIBUTION", status(eastId));
		WorkflowMessage noOrigin = request("01SM21", "TitleID", eastId);
		// Without an origin, the service cannot find the workflow process id the success report
		// needs.
		noOrigin.setOrigin(null);
		assertTrue(send(SiteTitleMessageDispatcherTest.SERVICE, noOrigin).getValue("error-message")
				.endsWith("Failed to get the workflow process ID from the WPCL message."));
		// Reporting a failure for a master title is refused.
		assertTrue(call("01SM20", "TitleID", masterId).getValue("error-message")
				.endsWith("Title " + masterId + " is not a site title"));
	}

	@Test
	public void notifyMasterPurgeDeletesItsSiteTitles() throws Exception {
		long masterId = targetedMaster("Movie", "site-purge");
		long originId = siteTitle(masterId, "origin-cdn");
		// A purge request on a site title is refused; it only accepts a master.
		assertTrue(call("01SM22", "TitleID", originId).getValue("error-message")
				.endsWith("is a site title, not a master title"));
		assertEquals(MessageType.ack, call("01SM22", "TitleID", masterId).getType());
		// After purging, the master's site title list is an empty string.
		assertEquals("", call("01SM07", "TitleID", masterId).getValue("SiteTitleIDs"));
		// A negative id is refused with a message that names the id.
		assertEquals("Failed to purge site titles for titleId: -1. TitleId must be positive",
				call("01SM22", "TitleID", -1).getValue("error-message"));
	}

	@Test
	public void notifyTargetedTargetsTheSiteTitleAgain() throws Exception {
		long originId = siteTitle(targetedMaster("Movie", "site-retarget"), "origin-cdn");
		// Sets the origin site title in progress first, so the next request has a status to reset.
		call("01SM05", "SiteTitleID", originId);
		assertEquals(MessageType.ack, call("01SM23", "TitleID", originId, "SiteID", 2).getType());
		// Reporting it as targeted at its own site, site 2, puts it back to TARGETED.
		assertEquals("TARGETED", status(originId));
		// The same report for site 1 is refused because the site title belongs to site 2.
		assertEquals("Title " + originId + " is not a site title of site 1",
				call("01SM23", "TitleID", originId, "SiteID", 1).getValue("error-message"));
	}

	@Test
	public void getDependencySiteNamesWithDistributionStatus() throws Exception {
		long masterId = targetedMaster("Movie", "site-dependency");
		long eastId = siteTitle(masterId, "cable-east");
		// The cable-east site title depends on the origin site, which is reported by name.
		assertEquals(Arrays.asList("Origin CDN"), call("01SM29", "SiteTitleID", eastId).getParameterValue("SiteNames"));
		// Filtering by DISTRIBUTED drops the origin site, which has not been distributed, leaving
		// an empty list.
		assertEquals(Collections.emptyList(), call("01SM29", "SiteTitleID", eastId, "DistributionStatus", "DISTRIBUTED")
				.getParameterValue("SiteNames"));
		// A master title id is refused.
		assertEquals("The site title " + masterId + " is not a site title.",
				call("01SM29", "SiteTitleID", masterId).getValue("error-message"));
	}

	@Test
	public void sitesAndTheirPartners() throws Exception {
		WorkflowMessage site = call("01SM27", "SiteID", 1);
		assertEquals("DISTRIBUTION", site.getValue("Type"));
		// Lookup keys are joined by ", ", and the boolean comes back as a string.
		assertEquals("MOVIE, POSTER", site.getValue("LookupKeys"));
		assertEquals("false", site.getValue("PartialOfferDistribution"));
		// An unknown site id is refused.
		assertEquals("Was not able to obtain a site for a given siteId=9",
				call("01SM27", "SiteID", 9).getValue("error-message"));
		// A partner lookup key resolves to the site of that partner.
		assertEquals("1", call("01SM26", "PartnerLookupKey", "east-partner").getValue("SiteID"));
		// Here the key is known, but its partner has no site.
		assertTrue(call("01SM26", "PartnerLookupKey", "gone-partner").getValue("error-message")
				.endsWith("No site was found for the site partner of lookup key [gone-partner]."));
		// Here the key belongs to no partner at all, which gives a different error.
		assertTrue(call("01SM26", "PartnerLookupKey", "nobody").getValue("error-message")
				.endsWith("The partner lookup key [nobody] is not associated with any site partner."));
		WorkflowMessage partner = call("01SM28", "SiteID", 1);
		// Site 1's partner carries contact and context id values.
		assertEquals("Ann Lee", partner.getValue("Contact"));
		assertEquals("101", partner.getValue("ContextId"));
		// Site 3 exists but has no partner.
		assertEquals("Distribution site not found: Site 3 has no partner",
				call("01SM28", "SiteID", 3).getValue("error-message"));
	}
}
