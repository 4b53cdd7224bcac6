/*
 * Runs the content management commands for files, metadata, validation and reports against titles
 * that the package ingest command 01CM11 creates from temporary folders. Helpers build a provider
 * package whose movie file carries a duration and a lookup key, ingest it, and read the new title
 * id from the reply. Nacks are asserted by their exact error text. Report tests measure a count or
 * a duration before and after ingesting, so titles left by other tests on the same server do not
 * change the outcome. Deprecated commands are checked for the _message_ notice on both acks and
 * nacks.
 */
package com.ericsson.cms.devices.webservices.contentmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class CommunicationAndReportMessageHandlerTest extends WebServiceTestSupport {

	private static final String SERVICE = "ContentMgmtWebService";

	/**
	 * Today in the yyyy-MM-dd form the report commands expect, so titles ingested now fall in a
	 * one-day range.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * XPath of the custom field named LookupKey; the movie file gets the value main under it,
	 * which 01CM74 looks up later.
	 */
	private static final String LOOKUP_KEY = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";

	private static WorkflowMessage call(String uid, Object... nameValues) throws Exception {
		return send(SERVICE, request(uid, nameValues));
	}

	/**
	 * @return a package of the provider with a titled TITLE asset and a MOVIE asset expecting
	 *         movie.mpg of the duration, under the lookup key "main"
	 */
	private static String providerXml(String providerId, String duration) {
		// The externalId is built from the provider id; the duration and provider vary per call.
		return "<title externalId=\"report-" + providerId + "\"><asset type=\"PACKAGE\">"
				+ "<field xpath=\"/Fields/ProviderInfo/Identifier/Id\">" + providerId + "</field>"
				+ "<asset type=\"TITLE\"><field xpath=\"/Fields/Title\">Report</field></asset>"
				+ "<asset type=\"MOVIE\"><file name=\"movie.mpg\"><field xpath=\"/Fields/Duration\">" + duration
				+ "</field><field xpath=\"" + LOOKUP_KEY + "\">main</field></file></asset></asset></title>";
	}

	/**
	 * Ingests the package of movie.mpg for the provider.
	 * 
	 * @return the ingest job's reply
	 */
	private static WorkflowMessage ingest(String providerId, String xml) throws Exception {
		// Only movie.mpg is written next to title.xml; the TITLE asset expects no file.
		File folder = packageFolder(xml, "movie.mpg");
		return call("01CM11", "metadataPath", new File(folder, "title.xml").getPath(), "assetFolderPath",
				folder.getPath(), "providerId", providerId);
	}

	private static long titleId(WorkflowMessage ingestReply) {
		return Long.parseLong(ingestReply.getValue("titleId"));
	}

	/**
	 * Checks both the nack type and the exact error-message text.
	 */
	private static void assertNack(String errorMessage, WorkflowMessage reply) {
		assertEquals(MessageType.nack, reply.getType());
		assertEquals(errorMessage, reply.getValue("error-message"));
	}

	@Test
	public void getAllFilesListsTheTitleFilesAsDeprecated() throws Exception {
		// The ingest is done here rather than through ingest() because the folder is needed to
		// build the expected paths.
		File folder = packageFolder(providerXml("hbo.com", "60"), "movie.mpg");
		WorkflowMessage reply = call("01CM11", "metadataPath", new File(folder, "title.xml").getPath(),
				"assetFolderPath", folder.getPath(), "providerId", "hbo.com");
		// titleId parses the id from the ingest reply, so a failed ingest shows up here as a parse
		// failure.
		reply = call("01CM22", "titleId", titleId(reply));
		// The files are expected joined by commas, the content file before the metadata file.
		assertEquals(new File(folder, "movie.mpg") + "," + new File(folder, "title.xml"), reply.getValue("listOfFiles"));
		assertTrue(reply.getValue("_message_").startsWith("This message (01CM22) has been deprecated"));

		// The nack for a missing titleId also carries the deprecation notice.
		reply = call("01CM22");
		assertNack("Parameter titleId is not found or does not have value", reply);
		assertTrue(reply.getValue("_message_").startsWith("This message (01CM22) has been deprecated"));
	}

	@Test
	public void generateMetadataWritesCommittedMetadataOnly() throws Exception {
		long titleId = titleId(ingest("hbo.com", providerXml("hbo.com", "60")));
		// A temporary file receives the written metadata, and the later failing calls reuse its
		// path.
		File output = File.createTempFile("metadata", ".xml");
		WorkflowMessage reply = call("01CM23", "titleId", titleId, "spec", "ECMF", "outputMetadataFilePath", output.getPath());
		assertEquals("SUCCESS", reply.getValue("result"));
		assertEquals("This message (01CM23) has been deprecated, please consider using Get Title Metadata",
				reply.getValue("_message_"));
		String metadata = new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8);
		// The written document carries the title's stored id and ACTIVE status, not just the input
		// file's content.
		assertTrue(metadata.contains("<title externalId=\"report-hbo.com\" id=\"" + titleId + "\" status=\"ACTIVE\">"));

		assertNack("Could not find specification with matching alias: NONE", call("01CM23", "titleId", titleId, "spec",
				"NONE", "outputMetadataFilePath", output.getPath()));
		// Changing the /Fields/Title xpath to /Fields/Name gives a title whose metadata 01CM23
		// finds uncommitted.
		long draftId = titleId(ingest("hbo.com", providerXml("hbo.com", "60").replace("/Fields/Title", "/Fields/Name")));
		assertNack("Title metadata has yet to be committed.",
				call("01CM23", "titleId", draftId, "spec", "ECMF", "outputMetadataFilePath", output.getPath()));
		assertNack("Parameter outputMetadataFilePath is not found or does not have value",
				call("01CM23", "titleId", titleId, "spec", "ECMF"));
	}


	@Test
	public void generateMetadataOfADraftTitleWritesItsLastCommittedRevision() throws Exception {
		long titleId = titleId(ingest("hbo.com", providerXml("hbo.com", "60")));
		assertEquals(MessageType.ack, call("01CM30", "titleId", titleId).getType());
		// No content file names are passed, so the folder holds only title.xml.
		File untitled = packageFolder(providerXml("hbo.com", "60").replace("/Fields/Title", "/Fields/Name"));
		String untitledPath = new File(untitled, "title.xml").getPath();
		// Metadata without the Title field is expected to fail validation through 01CM41, and
		// 01CM23 then still writes the revision that has the Title field.
		assertEquals("false", call("01CM41", "metadataPath", untitledPath, "titleId", titleId).getValue("validationStatus"));
		File output = File.createTempFile("metadata", ".xml");
		assertEquals("SUCCESS", call("01CM23", "titleId", titleId, "spec", "ECMF", "outputMetadataFilePath",
				output.getPath()).getValue("result"));
		assertTrue(new String(Files.readAllBytes(output.toPath()), StandardCharsets.UTF_8)
				.contains("<field xpath=\"/Fields/Title\">Report</field>"));

		long draftId = titleId(ingest("hbo.com", providerXml("hbo.com", "60").replace("/Fields/Title", "/Fields/Name")));
		// For a title never committed, the same untitled metadata is acknowledged, yet 01CM23
		// still finds nothing committed to write.
		assertEquals(MessageType.ack, call("01CM41", "metadataPath", untitledPath, "titleId", draftId).getType());
		assertNack("Title metadata has yet to be committed.",
				call("01CM23", "titleId", draftId, "spec", "ECMF", "outputMetadataFilePath", output.getPath()));
	}

	@Test
	public void getFileInfoFindsTheAssetFileByLookupKey() throws Exception {
		WorkflowMessage ingested = ingest("disney.com", providerXml("disney.com", "90"));
		long titleId = titleId(ingested);
		// The ingest reply's contentAssetIds names the asset of the only content file, movie.mpg,
		// and is passed as assetId as it is.
		String assetId = ingested.getValue("contentAssetIds");
		WorkflowMessage reply = call("01CM74", "titleId", titleId, "assetId", assetId, "lookupKey", "main");
		assertEquals("SUCCESS", reply.getValue("result"));
		assertEquals("movie.mpg", reply.getValue("fileName"));
		assertEquals("90", reply.getValue("duration"));
		assertTrue(reply.getValue("fileUri").endsWith("/movie.mpg"));
		// An unknown lookup key gives result FAILED, while a missing lookupKey parameter is a
		// nack.
		assertEquals("FAILED", call("01CM74", "titleId", titleId, "assetId", assetId, "lookupKey", "other")
				.getValue("result"));
		assertNack("Parameter lookupKey is not found or does not have value",
				call("01CM74", "titleId", titleId, "assetId", assetId));
	}

	/**
	 * @return the path on the content server of a new file with the document
	 */
	private static String onContentServer(String xml) throws Exception {
		// System.nanoTime in the name keeps each call's file apart from those of earlier calls.
		String path = "/incoming/metadata-" + System.nanoTime() + ".xml";
		File file = ContentServerUtil.getContentServerFile(path);
		// The incoming folder may not exist on the content server yet, so it is created before
		// writing.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		return path;
	}

	@Test
	public void validateMetadataReportsEachBrokenRule() throws Exception {
		// 01CM50 is given a path on the content server, which is why each document is written
		// there first.
		String valid = onContentServer(providerXml("hbo.com", "60"));
		assertEquals(MessageType.ack, call("01CM50", "filepath", valid).getType());

		// The sample title has no provider id and its duration 1h is not digits, so the nack lists
		// both broken rules, comma-separated, in that order.
		String invalid = onContentServer(titleXml("unchecked", "Unchecked").replace("<file name=\"movie.mpg\"/>",
				"<file name=\"movie.mpg\"><field xpath=\"/Fields/Duration\">1h</field></file>"));
		assertNack("Failed to validate the given metadata: "
				+ "/title/asset/field[@xpath='/Fields/ProviderInfo/Identifier/Id'] has no value, "
				+ "//file/field[@xpath='/Fields/Duration'] value '1h' does not match [0-9]+",
				call("01CM50", "filepath", invalid));
		assertNack("Parameter filepath is not found or does not have value", call("01CM50"));
	}

	@Test
	public void validateTitleChecksTheStoredTitleAgainstTheSpec() throws Exception {
		long valid = titleId(ingest("disney.com", providerXml("disney.com", "60")));
		assertEquals(MessageType.ack, call("01CM51", "titleId", valid, "spec", "ECMF").getType());
		// A title from titleXml has no provider id, so 01CM51 reports that single rule.
		long invalid = createTitle("Movie", titleXml("no-provider", "No Provider"));
		assertNack("Failed to validate the given metadata: "
				+ "/title/asset/field[@xpath='/Fields/ProviderInfo/Identifier/Id'] has no value",
				call("01CM51", "titleId", invalid, "spec", "ECMF"));
		assertNack("Parameter spec is not found or does not have value", call("01CM51", "titleId", valid));
	}

	@Test
	public void sumOfDurationAddsTheProviderTitlesOfTheDays() throws Exception {
		// The total is read before ingesting, because titles from other tests may already count
		// for today.
		long before = Long.parseLong(call("01CM52", "providerId", "hbo.com", "startDate", TODAY, "endDate", TODAY)
				.getValue("totalDurationInSeconds"));
		ingest("hbo.com", providerXml("hbo.com", "3600"));
		ingest("hbo.com", providerXml("hbo.com", "1200"));
		// The disney.com title shows that only the asked provider counts: the expected growth is
		// 3600 + 1200 = 4800 seconds.
		ingest("disney.com", providerXml("disney.com", "500"));
		assertEquals(String.valueOf(before + 4800), call("01CM52", "providerId", "hbo.com", "startDate", TODAY,
				"endDate", TODAY).getValue("totalDurationInSeconds"));
		// A range in 2020 holds none of the titles ingested today, and is expected to sum to 0.
		assertEquals("0", call("01CM52", "providerId", "hbo.com", "startDate", "2020-01-01", "endDate", "2020-12-31")
				.getValue("totalDurationInSeconds"));
		assertNack("Parameter providerId is not found or does not have value", call("01CM52", "startDate", TODAY));
	}

	@Test
	public void titleCountCountsTheProviderTitlesOfTheDays() throws Exception {
		// The baseline passes only startDate. The count after ingesting, over 2020-01-01 to today,
		// must be exactly one higher, because the hbo.com title belongs to another provider.
		long before = Long.parseLong(call("01CM53", "providerId", "disney.com", "startDate", TODAY).getValue("count"));
		ingest("disney.com", providerXml("disney.com", "10"));
		ingest("hbo.com", providerXml("hbo.com", "10"));
		assertEquals(String.valueOf(before + 1), call("01CM53", "providerId", "disney.com", "startDate", "2020-01-01",
				"endDate", TODAY).getValue("count"));
		assertEquals("0", call("01CM53", "providerId", "disney.com", "startDate", "2020-01-01", "endDate", "2020-12-31")
				.getValue("count"));
		// startDate is required, while endDate may be left out, as the baseline call above shows.
		assertNack("Parameter startDate is not found or does not have value", call("01CM53", "providerId", "hbo.com"));
	}

	@Test
	public void reportsRefuseBadDatesAndReversedRanges() throws Exception {
		// Both report commands share the same date checks, so each case runs for 01CM52 and
		// 01CM53.
		for (String uid : new String[] { "01CM52", "01CM53" }) {
			// 2024-02-30 has the right shape but is no real day, so date parsing must reject it
			// rather than roll it over.
			assertNack("The startDate message parameter does not have a valid date value. Expected format: yyyy-MM-dd, "
					+ "received value: 2024-02-30", call(uid, "providerId", "hbo.com", "startDate", "2024-02-30"));
			// 2024-1-5 is a real day in the wrong shape: the format needs a two-digit month and
			// day.
			assertNack("The endDate message parameter does not have a valid date value. Expected format: yyyy-MM-dd, "
					+ "received value: 2024-1-5", call(uid, "providerId", "hbo.com", "startDate", "2024-01-01",
							"endDate", "2024-1-5"));
			assertNack("Invalid Date Range: endDate has to be equal or greater than startDate.",
					call(uid, "providerId", "hbo.com", "startDate", "2024-01-02", "endDate", "2024-01-01"));
			// A start date equal to the end date is an allowed one-day range.
			assertEquals(MessageType.ack,
					call(uid, "providerId", "hbo.com", "startDate", "2024-01-01", "endDate", "2024-01-01").getType());
		}
	}
}
