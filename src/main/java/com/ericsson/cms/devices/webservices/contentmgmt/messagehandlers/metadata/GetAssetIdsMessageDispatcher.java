/*
 * Resolves up to eight asset types for one title in a single request and returns the first asset
 * id found for each indexed type. Every type is first checked against the file type. Only then is
 * the title fetched, once, and queried per slot.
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

import java.util.List;

public class GetAssetIdsMessageDispatcher extends AbstractMessageHandler {
	private final static String ASSET_TYPE_PREFIX = "assetType";
	private final static String ASSET_ID_PREFIX = "assetId";

	@Transactional
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage resp) throws Exception {
		String firstAssetTypeVariable = "assetType1";
		// Only titleId and the first asset type are required; slots 2 to 8 are optional.
		validateRequired(request, "titleId", firstAssetTypeVariable);

		// Validation runs across all eight slots before any lookup, so a file type in any slot
		// fails the whole request with no partial response.
		for (int i = 1; i <= 8; i++) {
			String assetTypeVariable = ContentMessageHelper.getIndexedParameterName(ASSET_TYPE_PREFIX, i);
			String assetType = Util.getStringValueTrimmed(request, assetTypeVariable);

			String fileAssetType = Item.ItemType.FILE.name();
			if (fileAssetType.equals(assetType)) {
				throw new MessageRuntimeException(String.format("%s asset type is not supported for %s", fileAssetType, assetTypeVariable));
			}
		}
		
		long titleId = Util.getLongValue(request, "titleId");
		Title title = HandlerUtil.getTitle(titleId);

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);

		// Each slot i reads the i-th assetType and writes the i-th assetId; for example, a missing
		// assetType4 still writes an empty assetId4.
		for (int i = 1; i <= 8; i++) {
			String assetTypeVariable = ContentMessageHelper.getIndexedParameterName(ASSET_TYPE_PREFIX, i);
			String assetIdVariable = ContentMessageHelper.getIndexedParameterName(ASSET_ID_PREFIX, i);
			String assetType = Util.getStringValueTrimmed(request, assetTypeVariable);
			String assetIdValue = "";
			if (assetType != null) {
				List<Asset> assets = title.getAssets(assetType);

				// As in the single-type lookup, only the first matching asset counts, and a type
				// with no assets yields an empty id.
				assetIdValue = (assets.isEmpty() ? "" : Long.toString(assets.get(0).getId()));
			}

			response.putValue(assetIdVariable, assetIdValue);
		}

		return response;
	}
}
