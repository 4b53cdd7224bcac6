/*
 * Answers a workflow request with the id of the first asset of a requested type under a title, or
 * an empty id when the title has none.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Item;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.List;

public class GetAssetIdByAssetTypeMessageDispatcher extends AbstractMessageHandler {
	private final static String ASSET_TYPE = "assetType";
	private final static String ASSET_ID = "assetId";

	@Transactional
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage resp) throws Exception {
		// titleId and assetType are required; the file type is rejected below with a message
		// runtime exception before any title lookup.
		validateRequired(request, "titleId", ASSET_TYPE);

		long titleId = Util.getLongValue(request, "titleId");
		String assetType = Util.getStringValueTrimmed(request, ASSET_TYPE);

		String fileAssetType = Item.ItemType.FILE.name();
		if (fileAssetType.equals(assetType)) {
			throw new MessageRuntimeException(String.format("%s asset type is not supported.", fileAssetType));
		}
		Title title = HandlerUtil.getTitle(titleId);
		List<Asset> assets = title.getAssets(assetType);
		// Takes the first asset the title returns for the type; an empty list gives an empty
		// assetId rather than an error.
		String assetId = (assets.isEmpty() ? "" : Long.toString(assets.get(0).getId()));

		// The reply is an acknowledgement of the request and carries only the assetId value.
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(ASSET_ID, assetId);

		return response;
	}
}
