package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ingest.FileMapResult;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.tandbergtv.workflow.message.WorkflowMessage;

/**
 * Base for ingests of one content file into a title. Requires assetPath and titleId, and adds the
 * asset, its type and the file that the content was registered to.
 */
public abstract class AbstractContentIngestMessageDispatcher extends AbstractIngestMessageDispatcher
{
    @Override
    protected void validateRequiredParameters(WorkflowMessage request)
    {
        Util.validateRequired(request, new String[]{"assetPath", "titleId"});
    }

    @Override
    protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, TitleIngestResult ingestResult)
    {
        super.updateResponseParameters(response, request, ingestResult);

        for (FileMapResult mapping : getMappedContentFileMappings(ingestResult)) {
            response.putValue(CONTENT_ASSET_ID, getParentAssetId(mapping));
            response.putValue(CONTENT_ASSET_TYPE, getParentAssetType(mapping));
            response.putValue(CONTENT_FILE_ID, getFileAssetId(mapping));
        }
    }
}
