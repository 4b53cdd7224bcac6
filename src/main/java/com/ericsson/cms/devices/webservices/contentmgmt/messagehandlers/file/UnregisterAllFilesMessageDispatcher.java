/*
 * Removes every file asset from the title named by the request's titleId and acknowledges the
 * request. performOperation validates the id, loads the title through HandlerUtil, removes each
 * file returned by getAllFiles, then saves the title through the title manager. The save uses an
 * action source from getActionSource, a hook that subclasses override. If the title has no files,
 * nothing is saved and the ack is still returned.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.file;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.Collection;

/**
 * UnregisterAllFilesMessageDispatcher is a Message Dispatcher that implements the Unregister All Files
 * Message Handler for the WatchPoint.
 * 
 */
public class UnregisterAllFilesMessageDispatcher extends AbstractMessageHandler {

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler#performOperation
     * (com.tandbergtv.workflow.message.WorkflowMessage,
     * com.tandbergtv.workflow.message.WorkflowMessage)
     */
    @Override
    @Transactional
    protected WorkflowMessage performOperation(final WorkflowMessage aMessage, final WorkflowMessage aResponse) throws Exception {

        // Checks that titleId is present before it is read as a long below.
        validateRequired(aMessage, "titleId");

        final long titleId = Util.getLongValue(aMessage, "titleId");
        final ITitleManager tm = HandlerUtil.getTitleManager();
        final Title title = HandlerUtil.getTitleForUpdate(titleId);
        final Collection<File> files = title.getAllFiles();

        // The action source lookup and the save happen only when there is at least one file to
        // remove; a title with no files is acknowledged unchanged.
        if (!files.isEmpty()) {
            for (File file : files) {
                title.removeAsset(file);
            }

            // Resolved through the overridable hook so that a subclass can build the source from
            // other message fields.
            final ITitleActionSource actionSource = getActionSource(aMessage);
            try {
                tm.save(title, actionSource);
            } catch (TitleValidationException ex) {
                final String msg = new StringBuilder().append("Failed to save the title after removing files because of validation errors. Error: ")
                    .append(ex.getMessage()).toString();
                throw new MessageRuntimeException(msg, ex);
            }
        }

        // The ack is built from the request message whether or not any files were removed.
        return WorkflowMessageFactory.createAckMessage(aMessage);

    }

    /**
     * By default the action source comes from HandlerUtil; UnregisterFilesMessageDispatcher
     * overrides this to build one from three message fields.
     */
    protected ITitleActionSource getActionSource(final WorkflowMessage aMessage) {
        return HandlerUtil.getActionSource(aMessage);
    }

}
