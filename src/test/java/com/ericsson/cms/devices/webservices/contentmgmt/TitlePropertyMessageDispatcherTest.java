/*
 * Exercises the content-management service's title-property, status, progress and distribution
 * operations against titles created per test. Each test makes its own title with a distinct
 * external id, so property state does not leak between tests. Values are written through the set
 * operations and read back through the single-property helper or the numbered multi-property
 * request. Compare-and-set, rollback of a failing batch, trimming and clearing of values, and a
 * master title's distribution through its site title are each checked by call sequences whose
 * order matters.
 */
package com.ericsson.cms.devices.webservices.contentmgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ericsson.cms.devices.webservices.WebServiceTestSupport;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.util.Arrays;

import org.junit.Test;

public class TitlePropertyMessageDispatcherTest extends WebServiceTestSupport {

	private static final String SERVICE = "ContentMgmtWebService";

	private static WorkflowMessage call(String uid, Object... nameValues) throws Exception {
		return send(SERVICE, request(uid, nameValues));
	}

	private static long title(String externalId) throws Exception {
		return createTitle("Movie", titleXml(externalId, "Properties"));
	}

	/**
	 * Reads one property. A missing property reads as an empty string, as the assertions on unset
	 * names show.
	 */
	private static String property(long titleId, String name) throws Exception {
		return call("01CM81", "titleId", titleId, "propertyName", name).getValue("propertyValue");
	}

	@Test
	public void setThenGetProperties() throws Exception {
		long titleId = title("prop-many");
		WorkflowMessage reply = call("01CM82", "titleId", titleId, "propertyNames", Arrays.asList("a", "b", "c"),
				"propertyValues", Arrays.asList("1", "2", "3"));
		assertEquals(MessageType.ack, reply.getType());
		// Setting "c" to the string "null" clears it, which is why propertyValue3 reads "" below.
		call("01CM82", "titleId", titleId, "propertyNames", Arrays.asList("c"), "propertyValues", Arrays.asList("null"));

		// Slot 4 is skipped on purpose: the reply still fills propertyValue4 with "", and it gives
		// "" for the unknown name in slot 5.
		reply = call("01CM80", "titleId", titleId, "propertyName1", "a", "propertyName2", "b", "propertyName3", "c",
				"propertyName5", "none");
		assertEquals("1", reply.getValue("propertyValue1"));
		assertEquals("2", reply.getValue("propertyValue2"));
		assertEquals("", reply.getValue("propertyValue3"));
		assertEquals("", reply.getValue("propertyValue4"));
		assertEquals("", reply.getValue("propertyValue5"));

		assertEquals("The size of propertyNames does not match the size of propertyValues",
				call("01CM82", "titleId", titleId, "propertyNames", Arrays.asList("a", "b"), "propertyValues",
						Arrays.asList("1")).getValue("error-message"));
		assertEquals("Parameter propertyValues is required",
				call("01CM82", "titleId", titleId, "propertyNames", Arrays.asList("a")).getValue("error-message"));
		assertEquals("Parameter propertyName1 is not found or does not have value",
				call("01CM80", "titleId", titleId).getValue("error-message"));
	}

	@Test
	public void failingSetTitlePropertiesRollsBack() throws Exception {
		long titleId = title("prop-rollback");
		call("01CM82", "titleId", titleId, "propertyNames", Arrays.asList("a"), "propertyValues", Arrays.asList("1"));
		// The blank third name makes the whole batch fail. The checks below show that "a" did not
		// change to 2 and "b" was not written, so the batch applies all or nothing.
		WorkflowMessage reply = call("01CM82", "titleId", titleId, "propertyNames", Arrays.asList("a", "b", " "),
				"propertyValues", Arrays.asList("2", "2", "2"));
		assertEquals("A property of title " + titleId + " needs a name", reply.getValue("error-message"));
		assertEquals("1", property(titleId, "a"));
		assertEquals("", property(titleId, "b"));
	}

	@Test
	public void getTitleProperty() throws Exception {
		long titleId = title("prop-one");
		call("01CM83", "titleId", titleId, "propertyName", "lock", "propertyValue", "wo-1");
		assertEquals("wo-1", property(titleId, "lock"));
		assertEquals("", property(titleId, "other"));
		assertEquals("Parameter propertyName is not found or does not have value",
				call("01CM81", "titleId", titleId).getValue("error-message"));
	}

	@Test
	public void setTitlePropertyWithoutValueClearsIt() throws Exception {
		long titleId = title("prop-set");
		// The value " x " is stored trimmed, so reading it back returns "x".
		assertEquals(MessageType.ack, call("01CM83", "titleId", titleId, "propertyName", "p", "propertyValue", " x ").getType());
		assertEquals("x", property(titleId, "p"));
		// Sending no propertyValue clears the property.
		call("01CM83", "titleId", titleId, "propertyName", "p");
		assertEquals("", property(titleId, "p"));
		assertEquals("The title[999999] does not exist.",
				call("01CM83", "titleId", 999999, "propertyName", "p", "propertyValue", "x").getValue("error-message"));
	}

	@Test
	public void compareAndSetOnlySetsTheExpectedValue() throws Exception {
		long titleId = title("prop-cas");
		assertEquals(MessageType.ack, call("01CM84", "titleId", titleId, "propertyName", "lock", "propertyValue", "wo-1").getType());
		// The stored value wo-1 differs from the expected wo-2, so the call is refused with a nack
		// and the value stays wo-1.
		WorkflowMessage reply = call("01CM84", "titleId", titleId, "propertyName", "lock", "propertyExpectedValue", "wo-2",
				"propertyValue", "wo-3");
		assertEquals(MessageType.nack, reply.getType());
		assertEquals("Property lock of title " + titleId + " is wo-1, not the expected wo-2", reply.getValue("error-message"));
		assertEquals("wo-1", property(titleId, "lock"));
		// Omitting the expected value while the property holds wo-1 is refused as well.
		assertEquals(MessageType.nack, call("01CM84", "titleId", titleId, "propertyName", "lock", "propertyValue", "wo-3").getType());

		// A matching expected value with no new value clears the lock, as the empty read right
		// after shows.
		call("01CM84", "titleId", titleId, "propertyName", "lock", "propertyExpectedValue", "wo-1");
		assertEquals("", property(titleId, "lock"));
		assertEquals("Parameter propertyName is not found or does not have value",
				call("01CM84", "titleId", titleId).getValue("error-message"));
	}

	@Test
	public void getTitleStatus() throws Exception {
		assertEquals("ACTIVE", call("01CM85", "titleId", title("prop-status")).getValue("status"));
		assertEquals("Parameter titleId is not found or does not have value", call("01CM85").getValue("error-message"));
	}

	@Test
	public void getTitleDistributionStatus() throws Exception {
		WorkflowMessage reply = call("01CM86", "titleId", title("prop-dist"));
		assertEquals(MessageType.ack, reply.getType());
		// A freshly created title acks but carries no distributionStatus value at all, not even an
		// empty string.
		assertNull(reply.getValue("distributionStatus"));
		assertEquals("The titleId [999999] does not exist.", call("01CM86", "titleId", 999999).getValue("error-message"));
		// The message for a negative id ends with a trailing space, which the expected string must
		// keep.
		assertEquals("Parameter titleId must be positive numeric values. ",
				call("01CM86", "titleId", -4).getValue("error-message"));
	}

	@Test
	public void titleInfoShowsTheLatestProgress() throws Exception {
		long titleId = title("prop-info");
		WorkflowMessage reply = call("01CM87", "titleId", titleId);
		assertEquals("ACTIVE", reply.getValue("status"));
		assertEquals("Movie", reply.getValue("contentClassName"));
		// Dates come as year-month-day, a space, then hours, minutes and seconds, e.g. "2025-06-01
		// 13:05:09".
		assertTrue(reply.getValue("ingestDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("", reply.getValue("processingStatus"));
		assertEquals("", reply.getValue("retirementDate"));
		assertEquals("false", reply.getValue("isSiteTitle"));

		// The success value "TRUE" in capitals is accepted, while "yes" is rejected further down.
		// After this call, the reported status becomes the title's processingStatus.
		reply = call("01CM88", "titleId", titleId, "status", "Transcoding", "success", "TRUE", "scheduleId", 0);
		assertEquals(MessageType.ack, reply.getType());
		assertEquals("Transcoding", call("01CM87", "titleId", titleId).getValue("processingStatus"));
		assertEquals("The titleId [999999] does not exist.", call("01CM87", "titleId", 999999).getValue("error-message"));
	}


	@Test
	public void titleInfoFollowsTheDistributionAndRetirement() throws Exception {
		long master = title("prop-distribution");
		assertEquals(MessageType.ack, send("SiteMgmtWebService", request("01SM03", "TitleID", master)).getType());
		// The reply lists site title ids separated by ", ". The first entry is used as the site
		// title for the rest of the test.
		String siteTitle = send("SiteMgmtWebService", request("01SM07", "TitleID", master)).getValue("SiteTitleIDs")
				.split(", ")[0];
		// After the 01SM03 request the master reports TARGETED. Once 01SM05 is sent for the site
		// title, both the site title and the master report IN_PROGRESS.
		assertEquals("TARGETED", call("01CM86", "titleId", master).getValue("distributionStatus"));
		send("SiteMgmtWebService", request("01SM05", "SiteTitleID", siteTitle));
		assertEquals("IN_PROGRESS", call("01CM87", "titleId", siteTitle).getValue("distributionStatus"));
		assertEquals("IN_PROGRESS", call("01CM86", "titleId", master).getValue("distributionStatus"));

		send("SiteMgmtWebService", request("01SM21", "TitleID", siteTitle));
		WorkflowMessage reply = call("01CM87", "titleId", siteTitle);
		assertEquals("DISTRIBUTED", reply.getValue("distributionStatus"));
		assertTrue(reply.getValue("distributionDate").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Once the site title reports DISTRIBUTED, the master reports the same distributionDate as
		// its site title.
		assertEquals(reply.getValue("distributionDate"), call("01CM87", "titleId", master).getValue("distributionDate"));
		assertEquals(MessageType.ack, call("01CM30", "titleId", master).getType());
		reply = call("01CM87", "titleId", master);
		// After 01CM30 succeeds on the master, its retirementDate equals its lastModifiedTime.
		assertEquals(reply.getValue("lastModifiedTime"), reply.getValue("retirementDate"));
	}

	@Test
	public void addTitleProgressChecksItsInput() throws Exception {
		long titleId = title("prop-progress");
		assertEquals("Parameter success does not have valid values. Expected true or false.",
				call("01CM88", "titleId", titleId, "status", "Done", "success", "yes").getValue("error-message"));
		assertEquals("The title[999999] does not exist.",
				call("01CM88", "titleId", 999999, "status", "Done", "success", "false").getValue("error-message"));
		assertEquals("Parameter status is not found or does not have value",
				call("01CM88", "titleId", titleId, "success", "false").getValue("error-message"));
	}
}
