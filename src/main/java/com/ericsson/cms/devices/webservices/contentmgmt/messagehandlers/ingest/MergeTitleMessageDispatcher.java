/*
 * Updates an existing title from a metadata file by overriding the hooks of
 * AbstractIngestMessageDispatcher: the required-parameter check, the ingest step and the response
 * step. titleId and metadataFilePath are required, while the three action-source values are read
 * without a check. handleMessage wraps the inherited handling and adds a deprecation notice to
 * whatever response that handling returns.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.ingest;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.TitleActionSource;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestException;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngestResult;
import com.tandbergtv.workflow.message.WorkflowMessage;

/**
 * Message handler that updates an existing title with the specified
 * metadata. Deprecated in favour of 01CM41.
 */
@Deprecated
public class MergeTitleMessageDispatcher extends AbstractIngestMessageDispatcher
{
    private static final String METADATA_FILE_PATH = "metadataFilePath";

    private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";

    private static final String SOURCE_ENTITY_NAME = "sourceEntityName";

    private static final String SOURCEID = "sourceId";

    private static final String VALIDATION_SUCCEDED = "validationSucceeded";

    private static final String DEPRECATION_MESSAGE = "_message_";

    private static final String REPLACEMENT_UID = "01CM41";

    private static final String REPLACEMENT_MESSAGE_NAME = "Update Title for Metadata";

    @Override
    protected void validateRequiredParameters(WorkflowMessage message)
    {
        Util.validateRequired(message, "titleId", METADATA_FILE_PATH);
    }

    @Override
    protected TitleIngestResult performIngest(WorkflowMessage message)
    {
        String metadataPath = Util.getStringValueTrimmed(message, METADATA_FILE_PATH);
        Long titleId = Util.getLongValue(message, "titleId");

        TitleIngestResult result = null;

        try
        {
            // The action source is built from the request, so the caller supplies the component,
            // entity and source id passed along with the update.
            result = getIngestService().updateTitleForMetadata(metadataPath, titleId, getActionSource(message));
        }
        catch (TitleIngestException ex)
        {
            // For example, title 42 with metadata /m.xml gives "Failed to update title[42] for
            // metadata: /m.xml, error: " followed by the cause.
            String msg = new StringBuilder().append("Failed to update title[").append(titleId)
                    .append("] for metadata: ").append(metadataPath).append(", error: ")
                    .append(ex.getLocalizedMessage()).toString();
            throw new MessageRuntimeException(msg, ex);
        }

        return result;
    }

    /**
     * None of these three keys is in the required list, so any of the values may be absent. The
     * method is protected, so a subclass can supply another source.
     */
    protected ITitleActionSource getActionSource(WorkflowMessage message)
    {
        String componentName = Util.getStringValueTrimmed(message, SOURCE_COMPONENT_NAME);
        String entityName = Util.getStringValueTrimmed(message, SOURCE_ENTITY_NAME);
        String sourceId = Util.getStringValueTrimmed(message, SOURCEID);
        return new TitleActionSource(componentName, entityName, sourceId);

    }

    @Override
    protected void updateResponseParameters(WorkflowMessage response, WorkflowMessage message, TitleIngestResult result)
    {
        // Only the validation status, as computed by the inherited getValidationStatus, is
        // reported, under validationSucceeded.
        response.putValue(VALIDATION_SUCCEDED, getValidationStatus(result));
    }

    @Override
    public WorkflowMessage handleMessage(WorkflowMessage message)
    {
        WorkflowMessage response = super.handleMessage(message);
        // The notice is added after super.handleMessage returns, so it is on every response that
        // method returns, for example "This message has been deprecated, please consider using
        // 01CM41 - Update Title for Metadata" under the key _message_.
        writeDeprecationMessage(response, REPLACEMENT_UID, REPLACEMENT_MESSAGE_NAME);
        return response;
    }

    private void writeDeprecationMessage(WorkflowMessage response, String replacementUID, String replacementMessageName)
    {
        String message = new StringBuilder("This message has been deprecated, please consider using ")
                .append(replacementUID).append(" - ").append(replacementMessageName).toString();

        response.putValue(DEPRECATION_MESSAGE, message);
    }
}
