/*
 * Sends rule engine requests and checks both direct replies and the messages the service posts
 * back to a response destination. For asynchronous requests, toEndpoint points the message at a
 * local HTTP server created before each test. Its handler parses every posted body into a
 * WorkflowMessage, queues it and answers with an empty SOAP envelope, and next() then takes queued
 * messages in arrival order. Test titles are Movie titles carrying one Genre and one Format field.
 * The expected profiles, sites, priorities and templates follow from which existing rules those
 * values match; for example, Drama SD matches where Comedy SD does not.
 */
package com.ericsson.cms.devices.webservices.ruleengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.sun.net.httpserver.HttpServer;
import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rule engine jobs on titles made by the ingest job, against the seed's rule sets; messages
 * sent to a response destination are received by a local SOAP endpoint.
 */
public class RuleEngineWebServiceTest extends WebServiceTestSupport {

	private static final String SERVICE = "RuleEngineWebService";

	/**
	 * Filled by the server's handler thread and drained by the test thread; a blocking queue lets
	 * next() wait for a message that has not arrived yet. JUnit makes a new instance for each
	 * test, so each test starts with an empty queue.
	 */
	private final BlockingQueue<WorkflowMessage> received = new LinkedBlockingQueue<WorkflowMessage>();

	private HttpServer endpoint;

	@Before
	public void startEndpoint() throws IOException {
		// Port 0 lets the system choose a free port, which toEndpoint later reads back; backlog 0
		// means the system default.
		endpoint = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The root context matches every path, including the /wfs path used in the response
		// destination.
		endpoint.createContext("/", exchange -> {
			try {
				// A body that cannot be parsed never reaches the queue, so the waiting next()
				// times out. The handler may only throw IOException, hence the wrapping.
				received.add(parseReply(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8)));
			} catch (Exception e) {
				throw new IOException(e);
			}
			byte[] reply = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body/></soapenv:Envelope>"
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			// The exact body length is declared before the body is written, so the response is
			// sent with a fixed length.
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		endpoint.start();
	}

	@After
	public void stopEndpoint() {
		// Stops without delay so the next test's server starts without waiting for open exchanges.
		endpoint.stop(0);
	}

	private WorkflowMessage toEndpoint(WorkflowMessage message) {
		// Built from the port actually bound, because the server was created on port 0; returns
		// the same message so calls can be chained.
		message.setResponseDestination(new HTTPDevice("http://127.0.0.1:" + endpoint.getAddress().getPort() + "/wfs"));
		return message;
	}

	private WorkflowMessage next() throws InterruptedException {
		// Waits at most 10 seconds, so a message that never arrives fails the test with a clear
		// message instead of hanging it.
		WorkflowMessage message = received.poll(10, TimeUnit.SECONDS);
		assertNotNull("Nothing reached the endpoint", message);
		return message;
	}

	private static long title(String externalId, String genre, String format) throws Exception {
		// externalId also serves as the Title field. genre and format are pasted in without
		// escaping, which rulesMatchAnyOfARepeatedField uses to inject a second Genre field.
		return createTitle("Movie", "<title externalId=\"" + externalId + "\"><asset type=\"PACKAGE\"><asset type=\"TITLE\">"
				+ "<field xpath=\"/Fields/Title\">" + externalId + "</field><field xpath=\"/Fields/Genre\">" + genre
				+ "</field><field xpath=\"/Fields/Format\">" + format + "</field></asset></asset></title>");
	}

	@Test
	public void createProcessForwardsTheRequestToItsResponseDestination() throws Exception {
		WorkflowMessage request = toEndpoint(request("re0101", "templateName", "Transcode HD"));
		assertEquals(MessageType.ack, send(SERVICE, request).getType());
		WorkflowMessage forwarded = next();
		// The forwarded message keeps the request's uid and key, so the receiver can match it to
		// the original request.
		assertEquals("re0101", forwarded.getMessageUID().getUID());
		assertEquals(request.getKey().toString(), forwarded.getKey().toString());
		assertEquals("Transcode HD", forwarded.getValue("templateName"));
		// The source is rewritten to this service's URL under the server's base URL.
		assertEquals(getBaseUrl() + "/services/" + SERVICE, forwarded.getSource().getUrl());
	}

	@Test
	public void normalizationReportsProgressThenTheResult() throws Exception {
		long drama = title("re-norm-1", "Drama", "SD");
		long comedy = title("re-norm-2", "Comedy", "SD");
		// titleIds is one comma-separated string, for example "17,18".
		WorkflowMessage request = toEndpoint(request("re0102", "ruleSetId", "3", "titleIds", drama + "," + comedy));
		// The reply's correlation id is the request key prefixed with "wfs"; the completion
		// message must carry the same value.
		String correlationId = "wfs" + request.getKey();
		assertEquals(correlationId, send(SERVICE, request).getValue("correlationId"));

		// With two titles the test expects exactly two re0103 task-update messages, at 0 then 50
		// percent, before completion. An extra update would be taken by the next step as the
		// completion and fail its type check.
		for (String percent : Arrays.asList("0", "50")) {
			WorkflowMessage update = next();
			assertEquals("re0103", update.getMessageUID().getUID());
			assertEquals("task-update", update.getCommand().getName());
			assertEquals(percent, update.getCommand().getParameters().get("percent"));
		}
		WorkflowMessage done = next();
		assertEquals(MessageType.notification, done.getType());
		assertEquals("task-complete", done.getCommand().getName());
		assertEquals(correlationId, done.getValue("correlationId"));
		// Only the Drama title matches rule set 3, which gives "matched 1 of 2".
		assertEquals("Rule sets [3] matched 1 of 2 titles", done.getValue("statusMessage"));
	}

	@Test
	public void normalizationNacksABadRuleSetAndReportsAMissingTitle() throws Exception {
		// A non-numeric ruleSetId is nacked at once, with the number parser's own message.
		assertEquals("For input string: \"x\"",
				send(SERVICE, toEndpoint(request("re0102", "ruleSetId", "x"))).getValue("error-message"));
		// An unknown rule set id is also refused synchronously, before any title is looked up.
		assertEquals("No rule set has the id 99",
				send(SERVICE, toEndpoint(request("re0102", "ruleSetId", "99"))).getValue("error-message"));

		// A missing title is found only during the asynchronous run: the request is acked first,
		// and the failure arrives as a nack task-complete message at the endpoint.
		assertEquals(MessageType.ack, send(SERVICE, toEndpoint(request("re0102", "ruleSetId", "3", "titleIds", "999999"))).getType());
		WorkflowMessage failed = next();
		assertEquals(MessageType.nack, failed.getType());
		assertEquals("task-complete", failed.getCommand().getName());
		assertEquals("Title 999999 does not exist", failed.getValue("error-message"));
	}

	@Test
	public void ingestProfilesComeFromTheRulesMatchingAMasterTitleAndItsPlugins() throws Exception {
		long drama = title("re-profiles-1", "Drama", "SD");
		// Drama SD matches rules giving profiles 1 and 2; restricting to the imdb plugin leaves
		// only profile 1.
		assertEquals(Arrays.asList("1", "2"), send(SERVICE, request("re0104", "titleId", drama)).getParameterValue("profileIds"));
		assertEquals(Arrays.asList("1"), send(SERVICE, request("re0104", "titleId", drama, "includePluginNames",
				Arrays.asList("imdb"))).getParameterValue("profileIds"));
		// Giving both include and exclude plugin lists is refused.
		assertEquals(MessageType.nack, send(SERVICE, request("re0104", "titleId", drama, "includePluginNames",
				Arrays.asList("imdb"), "excludePluginNames", Arrays.asList("tvguide"))).getType());

		// When no rule matches, the reply is still an ack, and profileIds is absent (null) rather
		// than an empty list.
		WorkflowMessage none = send(SERVICE, request("re0104", "titleId", title("re-profiles-2", "Comedy", "SD")));
		assertEquals(MessageType.ack, none.getType());
		assertNull(none.getParameterValue("profileIds"));
	}

	@Test
	public void targetProfilesOfASiteTitle() throws Exception {
		long master = title("re-target-site", "Drama", "SD");
		assertEquals(MessageType.ack, send("SiteMgmtWebService", request("01SM03", "TitleID", master)).getType());
		// 01SM07 returns site title ids joined by ", "; the first one is enough here.
		String siteTitle = send("SiteMgmtWebService", request("01SM07", "TitleID", master)).getValue("SiteTitleIDs")
				.split(", ")[0];
		// re0105 takes a site title, while re0104 refuses that same id because it wants a master.
		assertEquals(Arrays.asList("2"), send(SERVICE, request("re0105", "titleId", siteTitle)).getParameterValue("profileIds"));
		assertEquals("The title[" + siteTitle + "] must be a master title.",
				send(SERVICE, request("re0104", "titleId", siteTitle)).getValue("error-message"));
	}

	@Test
	public void targetProfilesRefuseAMasterTitle() throws Exception {
		long master = title("re-target-1", "Drama", "SD");
		// The reverse case: re0105 refuses a master title and reports an unknown id with its own
		// wording.
		WorkflowMessage reply = send(SERVICE, request("re0105", "titleId", master));
		assertEquals(MessageType.nack, reply.getType());
		assertEquals("The title[" + master + "] must be a site title.", reply.getValue("error-message"));
		assertEquals("The title[999999] does not exist.",
				send(SERVICE, request("re0105", "titleId", 999999)).getValue("error-message"));
	}

	@Test
	public void priorityIsThatOfTheFirstMatchingRule() throws Exception {
		// Drama and Comedy titles get different priorities, so the first matching rule decides.
		assertEquals("High", send(SERVICE, request("re0106", "titleId", title("re-priority-1", "Drama", "SD"))).getValue("priority"));
		assertEquals("Normal", send(SERVICE, request("re0106", "titleId", title("re-priority-2", "Comedy", "SD"))).getValue("priority"));
	}

	@Test
	public void targetSitesComeFromTheMatchingRules() throws Exception {
		long drama = title("re-sites-1", "Drama", "SD");
		// An unknown title id is reported with the wording of the target-site request, which
		// differs from the other requests.
		assertEquals(Arrays.asList("1", "2"), send(SERVICE, request("re0107", "titleId", drama)).getParameterValue("targetSiteIds"));
		assertEquals("Can not find title by title id[999999]",
				send(SERVICE, request("re0107", "titleId", 999999)).getValue("error-message"));
	}


	@Test
	public void rulesMatchAnyOfARepeatedField() throws Exception {
		// The genre text closes the first Genre field and opens a second, so the title carries
		// both Comedy and Drama. It must then match the Drama rules exactly as a Drama-only title
		// does.
		long titleId = title("re-repeated", "Comedy</field><field xpath=\"/Fields/Genre\">Drama", "SD");
		assertEquals("High", send(SERVICE, request("re0106", "titleId", titleId)).getValue("priority"));
		assertEquals(Arrays.asList("1", "2"), send(SERVICE, request("re0107", "titleId", titleId)).getParameterValue("targetSiteIds"));
	}

	@Test
	public void localContentProcessingRunsTheTemplatesOfTheProcessingRules() throws Exception {
		WorkflowMessage hd = send(SERVICE, request("re0108", "TitleID", title("re-processing-1", "Comedy", "HD")));
		// Template names come back joined by ", ", and the flag reports that processing was
		// scheduled.
		assertEquals("Transcode HD, Notify Editor", hd.getValue("Templates"));
		assertEquals("true", hd.getValue("contentProcessingScheduled"));
		WorkflowMessage sd = send(SERVICE, request("re0108", "TitleID", title("re-processing-2", "Comedy", "SD")));
		// With no matching processing rule, Templates is an empty string rather than absent, and
		// the flag is "false".
		assertEquals("", sd.getValue("Templates"));
		assertEquals("false", sd.getValue("contentProcessingScheduled"));
	}

	@Test
	public void missingParametersAreNacked() throws Exception {
		WorkflowMessage reply = send(SERVICE, request("re0106"));
		assertEquals(MessageType.nack, reply.getType());
		// This request names its parameter titleId, while re0108 names it TitleID, so each
		// missing-parameter message uses its own casing.
		assertEquals("Parameter titleId is not found or does not have value", reply.getValue("error-message"));
		assertEquals("Parameter TitleID is not found or does not have value",
				send(SERVICE, request("re0108")).getValue("error-message"));
		// re0102 without a ruleSetId is nacked even though a response destination is set.
		assertEquals(MessageType.nack, send(SERVICE, toEndpoint(request("re0102"))).getType());
		// re0101 is sent with neither a response destination nor a templateName and is nacked.
		assertEquals(MessageType.nack, send(SERVICE, request("re0101")).getType());
	}
}
