/*
 * Resolves the title mapping for a metadata file. Only metadataPath is required; its trimmed value
 * goes to the ingest service's getMappingForMetadata. Any TitleIngestException is rethrown as a
 * MessageRuntimeException that names the file and keeps the cause.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ingest.ContentMapping;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestException;
import com.tandbergtv.workflow.message.WorkflowMessage;

public class GetMappingForMetadataMessageDispatcher extends AbstractGetMappingMessageDispatcher
{
    @Override
    protected void validateRequiredParameters(WorkflowMessage request)
    {
        Util.validateRequired(request, new String[]{"metadataPath"});
    }

    @Override
    protected ContentMapping getMapping(WorkflowMessage request)
    {
    	ContentMapping contentMapping = null;

        // The path is trimmed before the lookup, so surrounding whitespace in the request does not
        // affect the match.
        String metadataPath = Util.getStringValueTrimmed(request, "metadataPath");       
        try {
        	contentMapping = getIngestService().getMappingForMetadata(metadataPath);
        } catch (TitleIngestException ex) {
            String msg = "Failed to get the title mapping for metadata file: " + metadataPath + 
                    		"], error: " + ex.getLocalizedMessage();
            throw new MessageRuntimeException(msg, ex);
        }
        
        return contentMapping;
    }
}
