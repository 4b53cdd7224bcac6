/*
 * Tests the title action requests: delete, retire, read the title or its committed metadata,
 * resolve document ids, compare revisions, normalize, validate, associate with a series, search
 * series and seasons, and export a saved search. Titles are built from inline XML through the
 * title and series helpers. State after each action is read back by writing the stored document
 * with 01CM31 and evaluating an XPath on it, which is what ecmf does. One test also calls the
 * title compare service directly, then sends concurrent 01CM34 requests to check that each reply
 * matches its own request.
 */
package com.ericsson.cms.devices.webservices.contentmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.ericsson.cms.devices.webservices.utils.TitleCompareDiff;
import com.tandbergtv.watchpoint.pmm.entities.compare.ITitleCompareReport;
import com.tandbergtv.watchpoint.pmm.title.ITitleCompareService;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * All title actions here go to the content service. Only the site-title test also talks to the
 * site service.
 */
public class TitleActionMessageDispatcherTest extends WebServiceTestSupport {

	private static final String SERVICE = "ContentMgmtWebService";

	private static WorkflowMessage call(String uid, Object... nameValues) throws Exception {
		return send(SERVICE, request(uid, nameValues));
	}

	/**
	 * Asserting nack first means an unexpected success fails here rather than returning a null
	 * message.
	 */
	private static String error(String uid, Object... nameValues) throws Exception {
		WorkflowMessage reply = call(uid, nameValues);
		assertEquals(MessageType.nack, reply.getType());
		return reply.getValue("error-message");
	}

	/** A title whose root asset is of the type, with a TITLE asset (name, release date) and more assets. */
	private static long title(String externalId, String rootType, String name, String releaseDate, String more)
			throws Exception {
		// name and releaseDate are put into the XML as they are, so they must be plain text
		// without markup characters. The more argument goes inside the root asset, next to the
		// TITLE asset.
		return createTitle("Movie", "<title externalId=\"" + externalId + "\"><asset type=\"" + rootType + "\">"
				+ "<asset type=\"TITLE\"><field xpath=\"/Fields/Title\">" + name + "</field><field xpath=\"/Fields/Summary\">"
				+ "S</field><field xpath=\"/Fields/ReleaseDate\">" + releaseDate + "</field></asset>" + more + "</asset></title>");
	}

	private static long series(String externalId, String name) throws Exception {
		// Two SEASON assets, numbered 1 and 2, are created in document order, so the XPath index
		// [2] picks season 2.
		return title(externalId, "SERIES", name, "2021-01-01", "<asset type=\"SEASON\"><field xpath=\"/Fields/SeasonNumber\">1"
				+ "</field></asset><asset type=\"SEASON\"><field xpath=\"/Fields/SeasonNumber\">2</field></asset>");
	}

	/** Reads the title's document through GetTitle and evaluates the XPath on it. */
	private static String ecmf(long titleId, String xpath) throws Exception {
		// The document is written to a fresh temp file, and the ack is asserted so that a failed
		// write does not go on to parse an empty file.
		File file = File.createTempFile("title", ".xml");
		assertEquals(MessageType.ack, call("01CM31", "titleId", titleId, "outputFilePath", file.getPath()).getType());
		// XPath evaluate returns the string value of the first match, or an empty string when
		// nothing matches.
		return XPathFactory.newInstance().newXPath().evaluate(xpath, new InputSource(file.getPath()));
	}

	@Test
	public void deleteTitleRefusesDeletedTitles() throws Exception {
		long deleted = createTitle("Movie", titleXml("del-1", "Deleted"));
		long kept = createTitle("Movie", titleXml("del-2", "Kept"));
		// The first delete acks, and deleting the same title again is refused.
		assertEquals(MessageType.ack, call("01CM05", "titleId", deleted).getType());
		assertEquals("The title[" + deleted + "] has been deleted.", error("01CM05", "titleId", deleted));
		// Deleting one title leaves the other ACTIVE.
		assertEquals("ACTIVE", ecmf(kept, "/title/@status"));
		assertEquals("Parameter titleId is not found or does not have value", error("01CM05"));
	}

	@Test
	public void deleteTitleRefusesSiteTitlesAndMastersWithThem() throws Exception {
		long master = createTitle("Movie", titleXml("del-site", "Distributed"));
		// Once 01SM03 has run, 01SM07 reports the master's site titles as a list separated by ",
		// ". The first of them is used.
		assertEquals(MessageType.ack, send("SiteMgmtWebService", request("01SM03", "TitleID", master)).getType());
		String siteTitle = send("SiteMgmtWebService", request("01SM07", "TitleID", master)).getValue("SiteTitleIDs")
				.split(", ")[0];
		assertEquals("Failed to delete title[" + siteTitle + "], error: 01CM05 cannot be used to delete site title.",
				error("01CM05", "titleId", siteTitle));
		// The master is refused while it has an active site title, and isForceDelete overrides
		// that.
		assertTrue(error("01CM05", "titleId", master)
				.startsWith("Failed to delete title[" + master + "], error: The title has active site title "));
		assertEquals(MessageType.ack, call("01CM05", "titleId", master, "isForceDelete", "true").getType());
	}

	@Test
	public void retireTitle() throws Exception {
		long titleId = createTitle("Movie", titleXml("retire", "Retired"));
		assertEquals(MessageType.ack, call("01CM30", "titleId", titleId).getType());
		// Retiring sets the status attribute of the stored document to RETIRED.
		assertEquals("RETIRED", ecmf(titleId, "/title/@status"));
		// A second retire is refused, with the title id in the message.
		assertEquals("Failed to retire title[" + titleId + "], error: The title is already retired",
				error("01CM30", "titleId", titleId));
		assertEquals("Parameter titleId is not found or does not have value", error("01CM30"));
	}

	@Test
	public void getTitleWritesTheEcmfDocument() throws Exception {
		long titleId = createTitle("Movie", titleXml("get-title", "Got"));
		// The written document declares ECMF as its specification, and its Title field holds the
		// name it was created with.
		assertEquals("ECMF", ecmf(titleId, "/title/@specification"));
		assertEquals("Got", ecmf(titleId, "//asset[@type='TITLE']/field[@xpath='/Fields/Title']"));
		assertEquals("Parameter outputFilePath is not found or does not have value", error("01CM31", "titleId", titleId));
	}

	@Test
	public void getTitleMetadataGivesTheCommittedRevision() throws Exception {
		long titleId = createTitle("Movie", titleXml("get-meta", "Meta"));
		File file = File.createTempFile("meta", ".xml");
		// A freshly created title is at version 1, and that version is the current one.
		WorkflowMessage reply = call("01CM32", "titleId", titleId, "outputFilePath", file.getPath(), "specification", "ECMF");
		assertEquals("1", reply.getValue("version"));
		assertEquals("true", reply.getValue("isCurrentVersion"));
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(">Meta<"));
		assertEquals("The specification[XYZ] does not exist.",
				error("01CM32", "titleId", titleId, "outputFilePath", file.getPath(), "specification", "XYZ"));
		// A title created with an empty TITLE asset has never committed a revision, so there is
		// nothing to return.
		long draft = createTitle("Movie", "<title externalId=\"draft\"><asset type=\"PACKAGE\"><asset type=\"TITLE\"/></asset></title>");
		assertEquals("Failed to get last committed version of title[" + draft + "], error: The title has no committed revision.",
				error("01CM32", "titleId", draft, "outputFilePath", file.getPath(), "specification", "ECMF"));
		assertEquals("Parameter specification is not found or does not have value",
				error("01CM32", "titleId", titleId, "outputFilePath", file.getPath()));
	}


	@Test
	public void getTitleMetadataOfADraftTitleIsNotTheCurrentVersion() throws Exception {
		long titleId = createTitle("Movie", titleXml("get-meta-draft", "Committed"));
		// Retiring comes first, and the invalid update below is the next step.
		assertEquals(MessageType.ack, call("01CM30", "titleId", titleId).getType());
		File untitled = packageFolder("<title externalId=\"get-meta-draft\"><asset type=\"PACKAGE\"><asset type=\"TITLE\"/>"
				+ "</asset></title>");
		// The invalid update is stored as a draft, so the latest revision is not a committed one.
		assertEquals("false", call("01CM41", "metadataPath", new File(untitled, "title.xml").getPath(), "titleId", titleId)
				.getValue("validationStatus"));
		File file = File.createTempFile("meta", ".xml");
		WorkflowMessage reply = call("01CM32", "titleId", titleId, "outputFilePath", file.getPath(), "specification", "ECMF");
		// The last committed version reported is 2, and it is not the current one. Its document
		// still holds the committed name.
		assertEquals("2", reply.getValue("version"));
		assertEquals("false", reply.getValue("isCurrentVersion"));
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains(">Committed<"));
	}

	@Test
	public void getTitleIdFromDocIdOfASeriesFound() throws Exception {
		long seriesId = series("docid-series", "Doc Show");
		// 01CM39 returns series document ids in seriesIds, and 01CM33 maps such an id back to the
		// title id.
		String documentId = call("01CM39", "field1Xpath", "/Fields/Title", "field1AssetType", "TITLE", "field1Value",
				"Doc Show").getValue("seriesIds");
		assertEquals(String.valueOf(seriesId), call("01CM33", "documentId", documentId).getValue("titleId"));
		// An unknown document id gives an empty titleId, not an error.
		assertEquals("", call("01CM33", "documentId", "987654321").getValue("titleId"));
		assertEquals("Parameter documentId cannot be negative", error("01CM33", "documentId", "-1"));
		assertEquals("Parameter documentId is not found or does not have value", error("01CM33"));
	}

	@Test
	public void hasAssetMetadataChangedComparesRevisions() throws Exception {
		long titleId = createTitle("Movie", titleXml("changed", "Before"));
		// Only the Title changes, from Before to After. The replace keeps the Summary as "About
		// Before", so Summary comparisons see no change.
		File update = packageFolder(titleXml("changed", "After").replace("About After", "About Before"));
		assertEquals(MessageType.ack, call("01CM41", "metadataPath", new File(update, "title.xml").getPath(), "titleId", titleId).getType());
		String assetId = ecmf(titleId, "//asset[@type='TITLE']/@id");

		// The lowercase "/fields/title" still detects the change. By default revision1 is the
		// latest (2) and revision2 the one before it (1).
		WorkflowMessage reply = call("01CM34", "titleId", titleId, "assetId", assetId, "fieldXpathList", Arrays.asList("/fields/title"));
		assertEquals("2", reply.getValue("revision1"));
		assertEquals("1", reply.getValue("revision2"));
		assertEquals("true", reply.getValue("metadataChanged"));
		assertEquals("false", call("01CM34", "titleId", titleId, "assetId", assetId, "fieldXpathList",
				Arrays.asList("/Fields/Summary")).getValue("metadataChanged"));
		// Comparing a revision with itself never reports a change.
		assertEquals("false", call("01CM34", "titleId", titleId, "assetId", assetId, "fieldXpathList",
				Arrays.asList("/Fields/Title"), "version1", "2", "version2", "2").getValue("metadataChanged"));
		// Version 3 is refused because the latest revision is 2.
		assertEquals("Version number cannot be greater than its latest revision :2", error("01CM34", "titleId", titleId,
				"assetId", assetId, "fieldXpathList", Arrays.asList("/Fields/Title"), "version1", "3"));
		assertEquals("Parameter fieldXpathList is not found or does not have value",
				error("01CM34", "titleId", titleId, "assetId", assetId));

		// each comparison keeps its own asset, fields and versions
		ITitleCompareReport report = ((ITitleCompareService) ServiceRegistry.getDefault().lookup(ITitleCompareService.class))
				.compareTitleVersions(titleId, "2", "1");
		TitleCompareDiff title = new TitleCompareDiff(Long.valueOf(assetId), Arrays.asList("/Fields/Title"));
		new TitleCompareDiff(Long.valueOf(assetId), Arrays.asList("/Fields/Summary"));
		// Against the report for versions 2 and 1, the Title diff finds the change.
		assertTrue(title.buildTitleDiffResult(report));
		// Two threads send 100 requests that alternate between versions 1/1 and 2/2, so replies
		// for different versions overlap in time.
		ExecutorService requests = Executors.newFixedThreadPool(2);
		List<Future<WorkflowMessage>> replies = new ArrayList<Future<WorkflowMessage>>();
		for (int i = 0; i < 100; i++) {
			String version1 = i % 2 == 0 ? "1" : "2";
			replies.add(requests.submit(() -> call("01CM34", "titleId", titleId, "assetId", assetId, "fieldXpathList",
					Arrays.asList("/Fields/Title"), "version1", version1, "version2", version1)));
		}
		// Futures are kept in submission order, so reply i must report the version of request i: 1
		// when i is even, 2 when it is odd.
		for (int i = 0; i < replies.size(); i++)
			assertEquals(i % 2 == 0 ? "1" : "2", replies.get(i).get().getValue("revision1"));
		requests.shutdown();
	}

	@Test
	public void nationalizeNormalizesMasterTitlesOnly() throws Exception {
		// The title name has leading, trailing and repeated spaces.
		long titleId = createTitle("Movie", titleXml("nationalize", "  Spaced   Out "));
		WorkflowMessage reply = call("01CM36", "titleId", titleId);
		assertEquals("true", reply.getValue("isValid"));
		assertEquals("ACTIVE", reply.getValue("titleStatus"));
		// 01CM36 trims the name and collapses the inner spaces, giving "Spaced Out". The title
		// stays valid and ACTIVE.
		assertEquals("Spaced Out", ecmf(titleId, "//asset[@type='TITLE']/field[@xpath='/Fields/Title']"));
		// Localizing with 01CM35 is refused for a master title.
		assertEquals("Master title[" + titleId + "] cannot be localized.", error("01CM35", "titleId", titleId));
		assertEquals("Parameter titleId is not found or does not have value", error("01CM36"));
	}

	@Test
	public void validateTitleReportsErrorsFirst() throws Exception {
		long valid = createTitle("Movie", titleXml("valid", "Valid"));
		long invalid = createTitle("Movie", "<title externalId=\"invalid\"><asset type=\"PACKAGE\"><asset type=\"TITLE\"/></asset></title>");
		assertEquals("true", call("01CM37", "titleId", valid).getValue("isValid"));
		WorkflowMessage reply = call("01CM37", "titleId", invalid);
		assertEquals("false", reply.getValue("isValid"));
		String lf = System.lineSeparator();
		// Each issue takes its own line, ending with the platform line separator. The missing
		// Title is an Error and is listed before the missing Summary, which is only a Warning.
		assertEquals("Error:TITLE asset has no value for /Fields/Title" + lf + "Warning:TITLE asset has no value for /Fields/Summary" + lf,
				reply.getValue("message"));
		assertEquals("Parameter titleId is not found or does not have value", error("01CM37"));
	}

	@Test
	public void titleSeriesAssnRefusesOffersAndOtherSeasons() throws Exception {
		long seriesId = series("assn-series", "Assn Show");
		// The season id is read from the stored document, so it is a real asset of this series.
		String seasonId = ecmf(seriesId, "//asset[@type='SEASON'][2]/@id");
		long episode = createTitle("Movie", titleXml("assn-episode", "Episode"));
		assertEquals(MessageType.ack, call("01CM38", "titleId", episode, "seriesId", seriesId, "seasonId", seasonId).getType());
		long offer = createTitle("Offer", titleXml("assn-offer", "Offer"));
		// An Offer title cannot be attached to a series. The text is compared exactly as the
		// service returns it.
		assertEquals("Failed to attach series info to title: Invald input. Offer can not be assigned to Series.",
				error("01CM38", "titleId", offer, "seriesId", seriesId));
		// The target must itself be a series, so a non-series title used as seriesId is refused.
		assertEquals("Failed to attach series info to title: The title[" + offer + "] is not a series",
				error("01CM38", "titleId", episode, "seriesId", offer));
		// Leaving out seriesId gives a generic message that does not name the parameter.
		assertEquals("One or more required parameters are missing.", error("01CM38", "titleId", episode));
	}

	@Test
	public void seriesSearchValidatesDates() throws Exception {
		series("search-a", "Show A");
		long seriesB = series("search-b", "Show B");
		// "Fields/Title" without the leading slash still matches. Only Show B meets both
		// conditions, so the count is 1.
		WorkflowMessage reply = call("01CM39", "field1Xpath", "Fields/Title", "field1AssetType", "TITLE", "field1Value", "Show B",
				"field2Xpath", "/Fields/ReleaseDate", "field2AssetType", "TITLE", "field2Value", "2021-01-01");
		assertEquals("1", reply.getValue("matchingSeriesCount"));
		assertEquals(String.valueOf(seriesB), call("01CM33", "documentId", reply.getValue("seriesIds")).getValue("titleId"));
		// The date is checked against the calendar, so 2021-02-30 is refused even though it has
		// the yyyy-MM-dd form.
		assertEquals("Parameter field2Value of date field /Fields/ReleaseDate is not a date (yyyy-MM-dd): 2021-02-30",
				error("01CM39", "field1Xpath", "/Fields/Title", "field1AssetType", "TITLE", "field1Value", "Show B",
						"field2Xpath", "/Fields/ReleaseDate", "field2AssetType", "TITLE", "field2Value", "2021-02-30"));
		assertEquals("Parameter field1Value is not found or does not have value",
				error("01CM39", "field1Xpath", "/Fields/Title", "field1AssetType", "TITLE"));
	}

	@Test
	public void seasonSearchWithinTheSeries() throws Exception {
		long seriesId = series("season-a", "Season Show");
		// A second series has the same name, and the search must stay within the series ids it is
		// given.
		series("season-b", "Season Show");
		WorkflowMessage reply = call("01CM40", "seriesIds", String.valueOf(seriesId), "field1Xpath", "/Fields/SeasonNumber",
				"field1AssetType", "SEASON", "field1Value", "2");
		assertEquals("1", reply.getValue("matchingSeasonCount"));
		// Season number 2 matches the series' second SEASON asset. matchingSeriesIds holds a
		// document id, which 01CM33 resolves.
		assertEquals(ecmf(seriesId, "//asset[@type='SEASON'][2]/@id"), reply.getValue("matchingSeasonIds"));
		assertEquals(String.valueOf(seriesId), call("01CM33", "documentId", reply.getValue("matchingSeriesIds")).getValue("titleId"));
		// Every entry in the comma-separated seriesIds must be numeric.
		assertEquals("Only numeric values are allowed for seriesIds list", error("01CM40", "seriesIds", "1,x",
				"field1Xpath", "/Fields/SeasonNumber", "field1AssetType", "SEASON", "field1Value", "2"));
		assertEquals("SeriesIds must be provided.", error("01CM40", "field1Xpath", "/Fields/SeasonNumber"));
	}

	@Test
	public void executeSavedSearchExportsTheResults() throws Exception {
		// The recent title has a MOVIE asset expecting m.mpg with no file registered, so the
		// export reports m.mpg as missing content. The 2019 title does not appear in the results.
		long recent = title("saved-recent", "PACKAGE", "Recent", "2021-05-01", "<asset type=\"MOVIE\"><file name=\"m.mpg\"/></asset>");
		title("saved-old", "PACKAGE", "Old", "2019-05-01", "");
		// The results go to an out folder that does not exist yet, inside a fresh temp directory.
		File results = new File(Files.createTempDirectory("export").toFile(), "out/results.csv");
		WorkflowMessage reply = call("01CM42", "searchId", "1", "resultsFilename", results.getPath());
		assertEquals("true", reply.getValue("success"));
		String csv = new String(Files.readAllBytes(results.toPath()), StandardCharsets.UTF_8);
		// The CSV rows end with a carriage return and line feed.
		assertTrue(csv.startsWith("Title ID,Title,Status,Missing Content\r\n"));
		assertTrue(csv.contains(recent + ",Recent,ACTIVE,m.mpg\r\n"));
		assertFalse(csv.contains("Old"));
		assertEquals("No saved search has the id 99", error("01CM42", "searchId", "99", "resultsFilename", results.getPath()));
		File taken = new File(Files.createTempDirectory("export").toFile(), "results.csv");
		// Making the results file's content-server location a directory, by creating other.csv
		// beneath it, makes the upload of results.csv fail.
		assertTrue(new File(ContentServerUtil.getContentServerFile(taken.getPath()), "other.csv").mkdirs());
		assertTrue(error("01CM42", "searchId", "1", "resultsFilename", taken.getPath())
				.startsWith("upload file[" + taken.getPath() + "] failed: "));
		assertEquals("Parameter resultsFilename is not found or does not have value", error("01CM42", "searchId", "1"));
	}
}
