/*
 * Starts a metadata enhancement search for a title. It collects subscription profile IDs from the
 * message, requires a titleId, and calls searchEnhancement with the profiles, the parsed title ID
 * and the workorder request key. The ack gains a conflictResolutionUrl built from the title ID
 * only when the search reports a conflict.
 */
package com.ericsson.cms.devices.webservices.metadataenhancement.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.me.service.IMEManager;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * Message Handler for Metadata enhancement Create operation.
 * 
 */
public class MetadataEnhancementCreateMessageHandler extends AbstractMessageHandler {

	protected static final String SUBSCRIPTION_PROFILE_IDS = "subscriptionProfileIds";
	protected static final String CONFLICT_RESOLUTION_URL = "conflictResolutionUrl";

	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(MetadataEnhancementCreateMessageHandler.class));

	public MetadataEnhancementCreateMessageHandler() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage resp) throws Exception {
		// Created outside the try so the search still runs, with an empty or partial collection,
		// when the profile list is missing or malformed.
		Collection<Long> subscriptionProfileIds = new ArrayList<Long>();

		try {
			@SuppressWarnings("unchecked")
			List<String> profileIdValues = (List<String>) getMessageParameter(message, SUBSCRIPTION_PROFILE_IDS);
			// Parsing stops at the first bad entry and the error is only logged. For example,
			// ["12", "x", "7"] yields just 12, and a null list throws on iteration and yields
			// none.
			for (String subscriptionProfileId : profileIdValues) {
				subscriptionProfileIds.add(Long.parseLong(subscriptionProfileId));
			}
		} catch (Exception e) {
			logger.error(e);
		}
		try {
			validateRequired(message, "titleId");
		} catch (Exception e) {
			logger.error("Title Id is null", e);
			// The new exception drops the cause, so only the log line above records it.
			throw new RuntimeException("Title ID is required field.");
		}

		IMEManager service = HandlerUtil.getMEManager();

		String titleId = (String) getMessageParameter(message, "titleId");
		String workorderRequestKey = HandlerUtil.getWorkorderRequestKey(message);
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);

		try {
			logger.info("Searching enhanced metadata for title id \'" + titleId + "\' and workorder request key \'"
					+ workorderRequestKey + "\'");
			// Invoke the internal metadata enhancement service
			boolean conflictResolutionRequired = service.searchEnhancement(subscriptionProfileIds,
					Long.parseLong(titleId), workorderRequestKey);
			// A non-numeric titleId makes Long.parseLong throw, and the catch below rewraps it
			// like any search failure.
			if (conflictResolutionRequired) {
				response.putValue(CONFLICT_RESOLUTION_URL, HandlerUtil.getConflictResolutionUrl(titleId));
			}
			return response;
		} catch (Exception e) {
			final String msg = "   : " + e.getMessage();
			throw new RuntimeException(msg, e);
		}
	}
}
