/*
 * Serves the deprecated unregister-files request by reusing its parent's removal of all file
 * assets, with two differences. The request must also carry a source component, entity and id,
 * which form the action source for the save. The returned response also carries a notice that
 * names the replacement message.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.TitleActionSource;
import com.tandbergtv.workflow.message.WorkflowMessage;

@Deprecated
public class UnregisterFilesMessageDispatcher extends UnregisterAllFilesMessageDispatcher {

    /**
     * Message keys read by getActionSource; performOperation requires all three.
     */
    private static final String COMPONENT_NAME = "sourceComponentName";
    private static final String ENTITY_NAME = "sourceEntityName";
    private static final String SOURCE_ID = "sourceId";
    /**
     * Identify the replacement message in the deprecation notice.
     */
    private static final String REPLACEMENT_UID = "01CM77";
    private static final String REPLACEMENT_MESSAGE_NAME = "Unregister All Asset Files";
    /**
     * Response key under which the deprecation notice is stored.
     */
    private static final String DEPRECATION_MESSAGE = "_message_";

    @Override
    public WorkflowMessage handleMessage(WorkflowMessage aMessage) {
        // The notice is written after the parent has produced the response, so it is added to
        // whatever response the parent returns.
        WorkflowMessage aResponse = super.handleMessage(aMessage);
        writeDeprecationMessage(aResponse);
        return aResponse;
    }

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage aMessage, WorkflowMessage aResponse) throws Exception {
        // The three source fields are checked before the parent's titleId check, so a request
        // missing any of them fails before the title is loaded.
        Util.validateRequired(aMessage, new String[] { COMPONENT_NAME, ENTITY_NAME, SOURCE_ID });
        return super.performOperation(aMessage, aResponse);
    }

    @Override
    protected ITitleActionSource getActionSource(final WorkflowMessage aMessage) {
        // Replaces the parent's HandlerUtil lookup with a source built from the three fields
        // validated in performOperation.
        final String component = Util.getStringValueTrimmed(aMessage, COMPONENT_NAME);
        final String entity = Util.getStringValueTrimmed(aMessage, ENTITY_NAME);
        final String sourceId = Util.getStringValueTrimmed(aMessage, SOURCE_ID);
        return new TitleActionSource(component, entity, sourceId);
    }

    private void writeDeprecationMessage(WorkflowMessage aResponse) {
        // With the constants above, the notice reads "This message has been deprecated, please
        // replace with 01CM77 - Unregister All Asset Files".
        String message = "This message has been deprecated, please replace with " + REPLACEMENT_UID + " - " + REPLACEMENT_MESSAGE_NAME;
        aResponse.putValue(DEPRECATION_MESSAGE, message);
    }
}
