/*
 * Acknowledges the incoming message and looks up the metadata enhancement request keyed by the
 * message's workorder request key. Only when the manager reports that this request needs conflict
 * resolution does it add a URL, built from the request's title ID, to the ack. Any exception is
 * rethrown as a RuntimeException carrying the original as its cause.
 */
package com.ericsson.cms.devices.webservices.metadataenhancement.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.me.service.dto.Request;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 * Message handler that returns the conflict resolution URL for a workorder
 * request, if conflict resolution is required.
 * 
 */
public class MetadataEnhancementConflictResolutionUrlMessageHandler extends AbstractMessageHandler {
	protected static final String CONFLICT_RESOLUTION_URL = "conflictResolutionUrl";
	private static final Logger logger = new TitleWoContextLogger(
			Logger.getLogger(MetadataEnhancementConflictResolutionUrlMessageHandler.class));

	public MetadataEnhancementConflictResolutionUrlMessageHandler() {
		setLogger(logger);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage resp) throws Exception {
		IMEManager service = HandlerUtil.getMEManager();
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);

		try {

			String workorderRequestKey = HandlerUtil.getWorkorderRequestKey(message);
			// The request is fetched before the check but used only when conflict resolution is
			// required. A null request or title at that point throws, and the catch below wraps
			// it.
			Request meRequest = service.getRequest(workorderRequestKey);

			// Check if the search resulted in conflicting/different metadata
			boolean conflictResolutionRequired = service.requiresConflictResolution(workorderRequestKey);

			if (conflictResolutionRequired) {
				response.putValue(CONFLICT_RESOLUTION_URL,
						HandlerUtil.getConflictResolutionUrl(meRequest.getTitle().getId().toString()));
			}
			return response;
		} catch (Exception e) {
			final String msg = "   : " + e.getMessage();
			// Keeps the original exception as the cause, so the full stack trace survives the
			// rewrap.
			throw new RuntimeException(msg, e);
		}
	}

}
