package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

/**
 * This message type retires a title.
 * <p>
 * The retirement process will update/change some of the title entity fields. Hence, this method is wrapped
 * in {@link Transactional}.
 *
 */
public class RetireTitleMessageDispatcher extends AbstractMessageHandler {

    private static final String COLLECT_FOLDER_PATH_FOR_ENCRY_DERIVED_ASSET = "collectFolderPathForEncryptedDerivedAsset";
    
    /**
     * Perform the operation within a transaction.
     *
     * @param message the inbound message
     * @param response "response", the message to send back
     * @throws Exception may throw exception
     */
    @Transactional
    @Override
    protected WorkflowMessage performOperation(final WorkflowMessage message, final WorkflowMessage response) throws Exception {
        validateRequired(message, "titleId");

        final long titleId = Util.getLongValue(message, "titleId");
        final boolean collectFolderPathForEncryptedDerivedAsset = HandlerUtil.getBooleanValue(message, COLLECT_FOLDER_PATH_FOR_ENCRY_DERIVED_ASSET);

        final ITitleManager manager = HandlerUtil.getTitleManager();

        // The existence check sits outside the try, so its failure propagates unwrapped and is not
        // reported as a retire failure.
        manager.verifyTitleExists(titleId);
        try {
            manager.retire(titleId, HandlerUtil.getActionSource(message), collectFolderPathForEncryptedDerivedAsset);
        } catch (Exception e) {
            // Any exception from retire is wrapped with the title id in the message, so the sender
            // can tell which title failed.
            throw new MessageRuntimeException("Failed to retire title[" + titleId + "], error: " + e.getLocalizedMessage(), e);
        }

        return WorkflowMessageFactory.createAckMessage(message);
    }

}
