/*
 * Exports a title list into a directory. The request must carry the title list id and a directory
 * path. The asset list manager writes the export and returns a file path, which goes back to the
 * caller in the acknowledgement under filePath.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.tandbergtv.cms.contentmgmt.titlelist.service.AssetListExporterException;
import com.tandbergtv.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

public class ExportTitleListMessageDispatcher extends TitleListMessageDispatcher {

	private static final String TITLELIST_ID = "titleListId";
	private static final String DIR_PATH = "dirPath";
	private static final String FILE_PATH = "filePath";

	@Transactional
	@Override
	protected WorkflowMessage performOperation(final WorkflowMessage request, final WorkflowMessage resp) throws Exception {
		// Both keys are checked before parsing, so a missing id or path fails here and not during
		// the export.
		Util.validateRequired(request, new String[]{TITLELIST_ID, DIR_PATH});

		long titleListId = Util.getLongValue(request, TITLELIST_ID);
		String dirPath = Util.getStringValueTrimmed(request, DIR_PATH);

		IAssetListManager assetListManager = getAssetListManagerService();
		// The empty default is returned only if export itself returns it, because a failure leaves
		// by the throw below.
		String filePath = "";
		try {
			filePath = assetListManager.export(titleListId, dirPath);
		} catch (AssetListExporterException e) {
			String msg = "Failed to export the title list because of validation errors. Error: " + e.getMessage();
			throw new RuntimeException(msg, e);
		}

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(FILE_PATH, filePath);
		return response;
	}

}
