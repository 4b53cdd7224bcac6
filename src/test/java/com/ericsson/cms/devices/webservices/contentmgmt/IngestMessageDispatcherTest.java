/*
 * Covers the ingest requests: creating and updating titles from metadata or package folders,
 * registering content files, matching metadata or content to existing titles, finding package
 * paths, and ingesting packages through 01CM25. Each test writes a package folder holding
 * title.xml and the named content files through packageFolder. It then sends requests by uid and
 * checks the reply fields. Side effects are confirmed with follow-up queries such as 01CM19
 * (content assets), 01CM21 (unmapped files) and 01CM37 (validity). Several checks match only the
 * end or part of an error, because the service adds its own prefix.
 */
package com.ericsson.cms.devices.webservices.contentmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class IngestMessageDispatcherTest extends WebServiceTestSupport {

	private static final String SERVICE = "ContentMgmtWebService";

	/**
	 * This metadata has a TITLE asset with a Summary but no Title. It is stored with
	 * validationStatus false and refused as an update with "TITLE asset has no value for
	 * /Fields/Title".
	 */
	private static final String UNTITLED = "<title externalId=\"untitled\"><asset type=\"PACKAGE\"><asset type=\"TITLE\">"
			+ "<field xpath=\"/Fields/Summary\">none</field></asset></asset></title>";

	private static WorkflowMessage call(String uid, Object... nameValues) throws Exception {
		return send(SERVICE, request(uid, nameValues));
	}

	/**
	 * packageFolder writes the metadata as title.xml inside the folder, and this helper builds its
	 * path.
	 */
	private static String metadata(File folder) {
		return new File(folder, "title.xml").getPath();
	}

	@Test
	public void createTitleForMetadata() throws Exception {
		File folder = packageFolder(titleXml("ingest-meta", "Metadata Only"));
		// A provider id is required, while the content class may be left out.
		WorkflowMessage reply = call("01CM10", "metadataPath", metadata(folder), "providerId", "hbo.com");
		assertEquals(MessageType.ack, reply.getType());
		// Long.valueOf throws on an empty or non-numeric value, so these lines check that each id
		// is a number. The assertNotNull itself can never fail.
		assertNotNull(Long.valueOf(reply.getValue("titleId")));
		assertEquals("true", reply.getValue("validationStatus"));
		assertNotNull(Long.valueOf(reply.getValue("metadataAssetId")));
		assertNotNull(Long.valueOf(reply.getValue("metadataFileId")));
	}

	@Test
	public void createTitleForPackageMapsTheFolder() throws Exception {
		// Only movie.mpg is expected by the metadata, so extra.mpg is reported as unmapped.
		File folder = packageFolder(titleXml("ingest-pkg", "Package"), "movie.mpg", "extra.mpg");
		WorkflowMessage reply = call("01CM11", "metadataPath", metadata(folder), "assetFolderPath", folder.getPath(),
				"providerId", "hbo.com", "contentClassName", "Movie");
		assertEquals("true", reply.getValue("validationStatus"));
		assertEquals("1", reply.getValue("contentAssetMappingCount"));
		assertEquals("1", reply.getValue("unmappedFileCount"));
		assertEquals(new File(folder, "extra.mpg").getPath(), reply.getValue("unmappedFilePaths"));
		long titleId = Long.parseLong(reply.getValue("titleId"));
		// The ids the ingest reply reports as content assets are the same ones 01CM19 lists
		// afterwards.
		assertEquals(reply.getValue("contentAssetIds"), call("01CM19", "titleId", titleId).getValue("contentAssetIdList"));
	}

	@Test
	public void ingestRefusesWhatItCannotRead() throws Exception {
		File folder = packageFolder(titleXml("ingest-bad", "Bad"));
		// Only the end of each message is checked, because the service puts its own prefix before
		// the cause.
		assertTrue(call("01CM10", "metadataPath", metadata(folder), "providerId", "nobody.com").getValue("error-message")
				.endsWith("error: Unknown provider nobody.com"));
		assertTrue(call("01CM10", "metadataPath", metadata(folder), "providerId", "hbo.com", "contentClassName", "Nope")
				.getValue("error-message").endsWith("error: No content class is named Nope"));
		// A metadata file that does not exist is reported with "does not exist" somewhere in the
		// message.
		assertTrue(call("01CM10", "metadataPath", folder.getPath() + "/none.xml", "providerId", "hbo.com")
				.getValue("error-message").contains("does not exist"));
		assertEquals("Parameter metadataPath is not found or does not have value",
				call("01CM10", "providerId", "hbo.com").getValue("error-message"));
		assertEquals("Parameter providerId is not found or does not have value",
				call("01CM10", "metadataPath", metadata(folder)).getValue("error-message"));
	}

	@Test
	public void updateTitleForMetadataValidatesTheNewMetadata() throws Exception {
		File draft = packageFolder(UNTITLED);
		// Invalid metadata still creates a title and returns a titleId, with validationStatus
		// false.
		WorkflowMessage reply = call("01CM10", "metadataPath", metadata(draft), "providerId", "hbo.com");
		assertEquals("false", reply.getValue("validationStatus"));
		long titleId = Long.parseLong(reply.getValue("titleId"));

		// The external id is the same as the draft's, so this metadata is the corrected version of
		// the same title.
		File fixed = packageFolder(titleXml("untitled", "Now Titled"));
		reply = call("01CM41", "metadataPath", metadata(fixed), "titleId", titleId);
		assertEquals("true", reply.getValue("validationStatus"));
		// A successful update also returns a numeric plannerId.
		assertNotNull(Long.valueOf(reply.getValue("plannerId")));

		// Going back to the invalid metadata is refused outright, not stored as a draft.
		reply = call("01CM41", "metadataPath", metadata(draft), "titleId", titleId);
		assertEquals(MessageType.nack, reply.getType());
		assertTrue(reply.getValue("error-message").contains("TITLE asset has no value for /Fields/Title"));
		assertTrue(call("01CM41", "metadataPath", metadata(fixed), "titleId", 999999).getValue("error-message")
				.endsWith("error: Title 999999 does not exist"));
	}


	@Test
	public void refusedUpdatesLeaveTheTitleAsItWas() throws Exception {
		// This title has a MOVIE asset that expects movie.mpg and has no TITLE asset, and 01CM37
		// still reports it valid.
		File folder = packageFolder("<title externalId=\"refused\"><asset type=\"PACKAGE\"><asset type=\"MOVIE\">"
				+ "<file name=\"movie.mpg\"/></asset></asset></title>");
		long titleId = Long.parseLong(call("01CM10", "metadataPath", metadata(folder), "providerId", "hbo.com")
				.getValue("titleId"));
		// The refused update must leave both the title's validity and its assets unchanged.
		assertEquals(MessageType.nack, call("01CM41", "metadataPath", metadata(packageFolder(UNTITLED)), "titleId", titleId)
				.getType());
		assertEquals("true", call("01CM37", "titleId", titleId).getValue("isValid"));
		// Adding a TITLE asset to this title is refused as well, and the lookup below confirms
		// that none was created.
		assertEquals(MessageType.nack, call("01CM62", "titleId", titleId, "assetType", "TITLE").getType());
		assertEquals("", call("01CM63", "titleId", titleId, "assetType", "TITLE").getValue("assetId"));
		assertEquals("true", call("01CM37", "titleId", titleId).getValue("isValid"));
	}

	@Test
	public void updateTitleForPackageRegistersContent() throws Exception {
		File folder = packageFolder(titleXml("ingest-upd", "Update"));
		long titleId = Long.parseLong(call("01CM10", "metadataPath", metadata(folder), "providerId", "hbo.com")
				.getValue("titleId"));
		// A title made from metadata alone has no content assets yet.
		assertEquals("", call("01CM19", "titleId", titleId).getValue("contentAssetIdList"));

		File content = packageFolder(titleXml("ingest-upd", "Update"), "movie.mpg", "poster.jpg");
		// 01CM12 maps both files in the folder against the title's assets.
		WorkflowMessage reply = call("01CM12", "metadataPath", metadata(content), "assetFolderPath", content.getPath(),
				"titleId", titleId);
		assertEquals("2", reply.getValue("contentAssetMappingCount"));
		assertEquals("0", reply.getValue("unmappedFileCount"));
		// Both mappings are stored, as 01CM19 confirms.
		assertEquals("2", call("01CM19", "titleId", titleId).getValue("contentAssetCount"));
		assertEquals("Parameter assetFolderPath is not found or does not have value",
				call("01CM12", "metadataPath", metadata(content), "titleId", titleId).getValue("error-message"));
	}

	@Test
	public void updateTitleForContentFindsTheAssetExpectingTheFile() throws Exception {
		File folder = packageFolder(titleXml("ingest-content", "Content"), "movie.mpg", "other.mpg");
		long titleId = Long.parseLong(call("01CM10", "metadataPath", metadata(folder), "providerId", "hbo.com")
				.getValue("titleId"));
		// The file is matched to the asset whose metadata expects it, here MOVIE.
		WorkflowMessage reply = call("01CM13", "assetPath", new File(folder, "movie.mpg").getPath(), "titleId", titleId);
		assertEquals("MOVIE", reply.getValue("assetType"));
		// Only one content asset exists, so the list is exactly the new assetId.
		assertEquals(reply.getValue("assetId"), call("01CM19", "titleId", titleId).getValue("contentAssetIdList"));

		reply = call("01CM13", "assetPath", new File(folder, "other.mpg").getPath(), "titleId", titleId);
		// other.mpg is in the folder, but no asset of the title names it.
		assertTrue(reply.getValue("error-message").endsWith("No asset of title " + titleId + " expects the content file other.mpg"));
		assertEquals("Parameter titleId is not found or does not have value",
				call("01CM13", "assetPath", new File(folder, "movie.mpg").getPath()).getValue("error-message"));
	}

	@Test
	public void updateTitleAssetForContentRegistersToTheGivenAsset() throws Exception {
		File folder = packageFolder(titleXml("ingest-asset", "Asset"), "poster.jpg");
		long titleId = Long.parseLong(call("01CM10", "metadataPath", metadata(folder), "providerId", "hbo.com")
				.getValue("titleId"));
		String posterId = call("01CM13", "assetPath", new File(folder, "poster.jpg").getPath(), "titleId", titleId)
				.getValue("assetId");
		// Once poster.jpg is registered, the poster asset has no unmapped files left.
		assertEquals("0", call("01CM21", "titleId", titleId, "assetId", posterId).getValue("fileCount"));

		// With registerPathOnly true, a path that does not exist on disk is still accepted for the
		// given asset.
		WorkflowMessage reply = call("01CM14", "assetPath", folder.getPath() + "/later/poster2.jpg", "titleId", titleId,
				"assetId", posterId, "registerPathOnly", "true");
		assertEquals(posterId, reply.getValue("assetId"));
		// Without that flag, a missing file is refused.
		reply = call("01CM14", "assetPath", folder.getPath() + "/later/poster3.jpg", "titleId", titleId, "assetId", posterId);
		assertTrue(reply.getValue("error-message").contains("does not exist"));
		assertEquals("Parameter assetId is not found or does not have value",
				call("01CM14", "assetPath", folder.getPath(), "titleId", titleId).getValue("error-message"));
	}

	@Test
	public void unmappedContentOfAnAsset() throws Exception {
		File folder = packageFolder(titleXml("ingest-unmapped", "Unmapped"), "movie.mpg");
		// The title is created without content files, so its assets start out expecting files that
		// are not registered yet.
		long titleId = createTitle("Movie", titleXml("ingest-unmapped", "Unmapped"));
		String movieId = call("01CM13", "assetPath", new File(folder, "movie.mpg").getPath(), "titleId", titleId)
				.getValue("assetId");
		// The poster asset's id is taken as the movie asset's id plus two. For a movieId of 41,
		// the request asks about asset 43, and the test expects that asset to list poster.jpg as
		// its one unmapped file.
		long posterId = Long.parseLong(movieId) + 2;
		WorkflowMessage reply = call("01CM21", "titleId", titleId, "assetId", posterId);
		assertEquals("1", reply.getValue("fileCount"));
		// Unmapped files are reported by bare file name, not by full path.
		assertEquals("poster.jpg", reply.getValue("filePaths"));
		// The movie's file was registered just above, so nothing is unmapped for it.
		assertEquals("0", call("01CM21", "titleId", titleId, "assetId", movieId).getValue("fileCount"));
		assertEquals(MessageType.nack, call("01CM21", "titleId", titleId, "assetId", 999999).getType());
	}

	@Test
	public void mergeTitleIsDeprecated() throws Exception {
		File folder = packageFolder(titleXml("ingest-merge", "Merge"));
		long titleId = createTitle("Movie", titleXml("ingest-merge", "Merge"));
		// The request still works and reports validation, but it carries a notice pointing to
		// 01CM41.
		WorkflowMessage reply = call("01CM15", "titleId", titleId, "metadataFilePath", metadata(folder),
				"sourceComponentName", "Test", "sourceEntityName", "Merge", "sourceId", "1");
		assertEquals("true", reply.getValue("validationSucceeded"));
		String deprecation = "This message has been deprecated, please consider using 01CM41 - Update Title for Metadata";
		assertEquals(deprecation, reply.getValue("_message_"));
		// Even the refusal for missing parameters carries the same notice.
		reply = call("01CM15", "titleId", titleId);
		assertEquals(MessageType.nack, reply.getType());
		assertEquals(deprecation, reply.getValue("_message_"));
	}

	@Test
	public void mappingForMetadataCountsTheTitlesOfItsDocument() throws Exception {
		File folder = packageFolder(titleXml("ingest-map", "Map"));
		// Matching is by the metadata's external id. No title has "ingest-map" yet.
		WorkflowMessage reply = call("01CM16", "metadataPath", metadata(folder));
		assertEquals("NO_MATCH", reply.getValue("matchType"));
		assertEquals("", reply.getValue("titleId"));

		long titleId = createTitle("Movie", titleXml("ingest-map", "Map"));
		reply = call("01CM16", "metadataPath", metadata(folder));
		assertEquals("UNIQUE_MATCH", reply.getValue("matchType"));
		assertEquals(String.valueOf(titleId), reply.getValue("titleId"));

		// A second title with the same external id turns the unique match into duplicates. The
		// count is reported, and no asset id is given.
		createTitle("Movie", titleXml("ingest-map", "Map"));
		reply = call("01CM16", "metadataPath", metadata(folder));
		assertEquals("DUPLICATE_MATCHES", reply.getValue("matchType"));
		assertEquals("2", reply.getValue("matchCount"));
		assertEquals("", reply.getValue("assetId"));
	}

	@Test
	public void mappingsForContentSearchTheProvidersFiles() throws Exception {
		// The nanoTime suffix keeps the file name from matching titles created by earlier runs or
		// by other tests.
		String name = "search-" + System.nanoTime() + ".mpg";
		String xml = titleXml("ingest-search", "Search").replace("movie.mpg", name);
		String path = new File(packageFolder(xml), name).getPath();
		assertEquals("NO_MATCH", call("01CM17", "assetPath", path, "providerId", "hbo.com").getValue("matchType"));

		long first = createTitle("Movie", xml, name);
		WorkflowMessage reply = call("01CM17", "assetPath", path, "providerId", "hbo.com");
		assertEquals("UNIQUE_MATCH", reply.getValue("matchType"));
		assertEquals(String.valueOf(first), reply.getValue("titleId"));
		// Matches are scoped to the provider, so a different provider sees none.
		assertEquals("NO_MATCH", call("01CM17", "assetPath", path, "providerId", "disney.com").getValue("matchType"));

		long second = createTitle("Movie", xml, name);
		assertEquals("DUPLICATE_MATCHES", call("01CM17", "assetPath", path, "providerId", "hbo.com").getValue("matchType"));
		reply = call("01CM18", "assetPath", path, "providerId", "hbo.com");
		// 01CM18 returns the ids as list parameters, read with getParameterValue rather than
		// getValue, in creation order. It also returns one title-asset id per match.
		assertEquals(Arrays.asList(String.valueOf(first), String.valueOf(second)), reply.getParameterValue("titleIdList"));
		assertEquals(2, ((java.util.List<?>) reply.getParameterValue("titleAssetIdList")).size());
		assertEquals("Parameter providerId is not found or does not have value",
				call("01CM18", "assetPath", path).getValue("error-message"));
	}

	@Test
	public void metadataPathOfAPackage() throws Exception {
		// The folder holds a second XML file, and the metadata lookup must still return title.xml.
		File folder = packageFolder(titleXml("ingest-find", "Find"), "notes.xml");
		assertEquals(metadata(folder), call("01CM20", "packageFolderPath", folder.getPath()).getValue("metadataPath"));
		// Once title.xml is deleted, the folder is still there but has no metadata to report.
		new File(folder, "title.xml").delete();
		assertEquals("No metadata path was found.",
				call("01CM20", "packageFolderPath", folder.getPath()).getValue("error-message"));
		// A folder that does not exist gives a different message from a folder without metadata.
		assertEquals("Error determining metadata path for package folder path: /no/such/folder",
				call("01CM20", "packageFolderPath", "/no/such/folder").getValue("error-message"));
	}

	@Test
	public void unmappedContentPathIsBesideTheFile() throws Exception {
		File folder = packageFolder(titleXml("ingest-path", "Path"), "stray.mpg");
		String stray = new File(folder, "stray.mpg").getPath();
		assertEquals(new File(folder, "unmapped/hbo.com/stray.mpg").getPath(),
				call("01CM24", "contentFilePath", stray, "providerId", "hbo.com").getValue("unmappedContentPath"));
		// For an unknown provider, the message names the content file path.
		assertEquals("No content path was found for metadata: " + stray,
				call("01CM24", "contentFilePath", stray, "providerId", "nobody.com").getValue("error-message"));
	}

	@Test
	public void adiPackageIngest() throws Exception {
		File folder = packageFolder(titleXml("adi-1", "Adi"), "movie.mpg");
		// The parameters alternate names and values. sendIngestedEvent is kept as the last pair so
		// that trimming two entries below removes it.
		Object[] params = { "packageProviderId", "hbo.com", "metadataFilePath", metadata(folder), "contentClass", "Movie",
				"packageFolderPath", folder.getPath(), "sendIngestedEvent", "true" };
		WorkflowMessage reply = call("01CM25", params);
		// The metadata expects poster.jpg, but only movie.mpg is in the folder, so ingest fails
		// and the reason is given in ingestionFailedMsg.
		assertEquals(MessageType.nack, reply.getType());
		assertEquals("The content file poster.jpg is not in the package " + folder.getPath(),
				reply.getValue("ingestionFailedMsg"));

		// Arrays.copyOf pads the array with two nulls, which the next two lines fill with the
		// extra name and value.
		Object[] withMissing = Arrays.copyOf(params, params.length + 2);
		withMissing[params.length] = "assetsNotInPackage";
		// Naming poster.jpg as not in the package lets ingest go ahead. trailer.mpg is not
		// expected by the metadata, and listing it does not cause a refusal.
		withMissing[params.length + 1] = "poster.jpg,trailer.mpg";
		reply = call("01CM25", withMissing);
		assertEquals(MessageType.ack, reply.getType());
		assertEquals("ACTIVE", reply.getValue("titleStatus"));
		assertEquals("hbo.com", reply.getValue("providerId"));
		assertEquals("", reply.getValue("validationMsg"));

		File draft = packageFolder(UNTITLED);
		reply = call("01CM25", "packageProviderId", "hbo.com", "metadataFilePath", metadata(draft), "contentClass",
				"Movie", "packageFolderPath", draft.getPath(), "sendIngestedEvent", "false");
		// Invalid metadata is still ingested, as a DRAFT title, and its validation message is
		// returned.
		assertEquals("DRAFT", reply.getValue("titleStatus"));
		assertEquals("TITLE asset has no value for /Fields/Title", reply.getValue("validationMsg"));
		// Copying params.length - 2 entries drops the sendIngestedEvent pair.
		assertEquals("Parameter sendIngestedEvent is not found or does not have value",
				call("01CM25", Arrays.copyOf(params, params.length - 2)).getValue("error-message"));
	}
}
