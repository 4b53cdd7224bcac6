/*
 * Creates a title from a single metadata file. The constructor asks the base flow to write the new
 * title id but not a planner id. Validation adds providerId to the parent's required parameters.
 * performIngest reads the trimmed metadata path, provider id and content class name, then hands
 * them with the request's action source to the ingest service. A TitleIngestException becomes a
 * MessageRuntimeException whose text names the metadata path.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestException;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.tandbergtv.workflow.message.WorkflowMessage;

public class CreateTitleForMetadataMessageDispatcher extends AbstractMetadataIngestMessageDispatcher
{
    public CreateTitleForMetadataMessageDispatcher()
    {
    	writeTitleId = true;
    	writePlannerId = false;
    }
    
    @Override
    protected void validateRequiredParameters(WorkflowMessage request)
    {
        // The parent's checks run first, so its required parameters are reported before
        // providerId.
        super.validateRequiredParameters(request);
        Util.validateRequired(request, new String[]{"providerId"});
    }

    @Override
    protected TitleIngestResult performIngest(WorkflowMessage request)
    {
        String metadataPath = Util.getStringValueTrimmed(request, "metadataPath");
        String providerId = Util.getStringValueTrimmed(request, "providerId");
        String contentClassName = Util.getStringValueTrimmed(request, CONTENT_CLASS_NAME);

        TitleIngestResult ingestResult = null;
        
        try {
        	// Create title for metadata
            ingestResult = getIngestService().createTitleForMetadata(metadataPath, providerId, 
            														 contentClassName, 
            														 HandlerUtil.getActionSource(request));
        } catch (TitleIngestException ex) {
            String msg = "Failed to create title for metadata: " + metadataPath + 
            			 ", error: " + ex.getLocalizedMessage();
            // The original exception is kept as the cause, so its stack trace survives the
            // rethrow.
            throw new MessageRuntimeException(msg, ex);
        }
        
        return ingestResult;
    }
}
