/*
 * Runs the rule engine against one title for the TARGETED event, using a package named PROCESSING,
 * and answers synchronously with the outcome. performOperation validates and reads the TitleID,
 * loads the title and runs the rules. It then turns the results into an ack carrying the matched
 * template names and whether a content processing template ran. Any exception after the id is read
 * becomes a nack with the exception text, so callers see rule failures as a message rather than as
 * an exception.
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.cms.rules.service.category.IRuleExecutionHandler;
import com.tandbergtv.marvin.udt.RuleResults;
import com.tandbergtv.marvin.udt.TreEvent;
import com.tandbergtv.marvin.udt.TrePackage;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.adaptor.AdaptorException;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * Handles rule execution messages for local content processing.
 *
 */
public class RunLocalContentProcessingMessageHandler extends AbstractMessageHandler {

    private static final String CONTENT_PROCESSING_SCHEDULED = "contentProcessingScheduled";
    private static final String TEMPLATES = "Templates";
    private static final String TITLE_ID = "TitleID";
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(RunLocalContentProcessingMessageHandler.class));

    public RunLocalContentProcessingMessageHandler() {
        setLogger(logger);
    }

    @Transactional
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        // The id is checked and read outside the try, so any failure at this step propagates to
        // the caller instead of producing a nack.
        validateRequired(message, TITLE_ID);
        Long titleID = HandlerUtil.getLongValue(message, TITLE_ID);
        try {
            IRuleExecutionHandler reh = HandlerUtil.getRuleExecutionHandler();
            TrePackage trePackage = new TrePackage();
            trePackage.setName("PROCESSING");

            ITitleManager titleService = HandlerUtil.getTitleManager();
            logger.debug("Obtained titleService=" + titleService);
            Title title = titleService.get(titleID);
            // If the title manager returns null for the id, this dereference throws and the catch
            // below converts it into a nack.
            logger.debug("titleId=" + title.getId());
            RuleResults ruleResults = reh.runRuler(title, TreEvent.TARGETED, trePackage);
            List<String> templateNames = ruleResults.getTemplateNames();
            boolean contentProcessingScheduled = ruleResults.ranContentProcessingTemplate();
            // The response argument passed in is ignored, because both branches replace it with a
            // freshly built message.
            response = prepareAckMessage(message, templateNames, contentProcessingScheduled);

        } catch (Exception ex) {
            logger.error("Unable to Run Local Content Processing Rule", ex);
            response = prepareNackMessage(message, ex.getMessage());
        }
        return response;
    }

    private WorkflowMessage prepareAckMessage(WorkflowMessage message, List<String> templateNames, boolean contentProcessingScheduled) throws AdaptorException {
        // Copies the request's message UID and key onto the reply so it can be matched to that
        // request.
        WorkflowMessage response = new WorkflowMessage(message.getMessageUID());
        response.setType(MessageType.ack);
        response.setKey(message.getKey());
        String commaSeparatedListOfTemplateNames = "";
        if ((templateNames != null) && (!templateNames.isEmpty())) {
            // Strips the brackets from List.toString, so [Alpha, Beta] becomes "Alpha, Beta" with
            // names separated by a comma and a space; a null or empty list leaves the value empty.
            commaSeparatedListOfTemplateNames = templateNames.toString().substring(1, templateNames.toString().length() - 1);
        }
        response.putValue(TEMPLATES, commaSeparatedListOfTemplateNames);
        response.putValue(CONTENT_PROCESSING_SCHEDULED, Boolean.toString(contentProcessingScheduled));
        return response;
    }

    private WorkflowMessage prepareNackMessage(WorkflowMessage message, String errorMessage) throws AdaptorException {
        WorkflowMessage response = new WorkflowMessage(message.getMessageUID());
        response.setType(MessageType.nack);
        response.setKey(message.getKey());
        // The error text goes into the payload under error-message; ex.getMessage() can be null
        // for exceptions created without a message.
        response.getPayload().putValue("error-message", errorMessage);
        return response;
    }
}
