/*
 * Answers a workflow request with the ids of all assets of a requested type under a title. The ids
 * are joined into one value by the content message helper's CSV conversion.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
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

import java.util.ArrayList;
import java.util.List;

public class GetAssetIdListByAssetTypeMessageDispatcher extends AbstractMessageHandler {
	private final static String ASSET_TYPE = "assetType";
	private final static String ASSET_ID_LIST = "assetIdList";

	@Transactional
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage resp) throws Exception {
		// titleId and assetType are required, and the file type is refused before the title is
		// loaded.
		validateRequired(request, "titleId", ASSET_TYPE);

		long titleId = Util.getLongValue(request, "titleId");
		String assetType = Util.getStringValueTrimmed(request, ASSET_TYPE);

		String fileAssetType = Item.ItemType.FILE.name();
		if (fileAssetType.equals(assetType)) {
			throw new MessageRuntimeException(String.format("%s asset type is not supported.", fileAssetType));
		}
		Title title = HandlerUtil.getTitle(titleId);
		List<Asset> assets = title.getAssets(assetType);
		
		// Ids keep the order in which the title returns its assets; a title with no such assets
		// passes an empty list to the CSV helper.
		List<Long> assetIds = new ArrayList<>();
		for (Asset asset : assets) {
			assetIds.add(asset.getId());
		}

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		// The whole id list travels as one assetIdList string in the acknowledgement.
		response.putValue(ASSET_ID_LIST, ContentMessageHelper.getCSVString(assetIds));

		return response;
	}
}
