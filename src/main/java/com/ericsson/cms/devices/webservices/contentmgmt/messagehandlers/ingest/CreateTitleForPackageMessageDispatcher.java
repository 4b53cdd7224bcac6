/*
 * Creates a title from a package, meaning a metadata file together with an asset folder. Like the
 * metadata-only variant, it writes the title id and no planner id, and it requires providerId on
 * top of the parent's checks. performIngest passes the trimmed metadata path, asset folder path,
 * provider id, content class name and the request's action source to createTitleForPackage. An
 * ingest failure is rethrown as a MessageRuntimeException.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestException;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.tandbergtv.workflow.message.WorkflowMessage;

public class CreateTitleForPackageMessageDispatcher extends AbstractPackageIngestMessageDispatcher
{
	public CreateTitleForPackageMessageDispatcher()
	{
		writeTitleId = true;
		writePlannerId = false;
	}
	
	@Override
	protected void validateRequiredParameters(WorkflowMessage request)
	{
		// Parent validation runs before the providerId check.
		super.validateRequiredParameters(request);
		Util.validateRequired(request, new String[]{"providerId"});
	}
	
    @Override
    protected TitleIngestResult performIngest(WorkflowMessage request)
    {
        String metadataPath = Util.getStringValueTrimmed(request, "metadataPath");
        String assetFolderPath = Util.getStringValueTrimmed(request, "assetFolderPath");
        String providerId = Util.getStringValueTrimmed(request, "providerId");
        String contentClassName = Util.getStringValueTrimmed(request, CONTENT_CLASS_NAME);

        TitleIngestResult ingestResult = null;
        
        try {        	
        	// Create title for package
            ingestResult = getIngestService().createTitleForPackage(metadataPath, assetFolderPath, 
            														providerId, contentClassName, 
            														HandlerUtil.getActionSource(request));

        } catch (TitleIngestException ex) {
            // The message names both the folder and the metadata file, since either input can be
            // the cause of the failure.
            String msg = "Failed to create title for package folder: " + assetFolderPath + 
            			 " with metadata file: " + metadataPath +
				 		 ", error: " + ex.getLocalizedMessage();
            throw new MessageRuntimeException(msg, ex);
        }

        return ingestResult;
    }
}
