/*
 * Updates an existing title from a metadata file. titleId is added to the base class's required
 * parameters. performIngest passes metadataPath, titleId and the action source to the ingest
 * service and rethrows any TitleIngestException as a MessageRuntimeException.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestException;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.tandbergtv.workflow.message.WorkflowMessage;

public class UpdateTitleForMetadataMessageDispatcher extends AbstractMetadataIngestMessageDispatcher {

	public UpdateTitleForMetadataMessageDispatcher() {
		// These are inherited flags read by the base class: this dispatcher turns writeTitleId off
		// and writePlannerId on.
		writeTitleId = false;
		writePlannerId = true;
	}

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		super.validateRequiredParameters(request);

		// Adds titleId to whatever the base class already requires.
		Util.validateRequired(request, new String[] { "titleId" });
	}

	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		long titleId = Util.getLongValue(request, "titleId");
		String metadataPath = Util.getStringValueTrimmed(request, "metadataPath");

		TitleIngestResult result = null;
		try {
			result = getIngestService().updateTitleForMetadata(metadataPath, titleId, HandlerUtil.getActionSource(request));
		} catch (TitleIngestException e) {
			// The title id and metadata path go into the text, and the service exception is kept
			// as the cause.
			String msg = "Failed to update title[" + titleId + "] for metadata: " + metadataPath + ", error: " + e.getLocalizedMessage();
			throw new MessageRuntimeException(msg, e);
		}

		return result;
	}
}
