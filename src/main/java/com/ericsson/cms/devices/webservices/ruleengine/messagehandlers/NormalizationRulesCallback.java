/*
 * Reports progress of an asynchronous normalization rule run back to the sender of the original
 * workflow request. The rule engine calls onMessage with a success flag and a percentage.
 * onMessage picks one of three builders, and each builder stamps the same response UID, the
 * correlation id and a source device. The built message then goes to the destination derived from
 * the stored request, which is held from construction and read on every callback, so one instance
 * serves one request. SOAPException failures are only logged and are not passed back to the rule
 * engine.
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.cms.rules.service.category.EventHandlerCallback;
import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.message.MessageUIDImpl;
import com.tandbergtv.workflow.message.WPCLCommand;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.util.HashMap;
import java.util.Map;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;

/**
 * 
 * Handles results of running normalization rules callback.
 *
 */
public class NormalizationRulesCallback implements EventHandlerCallback {

    private static final String TASK_UPDATE = "task-update";
    private static final String TASK_COMPLETE = "task-complete";
    private Logger logger = new TitleWoContextLogger(Logger.getLogger(NormalizationRulesCallback.class));
    private static final String CORRELATION_ID_PARAMETER = "correlationId";
    private static final String STATUS_MESSAGE = "statusMessage";
    private static final String RESPONSE_UID = "re0103";

    /**
     * Request whose response destination receives every callback message; it is set once in the
     * constructor and may be null, which onMessage reports as an error.
     */
    private WorkflowMessage workflowRequestMessage;

    public NormalizationRulesCallback(WorkflowMessage message) {
        this.workflowRequestMessage = message;
    }

    @Override
    public void onMessage(final String correlationId, boolean success, final String statusMessage, final int percentComplete) {

        try {
            WorkflowMessage wfsResponseMessage;
            if (workflowRequestMessage == null) {
                // This is thrown inside the try, so it lands in the catch below: a null request
                // only produces an error log and nothing is sent.
                throw new SOAPException("Invalid normalizaiton rule SOAP request. ");
            }
            // Choose the message kind. Success at exactly 100 gives task-complete, success at any
            // other value (for example 40) gives task-update with percent "40", and failure gives
            // a nack whatever the percentage.
            if (success) {
                if (percentComplete == 100) {
                    wfsResponseMessage = prepareTaskCompleteMessage(correlationId, statusMessage);
                } else {
                    wfsResponseMessage = prepareTaskUpdateMessage(percentComplete, correlationId, statusMessage);
                }
            } else {
                wfsResponseMessage = prepareNackMessage(correlationId, statusMessage);
            }
            logger.debug("Making SOAP call to " + workflowRequestMessage.getResponseDestination());
            SOAPMessage reply = HandlerUtil.sendMessage(wfsResponseMessage, HandlerUtil.getResponseDestination(workflowRequestMessage));
            SOAPBody replyBody = reply.getSOAPBody();
            // When the reply has no SOAP body, the whole reply is logged instead of the body's
            // first child.
            logger.debug("Response received:" + (replyBody == null ? reply : replyBody.getFirstChild()));
        } catch (SOAPException e) {
            logger.error("Error sending message - " + e.getMessage(), e);
        }
    }

    private WorkflowMessage prepareTaskCompleteMessage(String correlationId, String statusMessage) {
        WorkflowMessage wfsResponseMessage = new WorkflowMessage(new MessageUIDImpl(RESPONSE_UID));
        wfsResponseMessage.setType(MessageType.notification);
        wfsResponseMessage.putValue(CORRELATION_ID_PARAMETER, correlationId);
        wfsResponseMessage.putValue(STATUS_MESSAGE, statusMessage);
        wfsResponseMessage.setCommand(new WPCLCommand(TASK_COMPLETE));
        wfsResponseMessage.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
        return wfsResponseMessage;
    }

    private WorkflowMessage prepareTaskUpdateMessage(int percentComplete, String correlationId, String statusMessage) {
        WorkflowMessage wfsResponseMessage = new WorkflowMessage(new MessageUIDImpl(RESPONSE_UID));
        wfsResponseMessage.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
        wfsResponseMessage.setType(MessageType.notification);
        wfsResponseMessage.putValue(CORRELATION_ID_PARAMETER, correlationId);
        wfsResponseMessage.putValue(STATUS_MESSAGE, statusMessage);
        
        // The percentage travels as a command parameter string rather than as a message value, so
        // 75 becomes percent="75".
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("percent", Integer.toString(percentComplete));
        wfsResponseMessage.setCommand(new WPCLCommand(TASK_UPDATE, paramMap));
        return wfsResponseMessage;
    }

    private WorkflowMessage prepareNackMessage(String correlationID, String errorMessage) {
        WorkflowMessage wfsResponseMessage = new WorkflowMessage(new MessageUIDImpl(RESPONSE_UID));
        wfsResponseMessage.setType(MessageType.nack);
        wfsResponseMessage.putValue(CORRELATION_ID_PARAMETER, correlationID);
        wfsResponseMessage.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
        // Unlike the success builders, the status text goes into the payload under error-message
        // and no statusMessage value is set; the command is still task-complete, the same command
        // used for successful completion.
        wfsResponseMessage.getPayload().putValue("error-message", errorMessage);
        wfsResponseMessage.setCommand(new WPCLCommand(TASK_COMPLETE));
        return wfsResponseMessage;
    }
}
