/*
 * Lists the content assets of a title. It requires a titleId, asks the ingest service for that
 * title's assets and replies with an ack holding the asset ids as a CSV string and their count. It
 * bypasses the base class's ingest flow and builds its response directly.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestException;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

public class GetContentAssetsForTitleMessageDispatcher extends TitleIngestMessageDispatcher
{
    private static final String CONTENT_ASSET_COUNT = "contentAssetCount";
    private static final String CONTENT_ASSET_ID_LIST = "contentAssetIdList";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage resp) throws Exception
    {
        // Validate input parameters
        Util.validateRequired(request, new String[]{"titleId"});
        // The titleId is checked as required before it is parsed as a long.
        Long titleId = Util.getLongValue(request, "titleId");
        
        // Get assets for the title
        List<Asset> assetList = null;
        
        try {
            // A service failure is rethrown as a MessageRuntimeException that names the title id
            // and keeps the cause.
            assetList = getIngestService().getContentAssets(titleId);
        } catch (TitleIngestException e) {
            String msg = "Failed to get the content assets for title[" + titleId + 
            			"], error: " + e.getLocalizedMessage();
            throw new MessageRuntimeException(msg, e);
        }
        
        // Create a list of asset ids
        List<Long> assetIds = new ArrayList<>();
        // The ids keep the order of the returned asset list. The CSV and the count are both
        // derived from this one list, so they always agree.
        for(Asset asset: assetList) {
            long assetId = asset.getId();
            assetIds.add(assetId);
        }
        
        // Create output message
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
        response.putValue(CONTENT_ASSET_ID_LIST, ContentMessageHelper.getCSVString(assetIds));
        response.putValue(CONTENT_ASSET_COUNT, ContentMessageHelper.getCount(assetIds));
        return response;
    }
}
