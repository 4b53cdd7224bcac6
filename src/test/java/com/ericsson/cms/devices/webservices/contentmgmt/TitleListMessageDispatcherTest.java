/*
 * Checks the content-management service's title-list operations against the seeded title lists by
 * sending request messages and reading the reply values. A class-level setup first creates titles
 * until ids 1 and 2 exist, so that the lists' title references resolve. Each test then sends one
 * operation code and compares reply parameters and error messages. For export, it also reads and
 * checks the XML file that was written.
 */
package com.ericsson.cms.devices.webservices.contentmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The seed's title lists: 1 holds assets 3 and 5 of title 1 and asset 10 of title 2; 2 holds
 * assets 10 and 12 of title 2.
 */
public class TitleListMessageDispatcherTest extends WebServiceTestSupport {

	private static final String SERVICE = "ContentMgmtWebService";

	/**
	 * Builds a request from the operation code and alternating name/value arguments, sends it to
	 * the service and returns the reply.
	 */
	private static WorkflowMessage call(String uid, Object... nameValues) throws Exception {
		return send(SERVICE, request(uid, nameValues));
	}

	@BeforeClass
	public static void createListedTitles() throws Exception {
		long titleId;
		// Titles are created until the returned id reaches 2. On an empty store that takes two
		// passes; if higher ids already exist, the first creation ends the loop.
		do {
			titleId = createTitle("Movie", titleXml("listed", "Listed"));
		} while (titleId < 2);
	}

	@Test
	public void getAllTitleListIds() throws Exception {
		WorkflowMessage reply = call("01CM89");
		// The reply carries the ids twice: as a list parameter and as one comma-joined string.
		assertEquals(Arrays.asList("1", "2"), reply.getParameterValue("titleListIdList"));
		assertEquals("1,2", reply.getValue("titleListIds"));
	}

	@Test
	public void getTitleListProperties() throws Exception {
		WorkflowMessage reply = call("01CM90", "titleListId", 1, "name1", "Channel", "name2", "StartDate", "name3",
				"Banner", "name8", "Nope");
		assertEquals("HBO", reply.getValue("value1"));
		assertEquals("2025-06-01", reply.getValue("value2"));
		// Unknown names and unrequested slots come back as empty strings. "Nope" in slot 8 gives
		// "" for value8, and slot 4, never named, is "" too.
		assertEquals("", reply.getValue("value3"));
		assertEquals("", reply.getValue("value4"));
		assertEquals("", reply.getValue("value8"));
		assertEquals("The title list[99] does not exist.",
				call("01CM90", "titleListId", 99, "name1", "Channel").getValue("error-message"));
		assertEquals("Parameter name1 is not found or does not have value",
				call("01CM90", "titleListId", 1).getValue("error-message"));
	}

	@Test
	public void getTitleIdListFromTitleList() throws Exception {
		// List 1 spans titles 1 and 2 through its assets, so both ids appear. List 2 holds only
		// assets of title 2.
		assertEquals("1,2", call("01CM91", "titleListId", 1).getValue("titleIdList"));
		assertEquals("2", call("01CM91", "titleListId", 2).getValue("titleIdList"));
		assertEquals("Parameter titleListId is not found or does not have value", call("01CM91").getValue("error-message"));
	}

	@Test
	public void getAssetIdListFromTitleList() throws Exception {
		assertEquals("3,5,10", call("01CM92", "titleListId", 1).getValue("assetIdList"));
		assertEquals("10,12", call("01CM92", "titleListId", 2).getValue("assetIdList"));
	}

	@Test
	public void exportTitleListWritesAFile() throws Exception {
		File folder = Files.createTempDirectory("export").toFile();
		WorkflowMessage reply = call("01CM93", "titleListId", 2, "dirPath", folder.getPath());
		// The export names its file titlelist-<id>.xml inside dirPath and returns that full path
		// as filePath.
		File file = new File(folder, "titlelist-2.xml");
		assertEquals(file.getPath(), reply.getValue("filePath"));
		String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml.contains("<titleList id=\"2\" name=\"Late Night\">"));
		assertTrue(xml.contains("<asset id=\"12\" titleId=\"2\"/>"));
		assertTrue(xml.contains("<title externalId=") && xml.contains(" id=\"2\""));

		// Every validation failure shares this prefix, followed by its specific cause.
		String failed = "Failed to export the title list because of validation errors. Error: ";
		assertEquals(failed + "Title list 99 does not exist",
				call("01CM93", "titleListId", 99, "dirPath", folder.getPath()).getValue("error-message"));
		assertEquals(failed + "The folder /no/such/folder does not exist",
				call("01CM93", "titleListId", 2, "dirPath", "/no/such/folder").getValue("error-message"));
		assertEquals("Parameter dirPath is not found or does not have value",
				call("01CM93", "titleListId", 2).getValue("error-message"));
	}
}
