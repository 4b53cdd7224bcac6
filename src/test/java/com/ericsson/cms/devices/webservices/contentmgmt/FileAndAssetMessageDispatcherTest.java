/*
 * Drives the content web service's file and asset requests end to end and checks the ack or nack
 * type, the reply values and the exact error texts. Each test builds its own title from a distinct
 * external id, so no test depends on another's data. The call and error helpers turn alternating
 * name and value arguments into one request and send it. The assetId and fileIds helpers wrap the
 * two lookups that most assertions compare against. Errors are read only after the reply is
 * confirmed to be a nack.
 */
package com.ericsson.cms.devices.webservices.contentmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.io.File;

import org.junit.Test;

/**
 * Every test goes through the shared send and request support, so a request here differs from
 * another only in its uid and parameters.
 */
public class FileAndAssetMessageDispatcherTest extends WebServiceTestSupport {

	/**
	 * Every request in this class is routed to this one service name.
	 */
	private static final String SERVICE = "ContentMgmtWebService";

	/**
	 * This is the exact _message_ text expected on both replies to 01CM61, whether the request is
	 * refused or accepted.
	 */
	private static final String SOURCE_DEPRECATION = "This message has been deprecated, please replace with 01CM77 - Unregister All Asset Files";

	/**
	 * The nameValues argument alternates parameter names and values, for example "titleId", 5,
	 * "assetType", "TITLE". The reply is returned whatever its type.
	 */
	private static WorkflowMessage call(String uid, Object... nameValues) throws Exception {
		return send(SERVICE, request(uid, nameValues));
	}

	/**
	 * Asserting nack first means an unexpected success fails the test here, instead of passing a
	 * null message on to the comparison.
	 */
	private static String error(String uid, Object... nameValues) throws Exception {
		WorkflowMessage reply = call(uid, nameValues);
		assertEquals(MessageType.nack, reply.getType());
		return reply.getValue("error-message");
	}

	/**
	 * Returns the id of the asset of the given type, or an empty string when the title has none.
	 * When there are several, getAssetIdByAssetType expects the one created with the title.
	 */
	private static String assetId(long titleId, String assetType) throws Exception {
		return call("01CM63", "titleId", titleId, "assetType", assetType).getValue("assetId");
	}

	/**
	 * Returns the asset's file ids as one comma-separated string, which is empty when the asset
	 * has no files of its own.
	 */
	private static String fileIds(long titleId, String assetId) throws Exception {
		return call("01CM60", "titleId", titleId, "assetId", assetId).getValue("fileIdList");
	}

	/**
	 * The external id doubles as the title name. For "assets-7", the Title field reads "assets-7"
	 * and the Summary reads "About assets-7". The title carries the two content files movie.mpg
	 * and poster.jpg.
	 */
	private static long movieTitle(String externalId) throws Exception {
		return createTitle("Movie", titleXml(externalId, externalId), "movie.mpg", "poster.jpg");
	}

	@Test
	public void getAssetFileIdListsTheDirectFiles() throws Exception {
		// Only movie.mpg is placed in the folder, so the MOVIE asset ends up with exactly one
		// registered file.
		File folder = packageFolder(titleXml("files-1", "Files"), "movie.mpg");
		// 01CM10 creates the title from the metadata path alone. The titleId comes back as text
		// and is parsed here.
		long titleId = Long.parseLong(call("01CM10", "metadataPath", new File(folder, "title.xml").getPath(),
				"providerId", "hbo.com").getValue("titleId"));
		// 01CM13 registers the content file. Its reply gives both the asset that took the file and
		// the new fileId.
		WorkflowMessage registered = call("01CM13", "assetPath", new File(folder, "movie.mpg").getPath(), "titleId", titleId);
		// With one file, the list is just that fileId, with no comma.
		assertEquals(registered.getValue("fileId"), fileIds(titleId, registered.getValue("assetId")));
		// The file list covers only the asset's direct files, and here PACKAGE holds exactly one.
		assertEquals(1, fileIds(titleId, assetId(titleId, "PACKAGE")).split(",").length);
		// An asset without files gives an empty string, not null.
		assertEquals("", fileIds(titleId, assetId(titleId, "TITLE")));
		assertEquals("Parameter assetId is not found or does not have value", error("01CM60", "titleId", titleId));
	}

	@Test
	public void unregisterAllFilesRemovesEveryFile() throws Exception {
		// The Movie title starts with two content assets.
		long titleId = movieTitle("files-2");
		assertEquals(MessageType.ack, call("01CM77", "titleId", titleId).getType());
		// After unregistering, 01CM19 reports no content assets left.
		assertEquals("0", call("01CM19", "titleId", titleId).getValue("contentAssetCount"));
		assertEquals("", fileIds(titleId, assetId(titleId, "PACKAGE")));
		// Repeating the request on a title that is already empty still acks.
		assertEquals(MessageType.ack, call("01CM77", "titleId", titleId).getType());
		assertEquals("The title[999999] does not exist.", error("01CM77", "titleId", 999999));
		assertEquals("Parameter titleId is not found or does not have value", error("01CM77"));
	}

	@Test
	public void unregisterFilesSavesWithTheSourceOfTheRequest() throws Exception {
		// The request is kept in a variable so the same object can be changed and resent later in
		// the test.
		long titleId = movieTitle("files-3");
		WorkflowMessage request = request("01CM61", "titleId", titleId, "sourceComponentName", "Test",
				"sourceEntityName", "Files");
		WorkflowMessage reply = send(SERVICE, request);
		// Without a sourceId the request is refused, but the deprecation notice is still attached
		// to the refusal.
		assertEquals("Parameter sourceId is not found or does not have value", reply.getValue("error-message"));
		assertEquals(SOURCE_DEPRECATION, reply.getValue("_message_"));
		// The refused request removed nothing, so both content assets remain.
		assertEquals("2", call("01CM19", "titleId", titleId).getValue("contentAssetCount"));

		// Without an origin the workflow's own source cannot be made; the request's source is used
		request.putValue("sourceId", "7");
		request.setOrigin(null);
		// The resent request still carries the titleId and source names from the first attempt.
		reply = send(SERVICE, request);
		assertEquals(MessageType.ack, reply.getType());
		assertEquals(SOURCE_DEPRECATION, reply.getValue("_message_"));
		// This time the files are gone, so the count drops from 2 to 0.
		assertEquals("0", call("01CM19", "titleId", titleId).getValue("contentAssetCount"));

		// 01CM77 has no sourceId fallback, so without an origin it cannot resolve the workflow
		// process and is refused.
		request = request("01CM77", "titleId", movieTitle("files-4"));
		request.setOrigin(null);
		assertEquals("Failed to get the workflow process ID from the WPCL message.",
				send(SERVICE, request).getValue("error-message"));
	}

	@Test
	public void addAssetAppliesTheContentClass() throws Exception {
		long titleId = movieTitle("assets-1");
		// The lowercase type "preview" is accepted. The next line finds the asset under the
		// upper-case name PREVIEW.
		WorkflowMessage reply = call("01CM62", "titleId", titleId, "assetType", "preview");
		assertEquals(MessageType.ack, reply.getType());
		assertEquals(assetId(titleId, "PREVIEW"), reply.getValue("assetId"));
		// This asserts that, after the add, the TITLE asset's Rating field reads NR under the
		// Movie content class.
		assertEquals("NR", call("01CM66", "titleId", titleId, "assetType", "TITLE", "field1", "Rating").getValue("value1"));
		assertEquals("Parameter assetType is not found or does not have value", error("01CM62", "titleId", titleId));
	}

	@Test
	public void addAssetKeepsToTheAllowedParents() throws Exception {
		long titleId = movieTitle("assets-2");
		// Without parentAssetId the new asset goes under PACKAGE, as the LOGICALCLIP refusal below
		// shows.
		String season = call("01CM62", "titleId", titleId, "assetType", "SEASON").getValue("assetId");
		// A POSTER is allowed under a SEASON and starts with no files.
		String poster = call("01CM62", "titleId", titleId, "assetType", "POSTER", "parentAssetId", season).getValue("assetId");
		assertEquals("", fileIds(titleId, poster));
		assertEquals("SEASON cannot have a child asset of type TITLE",
				error("01CM62", "titleId", titleId, "assetType", "TITLE", "parentAssetId", season));
		assertEquals("PACKAGE cannot have a child asset of type LOGICALCLIP",
				error("01CM62", "titleId", titleId, "assetType", "LOGICALCLIP"));
		String movie = assetId(titleId, "MOVIE");
		// The "ams/LogicalClip" form is accepted under MOVIE and is then found under the plain
		// type LOGICALCLIP.
		String clip = call("01CM62", "titleId", titleId, "assetType", "ams/LogicalClip", "parentAssetId", movie)
				.getValue("assetId");
		assertEquals(clip, assetId(titleId, "LOGICALCLIP"));
		// The leading space is part of the expected message text.
		assertEquals(" You cannot have more than one asset of type TITLE",
				error("01CM62", "titleId", titleId, "assetType", "TITLE"));
		assertEquals("No asset found with Asset ID = 999999",
				error("01CM62", "titleId", titleId, "assetType", "POSTER", "parentAssetId", 999999));
	}

	@Test
	public void fileAssetTypeIsRefused() throws Exception {
		long titleId = movieTitle("assets-3");
		// The same refusal text is expected from four different uids.
		String refused = "FILE asset type is not supported.";
		assertEquals(refused, error("01CM62", "titleId", titleId, "assetType", "FILE"));
		// The "ams/FILE" form gets past the plain FILE check and is refused by the parent rule
		// instead.
		assertEquals("PACKAGE cannot have a child asset of type FILE",
				error("01CM62", "titleId", titleId, "assetType", "ams/FILE"));
		assertEquals(refused, error("01CM63", "titleId", titleId, "assetType", "FILE"));
		assertEquals(refused, error("01CM64", "titleId", titleId, "assetType", "FILE"));
		assertEquals(refused, error("01CM66", "titleId", titleId, "assetType", "FILE"));
		// 01CM65 names the numbered parameter that carried FILE.
		assertEquals("FILE asset type is not supported for assetType5",
				error("01CM65", "titleId", titleId, "assetType1", "TITLE", "assetType5", "FILE"));
	}

	@Test
	public void getAssetIdByAssetType() throws Exception {
		long titleId = movieTitle("assets-4");
		// A second MOVIE asset is added, so the title now has two.
		String added = call("01CM62", "titleId", titleId, "assetType", "MOVIE").getValue("assetId");
		String first = assetId(titleId, "MOVIE");
		// The lookup returns the MOVIE created with the title, not the one just added.
		assertNotEquals(added, first);
		// That original MOVIE asset holds exactly one file.
		assertEquals(1, fileIds(titleId, first).split(",").length);
		assertEquals("", assetId(titleId, "SEASON"));
		assertEquals("Parameter titleId is not found or does not have value", error("01CM63", "assetType", "TITLE"));
	}

	@Test
	public void getAssetIdListByAssetType() throws Exception {
		// The replace adds a fileless POSTER as the last child of the root asset, giving the title
		// two POSTER assets.
		String xml = titleXml("assets-5", "Posters").replace("</asset></title>", "<asset type=\"POSTER\"/></asset></title>");
		long titleId = createTitle("Movie", xml);
		String first = assetId(titleId, "POSTER");
		String list = call("01CM64", "titleId", titleId, "assetType", "POSTER").getValue("assetIdList");
		assertEquals(2, list.split(",").length);
		// The list starts with the same id that the single lookup returns.
		assertEquals(first, list.split(",")[0]);
		assertEquals("", call("01CM64", "titleId", titleId, "assetType", "SEASON").getValue("assetIdList"));
		assertEquals("Parameter assetType is not found or does not have value", error("01CM64", "titleId", titleId));
	}

	@Test
	public void getAssetIds() throws Exception {
		long titleId = movieTitle("assets-6");
		// The numbered types may have gaps, and each assetIdN answers assetTypeN.
		WorkflowMessage reply = call("01CM65", "titleId", titleId, "assetType1", "TITLE", "assetType3", "POSTER",
				"assetType4", "SEASON");
		assertEquals(assetId(titleId, "TITLE"), reply.getValue("assetId1"));
		// A number that was not asked for gives an empty id, for example 2 and 8. A type the title
		// lacks, such as SEASON at 4, also gives an empty id.
		assertEquals("", reply.getValue("assetId2"));
		assertEquals(assetId(titleId, "POSTER"), reply.getValue("assetId3"));
		assertEquals("", reply.getValue("assetId4"));
		assertEquals("", reply.getValue("assetId8"));
		// assetType1 is required even when other numbers are supplied.
		assertEquals("Parameter assetType1 is not found or does not have value",
				error("01CM65", "titleId", titleId, "assetType2", "TITLE"));
	}

	@Test
	public void getAssetIdAndFieldValuesByAssetType() throws Exception {
		long titleId = movieTitle("assets-7");
		// fieldN is answered in valueN. An unknown field such as "Nope", and a number not asked
		// for such as 3, both give an empty value.
		WorkflowMessage reply = call("01CM66", "titleId", titleId, "assetType", "TITLE", "field1", "Title", "field2",
				"Nope", "field4", "Summary");
		assertEquals(assetId(titleId, "TITLE"), reply.getValue("assetId"));
		assertEquals("assets-7", reply.getValue("value1"));
		assertEquals("", reply.getValue("value2"));
		assertEquals("", reply.getValue("value3"));
		assertEquals("About assets-7", reply.getValue("value4"));
		// With no matching asset, assetId is empty and value1 is absent altogether, which is
		// different from the empty value given for an unknown field.
		reply = call("01CM66", "titleId", titleId, "assetType", "SEASON", "field1", "Title");
		assertEquals("", reply.getValue("assetId"));
		assertNull(reply.getValue("value1"));
		assertEquals("Parameter assetType is not found or does not have value", error("01CM66", "titleId", titleId));
	}
}
