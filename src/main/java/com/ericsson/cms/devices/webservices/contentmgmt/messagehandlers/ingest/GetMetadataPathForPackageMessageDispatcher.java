/*
 * Finds the metadata path for a package folder through the ingest service and returns it in an
 * acknowledgement under the key metadataPath. The folder path is required and trimmed before use.
 * Either a service failure or a null result ends the request with a MessageRuntimeException
 * instead of a reply.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestException;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

/**
 * Message handler that retrieves the metadata path for the specified
 * package.
 */
public class GetMetadataPathForPackageMessageDispatcher extends TitleIngestMessageDispatcher
{
    /**
     * The package folder path to check for metadata.
     */
    private static final String PACKAGE_FOLDER_PATH = "packageFolderPath";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
    {
        Util.validateRequired(message, PACKAGE_FOLDER_PATH);

        String packageFolderPath = Util.getStringValueTrimmed(message, PACKAGE_FOLDER_PATH);
        String metadataPath = null;
        try
        {
            // The ingest service comes from the base class. Its TitleIngestException is wrapped so
            // that the error names the folder that was checked.
            metadataPath = getIngestService().getMetadataPathForPackage(packageFolderPath);
        }
        catch(TitleIngestException ex)
        {
            String msg = "Error determining metadata path for package folder path: " + packageFolderPath;
            throw new MessageRuntimeException(msg, ex);
        }

        if (metadataPath == null)
        {
            throw new MessageRuntimeException("No metadata path was found.");
        }

        // The response passed in is discarded, and a fresh acknowledgement is built from the
        // request.
        response = WorkflowMessageFactory.createAckMessage(message);
        response.putValue("metadataPath", metadataPath);

        return response;
    }

}
