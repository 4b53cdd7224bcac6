/*
 * Reports whether a stored title passes validation. The title is loaded by titleId and validated
 * by the title manager, and a TitleValidationException marks it invalid while its messages are
 * still reported. The ack carries isValid as true or false, and message as one text with errors
 * first, then warnings, then info, one Type:text line each.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationMessage;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class ValidateTitleMessageDispatcher extends AbstractMessageHandler {

    /**
     * Wraps the class's log4j logger in TitleWoContextLogger; in this class it is used only to
     * record validation exceptions.
     */
    private Logger logger = new TitleWoContextLogger(Logger.getLogger(ValidateTitleMessageDispatcher.class));

    private static final String VALIDATION_RESULT = "isValid";
    private static final String VALIDATION_MESSAGES = "message";

    @Override
    @Transactional
    protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {

        this.validateRequired(request, "titleId");
        long titleId = Util.getLongValue(request, "titleId");
        Title title = HandlerUtil.getTitle(titleId);
        List<TitleValidationMessage> messages;
        boolean isValid = true;
        try {
            // The normal return path keeps isValid true even if the returned list holds Error
            // entries; only the exception sets it to false.
            messages = HandlerUtil.getTitleManager().validate(title, false);
        }
        catch (TitleValidationException ex) {
            logger.warn(ex);
            isValid = false;
            messages = ex.getMessages();
        }

        String validationMessages = sortOutMessagesWithType(messages);
        WorkflowMessage resp = WorkflowMessageFactory.createAckMessage(request);

        resp.putValue(VALIDATION_RESULT, Boolean.toString(isValid));

        resp.putValue(VALIDATION_MESSAGES, validationMessages);
        return resp;
    }

    /**
     * Extract the messages from collection based on the type and build the string message. 
     * @param messages
     *
     */
    protected String sortOutMessagesWithType(Collection<? extends TitleValidationMessage> messages) {
        StringBuilder msgBuilder = new StringBuilder();
        StringBuilder errorMsgBuf = new StringBuilder();
        StringBuilder warningMsgBuf = new StringBuilder();
        StringBuilder infoMsgBuf = new StringBuilder();
        
        // The platform line separator ends every entry, so the text is CRLF-separated on Windows
        // and LF-separated elsewhere.
        char line[] = System.getProperty("line.separator").toCharArray();
        
        for (TitleValidationMessage validationMessage : messages) {

            String type = validationMessage.getType().name();
            String msg = validationMessage.getMessage();
            // E.g. an Error with text Missing rating becomes "Error:Missing rating" followed by
            // the separator.
            msg = type + ":" + msg + new String(line);
            
            // Any type other than Error, Warning and Info is formatted but appended to no buffer,
            // so it is dropped.
            if (TitleValidationMessage.Type.Error.equals(validationMessage.getType())) {
                errorMsgBuf.append(msg);
            }
            else if (TitleValidationMessage.Type.Warning.equals(validationMessage.getType())) {
                warningMsgBuf.append(msg);
            }
            else if (TitleValidationMessage.Type.Info.equals(validationMessage.getType())) {
                infoMsgBuf.append(msg);
            }
        }
        // Grouping orders the text by severity, not by input order: [Warning a, Error b] gives
        // Error:b then Warning:a, and an empty collection gives an empty string before trimming.
        msgBuilder.append(errorMsgBuf.toString())
        .append(warningMsgBuf.toString())
        .append(infoMsgBuf.toString());
        
        return ContentMessageHelper.trimMessage(msgBuilder.toString());
    }
}
