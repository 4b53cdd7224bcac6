/*
 * Tests the 01SM24 and 01SM25 requests, which send CIS notifications for a site title. The tests
 * reuse SiteTitleMessageDispatcherTest's helpers to create targeted masters and find their site
 * titles. One local HTTP server, shared by the whole class, records every request under /cis/ as
 * "path body". It answers with a StatusCode class of 1 for failingPath and 0 for any other path,
 * so a test makes one callout fail just by setting failingPath. The server's port is published as
 * a system property before any test runs. reset clears the log and the failure before each test,
 * because the server and these fields are static.
 */
package com.ericsson.cms.devices.webservices.sitemgmt;

import static com.ericsson.cms.devices.webservices.sitemgmt.SiteTitleMessageDispatcherTest.call;
import static com.ericsson.cms.devices.webservices.sitemgmt.SiteTitleMessageDispatcherTest.siteTitle;
import static com.ericsson.cms.devices.webservices.sitemgmt.SiteTitleMessageDispatcherTest.targetedMaster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.sun.net.httpserver.HttpServer;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The seeded CIS callouts of origin-cdn (notification 1: /cis/catalog; 2: /cis/search and
 * /cis/guide) go to a local endpoint that answers status code 0, or 1 on the failing path.
 */
public class CISNotificationMessageDispatcherTest extends WebServiceTestSupport {

	private static HttpServer endpoint;

	/**
	 * Handler threads append while the test thread reads and iterates, so a copy-on-write list
	 * avoids concurrent-modification failures.
	 */
	private static final List<String> received = new CopyOnWriteArrayList<String>();

	/**
	 * Written by the test thread and read by the handler thread, so it is volatile to make the new
	 * value visible there.
	 */
	private static volatile String failingPath;

	/**
	 * Used to build the exact error text expected when a callout fails.
	 */
	private static String url;

	@BeforeClass
	public static void startEndpoint() throws Exception {
		endpoint = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The "/cis/" context matches /cis/catalog, /cis/search and /cis/guide alike.
		endpoint.createContext("/cis/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Path and body are joined by one space; receivedPaths relies on the path containing
			// no space.
			received.add(path + " " + IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
			// Any path other than failingPath, including every path while failingPath is null,
			// gets status 0.
			byte[] reply = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
					+ "<r:Reply xmlns:r=\"urn:cis\"><r:StatusCode class=\"" + (path.equals(failingPath) ? 1 : 0)
					+ "\"/></r:Reply></soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		endpoint.start();
		// Set after start() so the bound port is known, and before any test so the service sees
		// it.
		System.setProperty("standin.cis.port", String.valueOf(endpoint.getAddress().getPort()));
		url = "http://127.0.0.1:" + endpoint.getAddress().getPort();
	}

	@AfterClass
	public static void stopEndpoint() {
		endpoint.stop(0);
	}

	@Before
	public void reset() {
		// Also called in the middle of a test to forget the first round of calls before a retry.
		received.clear();
		failingPath = null;
	}

	/**
	 * Sorted because callouts may arrive in any order, so comparisons do not depend on arrival
	 * order.
	 */
	private static List<String> receivedPaths() {
		String[] paths = new String[received.size()];
		for (int i = 0; i < paths.length; i++)
			paths[i] = received.get(i).split(" ")[0];
		Arrays.sort(paths);
		return Arrays.asList(paths);
	}

	@Test
	public void sendCISNotificationsToEveryCallout() throws Exception {
		long originId = siteTitle(targetedMaster("Movie", "cis-send"), "origin-cdn");
		WorkflowMessage reply = call("01SM24", "siteTitleId", originId);
		assertEquals(MessageType.ack, reply.getType());
		// Notification 1 has one callout and notification 2 has two, so three successful callouts
		// are reported.
		assertEquals("3", reply.getValue("successfulNotifications"));
		assertEquals(Arrays.asList("/cis/catalog", "/cis/guide", "/cis/search"), receivedPaths());
		for (String each : received) {
			// Every callout body names the site title and none carries the msg_uid_missing marker.
			assertTrue(each.contains("siteTitleId=\"" + originId + "\""));
			assertFalse(each.contains("msg_uid_missing"));
		}
		// the two callouts of notification 2 are sent at once, each with a message of its own
		for (int i = 0; i < 40; i++)
			assertEquals("3", call("01SM24", "siteTitleId", originId).getValue("successfulNotifications"));
		// Making one callout of notification 2 fail turns the whole reply into a nack, with 2 of 3
		// succeeding.
		failingPath = "/cis/guide";
		reply = call("01SM24", "siteTitleId", originId);
		assertEquals(MessageType.nack, reply.getType());
		assertEquals("2", reply.getValue("successfulNotifications"));
		// error-message is a list with one entry per failed callout, naming the full URL and the
		// status code.
		assertEquals(Collections.singletonList("Request to " + url + "/cis/guide failed, error: unexpected status code: 1"),
				reply.getParameterValue("error-message"));
	}

	@Test
	public void retrySendsOnlyTheFailedNotifications() throws Exception {
		long originId = siteTitle(targetedMaster("Movie", "cis-retry"), "origin-cdn");
		// With /cis/search failing, 01SM25 still acks, unlike 01SM24, and reports notification 2
		// as failed.
		failingPath = "/cis/search";
		WorkflowMessage reply = call("01SM25", "siteTitleId", originId);
		assertEquals(MessageType.ack, reply.getType());
		assertEquals("2", reply.getValue("successfulNotifications"));
		assertEquals(Collections.singletonList("2"), reply.getParameterValue("failedCISIds"));
		reset();
		// Passing back the failed ids resends only notification 2, meaning both of its callouts
		// (guide and search), even though only one of them failed.
		reply = call("01SM25", "siteTitleId", originId, "lastFailedCISIds", reply.getParameterValue("failedCISIds"));
		assertEquals("2", reply.getValue("successfulNotifications"));
		// When everything succeeds, failedCISIds is absent rather than an empty list.
		assertNull(reply.getParameterValue("failedCISIds"));
		assertEquals(Arrays.asList("/cis/guide", "/cis/search"), receivedPaths());
		// A non-numeric failed id is refused with the number parser's message.
		assertEquals("For input string: \"x\"", call("01SM25", "siteTitleId", originId, "lastFailedCISIds",
				Arrays.asList("x")).getValue("error-message"));
	}

	@Test
	public void sendNothingWithoutCISOrASiteTitle() throws Exception {
		long masterId = targetedMaster("Movie", "cis-none");
		// The cable-east site title has no CIS callouts, so nothing is sent and the count is "0".
		assertEquals("0", call("01SM24", "siteTitleId", siteTitle(masterId, "cable-east"))
				.getValue("successfulNotifications"));
		assertTrue(received.isEmpty());
		// A master title id is refused by the retry request.
		assertEquals("Title " + masterId + " is not a site title",
				call("01SM25", "siteTitleId", masterId).getValue("error-message"));
		// A negative id is refused before any lookup; the message ends with a space.
		assertEquals("Parameter siteTitleId must be positive numeric values. ",
				call("01SM24", "siteTitleId", -4).getValue("error-message"));
		assertEquals("Parameter siteTitleId is not found or does not have value",
				call("01SM25").getValue("error-message"));
	}
}
