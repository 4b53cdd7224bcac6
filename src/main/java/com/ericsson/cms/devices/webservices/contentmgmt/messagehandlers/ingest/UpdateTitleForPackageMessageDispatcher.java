/*
 * Updates an existing title from a package, which is a metadata file plus a folder of assets.
 * titleId is required on top of the base checks. performIngest, marked Transactional, passes
 * metadataPath, assetFolderPath, titleId and the action source to the ingest service and turns a
 * TitleIngestException into a MessageRuntimeException.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestException;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.tandbergtv.workflow.message.WorkflowMessage;

public class UpdateTitleForPackageMessageDispatcher extends AbstractPackageIngestMessageDispatcher {

	public UpdateTitleForPackageMessageDispatcher() {
		// Inherited base-class flags: writeTitleId is off and writePlannerId is on, the same as in
		// the metadata update dispatcher.
		writeTitleId = false;
		writePlannerId = true;
	}

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {
		super.validateRequiredParameters(request);

		// The update targets an existing title, so its id must be present along with the base
		// parameters.
		Util.validateRequired(request, new String[] { "titleId" });
	}

	/**
	 * Of the dispatchers here, only this one carries the Transactional annotation on
	 * performIngest.
	 */
	@Override
	@Transactional
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		String metadataPath = Util.getStringValueTrimmed(request, "metadataPath");
		String assetFolderPath = Util.getStringValueTrimmed(request, "assetFolderPath");
		long titleId = Util.getLongValue(request, "titleId");

		TitleIngestResult result = null;
		try {
			result = getIngestService().updateTitleForPackage(metadataPath, assetFolderPath, titleId, HandlerUtil.getActionSource(request));
		} catch (TitleIngestException e) {
			// The text names the folder, the metadata file and the title, so either input of the
			// package can be traced.
			String msg = "Failed to update title[" + titleId + "] for package folder: " + assetFolderPath + " with metadata file: " + metadataPath + ", error: "
					+ e.getLocalizedMessage();
			throw new MessageRuntimeException(msg, e);
		}

		return result;
	}
}
