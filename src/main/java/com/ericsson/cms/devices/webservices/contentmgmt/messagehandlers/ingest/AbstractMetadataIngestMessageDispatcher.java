package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ingest.FileMapResult;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.tandbergtv.workflow.message.WorkflowMessage;

/**
 * Base for ingests from a metadata file. Requires metadataPath and adds the asset and file ids
 * of the metadata file to the response.
 */
public abstract class AbstractMetadataIngestMessageDispatcher extends AbstractIngestMessageDispatcher
{
    @Override
    protected void validateRequiredParameters(WorkflowMessage request)
    {
        Util.validateRequired(request, new String[]{"metadataPath"});
    }

    @Override
    protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage request, TitleIngestResult ingestResult)
    {
        super.updateResponseParameters(response, request, ingestResult);

        FileMapResult mapping = getMetadataFileMapping(ingestResult);
        if (mapping != null) {
            response.putValue(METADATA_ASSET_ID, getParentAssetId(mapping));
            response.putValue(METADATA_FILE_ID, getFileAssetId(mapping));
        }
    }
}
