/*
 * Asks the ingest service for the unmapped content path of one content file of a provider and
 * returns it in an acknowledgement under unmappedContentPath. Both inputs are required and
 * trimmed, and a null result fails the request with a MessageRuntimeException.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

/**
 * Message handler that generates the unmapped content path for a content file
 * of a provider.
 */
public class GetUnmappedContentPathMessageDispatcher extends TitleIngestMessageDispatcher
{
    private static final String CONTENT_FILE_PATH = "contentFilePath";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception
    {

        Util.validateRequired(message, CONTENT_FILE_PATH, "providerId");

        String contentFilePath = Util.getStringValueTrimmed(message, CONTENT_FILE_PATH);
        String providerId = Util.getStringValueTrimmed(message, "providerId");

        // Unlike the other ingest handlers here, exceptions from this call are not caught and
        // reach the caller unwrapped.
        String unmappedContentPath = getIngestService().generateUnmappedContentPath(contentFilePath, providerId);

        if (unmappedContentPath == null)
        {
            throw new MessageRuntimeException("No content path was found for metadata: " + contentFilePath);
        }
        // The reply is built only after a path was found, and the incoming response object is
        // replaced.
        response = WorkflowMessageFactory.createAckMessage(message);
        response.putValue("unmappedContentPath", unmappedContentPath);

        return response;
    }
}
