/*
 * Updates one existing asset of a title from a content file. validateRequiredParameters adds
 * assetId to the base class checks. performIngest reads assetPath, titleId, assetId and the
 * optional registerPathOnly flag from the workflow message and passes them, with the action
 * source, to the ingest service's five-argument updateTitleForContent.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestException;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.tandbergtv.workflow.message.WorkflowMessage;

import org.apache.commons.lang.BooleanUtils;
import org.apache.log4j.Logger;

public class UpdateTitleAssetForContentMessageDispatcher extends AbstractContentIngestMessageDispatcher {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(UpdateTitleAssetForContentMessageDispatcher.class));

	/**
	 * Name of the optional request parameter that turns on path-only registration for the asset.
	 */
	protected static final String REGISTER_PATH_ONLY = "registerPathOnly";

	@Override
	protected void validateRequiredParameters(WorkflowMessage request) {

		super.validateRequiredParameters(request);

		// Of the dispatchers here, only this one requires assetId.
		Util.validateRequired(request, new String[] { "assetId" });
	}

	public UpdateTitleAssetForContentMessageDispatcher() {
	}

	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {

		String assetPath = Util.getStringValueTrimmed(request, "assetPath");
		long titleId = Util.getLongValue(request, "titleId");
		long assetId = Util.getLongValue(request, "assetId");

		// BooleanUtils.toBoolean gives true only for "true", "on" or "yes" in any case, so "1", an
		// empty value or null all mean false.
		boolean registerPathOnly = BooleanUtils.toBoolean(Util.getStringValueTrimmed(request, REGISTER_PATH_ONLY));
		logger.debug(String.format("registerPathOnly : %s", registerPathOnly));

		TitleIngestResult result = null;
		try {
			result = getIngestService().updateTitleForContent(assetPath, titleId,
					assetId, HandlerUtil.getActionSource(request), registerPathOnly);
		} catch (TitleIngestException e) {
			// The message names the asset, the title, the file and the flag so a failure can be
			// traced, and the service exception stays attached as the cause.
			String msg = String.format("Failed to update asset[#%s] in title[#%s] for content file: %s, registerPathOnly: %s, error: %s", assetId, titleId, assetPath,
					Boolean.valueOf(registerPathOnly), e.getLocalizedMessage());
			throw new MessageRuntimeException(msg, e);
		}

		return result;
	}
}
