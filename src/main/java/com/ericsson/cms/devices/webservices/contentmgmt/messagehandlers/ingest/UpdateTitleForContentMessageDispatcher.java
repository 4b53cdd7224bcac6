/*
 * Updates an existing title from a single content file. performIngest reads assetPath and titleId
 * and passes them with the action source to the three-argument updateTitleForContent, which takes
 * no assetId and no registerPathOnly flag. It declares no required parameters beyond those of the
 * base class.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestException;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.tandbergtv.workflow.message.WorkflowMessage;

public class UpdateTitleForContentMessageDispatcher extends AbstractContentIngestMessageDispatcher {

	public UpdateTitleForContentMessageDispatcher() {
	}

	@Override
	protected TitleIngestResult performIngest(WorkflowMessage request) {
		String assetPath = Util.getStringValueTrimmed(request, "assetPath");
		long titleId = Util.getLongValue(request, "titleId");

		TitleIngestResult result = null;
		try {
			result = getIngestService().updateTitleForContent(assetPath, titleId,
					HandlerUtil.getActionSource(request));
		} catch (TitleIngestException e) {
			// A TitleIngestException is rethrown unchecked; its localized text is copied into the
			// message and the original is kept as the cause.
			String msg = "Failed to update title[" + titleId + "] for content file: " + assetPath + ", error: "
					+ e.getLocalizedMessage();
			throw new MessageRuntimeException(msg, e);
		}

		return result;
	}
}
