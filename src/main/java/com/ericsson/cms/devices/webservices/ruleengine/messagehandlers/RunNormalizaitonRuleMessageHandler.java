/*
 * Starts normalization rules asynchronously and acknowledges at once, leaving later progress
 * reports to NormalizationRulesCallback. performOperation reads one rule set id and an optional
 * comma-separated list of title ids, then builds a correlation id from the request key. It hands
 * these to the event handler job together with a callback wrapping the request. It then returns an
 * ack carrying that correlation id, and the callback later tags its notifications with the same
 * id.
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.workflow.adaptor.AdaptorException;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * Handles WS request message for running normalization rules. Uses EventHandlerJob.
 *
 */
public class RunNormalizaitonRuleMessageHandler extends AbstractMessageHandler {

    private static final String PREFIX_WFS = "wfs";
    private static final String RULE_SET_ID_PARAMETER = "ruleSetId";
    private static final String TITLE_IDS_PARAMETER = "titleIds";
    private static final String CORRELATION_ID_PARAMETER = "correlationId";
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(RunNormalizaitonRuleMessageHandler.class));

    public RunNormalizaitonRuleMessageHandler() {
        setLogger(logger);
    }

    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        String ruleSetId = message.getPayload().getValue(RULE_SET_ID_PARAMETER);
        String titleIdsStr = message.getPayload().getValue(TITLE_IDS_PARAMETER);

        List<Long> titleIds = null;
        // Parses "12,34" into [12, 34]. Each piece is parsed as it stands, so spaces or empty
        // pieces make Long.parseLong throw, and because this runs outside the try the exception
        // reaches the caller instead of becoming a nack.
        if (titleIdsStr != null && !titleIdsStr.isEmpty()) {
            titleIds = new ArrayList<Long>();
            for (String str : titleIdsStr.split(",")) {
                titleIds.add(Long.parseLong(str));
            }
            // A string made only of commas splits into no pieces, so the list falls back to null,
            // the same as when no titleIds were sent.
            if (titleIds.isEmpty()) {
                titleIds = null;
            }
        }

        try {
            // A key of 123 gives the correlation id "wfs123".
            String correlationId = PREFIX_WFS + message.getKey().toString();
            // A missing or non-numeric ruleSetId throws from Integer.valueOf inside the try and
            // becomes a nack.
            HandlerUtil.getEventHandlerJob().runRulesAsync(Arrays.asList(Integer.valueOf(ruleSetId)), titleIds, correlationId, new NormalizationRulesCallback(message));
            logger.debug("Sent rule sets for async execution.");
            response = prepareAckMessage(message, correlationId);

        } catch (Exception ex) {
            logger.error("Error sending message to queue", ex);
            response = prepareNackMessage(message, ex.getMessage());
        }

        return response;
    }

    private WorkflowMessage prepareNackMessage(WorkflowMessage message, String errorMessage) throws AdaptorException {
        WorkflowMessage response = new WorkflowMessage(message.getMessageUID());
        response.setType(MessageType.nack);
        response.setKey(message.getKey());
        response.getPayload().putValue("error-message", errorMessage);
        return response;
    }

    private WorkflowMessage prepareAckMessage(WorkflowMessage message, String id) throws AdaptorException {
        WorkflowMessage response = new WorkflowMessage(message.getMessageUID());
        response.setType(MessageType.ack);
        response.setKey(message.getKey());
        response.putValue(CORRELATION_ID_PARAMETER, id);
        return response;
    }
}
