/*
 * Handles a workflow message that names a title by "titleId" and runs it through validation,
 * normalization and saving. The title is fetched through HandlerUtil.getTitleForUpdate and passed
 * to the subclass validation hook. The title manager then normalizes it under the subclass's event
 * name and saves it. A "NORMALIZED" status goes out through the shared status service, and an ack
 * reports validity, the saved status name and the combined validation messages. Subclasses supply
 * only the event name and the validation check.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.core.ITitleStatusService;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationMessage;
import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.entities.TitleStatus;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleStatusService;
import com.tandbergtv.watchpoint.pmm.util.NormalizedItem;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This is the Normalize Title Message Dispatcher. Subclasses validate the title and name the event used for
 * normalization.
 * <p>
 * "performOperation" validates, normalizes and saves the title in a transaction context and replies with the
 * validity, the title status and the validation messages.
 * <p>
 * The normalization will update/change some of the title entity fields. Hence, this method is wrapped
 * in {@link Transactional}.
 *
 */
public abstract class NormalizeTitleMessageDispatcher extends AbstractMessageHandler {
    private final static Logger logger = new TitleWoContextLogger(Logger.getLogger(NormalizeTitleMessageDispatcher.class));
    /**
     * Keys of the ack reply; ERROR_MESSAGE carries warnings and infos too, not only errors.
     */
    protected static final String IS_VALID = "isValid";
    protected static final String TITLE_STATUS = "titleStatus";
    protected static final String ERROR_MESSAGE = "validationMessages";
    
    /**
     * One status service per handler instance, used after every successful save to publish the
     * normalization change info.
     */
    private final ITitleStatusService titleStatusService = new TitleStatusService();
    
    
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
        // The id must be present before Util.getLongValue parses it.
        validateRequired(message, "titleId");

        final long titleId = Util.getLongValue(message, "titleId");
        
        Title title = HandlerUtil.getTitleForUpdate(titleId);
        // The subclass hook sees the title as loaded, before normalization has changed any field.
        validateTitle(title);
        
        ITitleManager titleManager = HandlerUtil.getTitleManager();
        try {
            // The inbound message key is passed as a string alongside the subclass's event name.
            NormalizedItem normalizedItem = titleManager.normalizeTitleWithMetadataEnhancement(title, 
                    getEventNameForNormalization(), message.getKey().toString());
            // From here on the normalized entity replaces the loaded one, so the save and the
            // status report both use the normalized fields.
            title = normalizedItem.getTitle();
            ITitleActionSource source = HandlerUtil.getActionSource(message);
            final ISavedTitle savedTitle = titleManager.save(title, source);
            final TitleStatus titleStatus = savedTitle.getTitle().getStatus();
            // Any saved status other than DRAFT counts as valid; a title saved as DRAFT is
            // reported with isValid "false".
            final boolean valid = !TitleStatus.DRAFT.equals(titleStatus);
            final String statusName = titleStatus.name();
            
            String allMessage = getAllMessagesInOrder(savedTitle);
            
            // The status carries the normalized title, not savedTitle.getTitle(), plus the
            // source's component, entity and id.
            titleStatusService.sendStatus(title, "NORMALIZED", 
                  normalizedItem.getNormalizationChangeInfo(), true, source.getComponentName(), 
                  source.getEntityName(), source.getID());
            
            // The reply is a fresh ack built from the inbound message.
            final WorkflowMessage resp = WorkflowMessageFactory.createAckMessage(message);
            resp.putValue(IS_VALID, Boolean.toString(valid));
            resp.putValue(TITLE_STATUS, statusName);
            
            logger.debug("Ready to return validation message: " + allMessage);
            resp.putValue(ERROR_MESSAGE, allMessage);
            return resp;
        } catch (TitleValidationException e) {
            // A validation failure from normalizing or saving is rethrown as
            // MessageRuntimeException with its localized text, keeping the original as cause.
            throw new MessageRuntimeException(e.getLocalizedMessage(), e);
        }
    }
    
    
    /**
     * Takes messages from the validation error when it has any, otherwise from the plain
     * validation messages, never both. Lines are grouped errors, then warnings, then infos, each
     * as "Type:text" plus a line separator. Order within a group follows HashSet iteration; equal
     * messages collapse and other types are dropped. Example: Warning "x" and Error "y" give
     * "Error:y", then "Warning:x", before trimming.
     */
    protected String getAllMessagesInOrder(ISavedTitle savedTitle) {
        Set<TitleValidationMessage> allMsgSet = new HashSet<TitleValidationMessage>();
        if (savedTitle.getValidationError() != null && savedTitle.getValidationError().getMessages() != null
                && !savedTitle.getValidationError().getMessages().isEmpty()) {
            logger.debug("Got validation error messages: " + savedTitle.getValidationError().getMessages());
            allMsgSet.addAll(savedTitle.getValidationError().getMessages());
        } else if (savedTitle.getValidationMessages() != null && !savedTitle.getValidationMessages().isEmpty()) {
            logger.debug("Got validation messages: " + savedTitle.getValidationMessages());
            allMsgSet.addAll(savedTitle.getValidationMessages());
        }
        StringBuilder errorMsgBuf = new StringBuilder();
        StringBuilder warningMsgBuf = new StringBuilder();
        StringBuilder infoMsgBuf = new StringBuilder();
        String lineSeparator = System.getProperty("line.separator");
        for (TitleValidationMessage validationMessage : allMsgSet) {
            String type = validationMessage.getType().name();
            String msg = validationMessage.getMessage();
            String msgLine = type + ":" + msg + lineSeparator;
            if (TitleValidationMessage.Type.Error.equals(validationMessage.getType())) {
                errorMsgBuf.append(msgLine);
            } else if (TitleValidationMessage.Type.Warning.equals(validationMessage.getType())) {
                warningMsgBuf.append(msgLine);
            } else if (TitleValidationMessage.Type.Info.equals(validationMessage.getType())) {
                infoMsgBuf.append(msgLine);
            }
        }
        
        // The whole joined text is trimmed once by ContentMessageHelper.trimMessage, not each
        // line.
        return ContentMessageHelper.trimMessage(errorMsgBuf.toString() + warningMsgBuf + infoMsgBuf);
    }
    
    /**
     * Returns "" when there is no validation error; otherwise it returns the error's own message,
     * trimmed.
     */
    protected String getErrorMessage(final ISavedTitle savedTitle) {
        if (savedTitle.getValidationError() == null) {
            return "";
        }
        String message = savedTitle.getValidationError().getMessage();
        return ContentMessageHelper.trimMessage(message);
    }
    
    /**
     * Event name given to normalizeTitleWithMetadataEnhancement.
     */
    protected abstract String getEventNameForNormalization();
    
    /**
     * Called on the loaded title before normalization.
     */
    protected abstract void validateTitle(final Title title);
    
}
