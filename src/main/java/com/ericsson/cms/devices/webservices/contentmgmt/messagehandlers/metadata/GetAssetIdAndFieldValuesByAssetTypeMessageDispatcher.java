/*
 * Answers a workflow request with the id of the first asset of a given type under a title, plus up
 * to ten metadata field values read from that asset. Field names arrive as indexed request
 * parameters and are translated through the metadata service. Each resulting value is written
 * under the value parameter with the same index.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.metadata;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Item;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.List;

public class GetAssetIdAndFieldValuesByAssetTypeMessageDispatcher extends AbstractMessageHandler {
	private final static String ASSET_TYPE = "assetType";
	private final static String ASSET_ID = "assetId";

	@SuppressWarnings("unchecked")
    @Override
	protected WorkflowMessage performOperation(WorkflowMessage request,
			WorkflowMessage resp) throws Exception {
		// Both titleId and assetType must be present, and the file asset type is refused before
		// the title is loaded.
		Util.validateRequired(request, new String[] { "titleId", ASSET_TYPE });

		long titleId = Util.getLongValue(request, "titleId");
		String assetType = Util.getStringValueTrimmed(request, ASSET_TYPE);

		String fileAssetType = Item.ItemType.FILE.name();
		if (fileAssetType.equals(assetType)) {
			throw new MessageRuntimeException(String.format("%s asset type is not supported.", fileAssetType));
		}
		Title title = HandlerUtil.getTitle(titleId);
		List<Asset> assets = title.getAssets(assetType);
		// Only the first asset in the title's list is used; with none, assetId is sent as an empty
		// string.
		String assetId = (assets.isEmpty() ? "" : Long.toString(assets.get(0).getId()));

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(ASSET_ID, assetId);

        // Field values are looked up only when an asset was found; otherwise the response carries
        // assetId alone and no value entries.
        if (assetId != "") {
            Asset asset =   assets.get(0);
            // Slots 1 to 10 pair a field parameter with a value parameter of the same index, so
            // slot 3 reads the third field name and writes the third value.
            for(int i = 1; i <= 10;i++) {
                String fieldName = ContentMessageHelper.getIndexedParameterName("field", i);
                String fieldValueName = ContentMessageHelper.getIndexedParameterName("value", i);

                String field = Util.getStringValueTrimmed(request, fieldName);
                // An absent field, or one the metadata service cannot translate, still writes an
                // empty value for its slot, so every slot's value key is set.
                String fieldValue = "";
                if(field != null) {
                    field = HandlerUtil.getMetadataService().translateXPath(field);
                    if(field != null) {
                        fieldValue = AssetUtils.getFieldValue(asset, field);
                    }
                }
                response.putValue(fieldValueName, fieldValue);
            }
        }        
		
		return response;
	}
}
