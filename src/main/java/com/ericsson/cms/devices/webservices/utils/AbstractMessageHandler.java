/*
 * Base for workflow message handlers: handleMessage builds an empty reply with the request's UID
 * and key, lets a subclass fill it in performOperation, and on any Exception or
 * NoClassDefFoundError turns the reply into a nack carrying the error message. Subclasses call the
 * validate helpers from performOperation, and each helper throws MessageRuntimeException, which
 * handleMessage then reports through the same nack path. The source is stamped on the reply both
 * when it is created and again just before it is returned.
 */
package com.ericsson.cms.devices.webservices.utils;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowPayload;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

public abstract class AbstractMessageHandler implements MessageHandler {
  
    /**
     * Failures are logged through this field, so calling setLogger changes where
     * handleOperationException writes.
     */
    private Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractMessageHandler.class));

    public static final String ASYNC_MESSAGE_UID = "070107";

    @Override
    public WorkflowMessage handleMessage(WorkflowMessage message) {
        // Created before the try so the catch always has a reply to mark, even when
        // performOperation throws before returning one.
        WorkflowMessage response = createEmptyResponseMessage(message);
        try {
            response = performOperation(message, response);
        } catch (Exception | NoClassDefFoundError ex) {
            response.setType(WorkflowMessage.MessageType.nack);
            response.putValue("error-message", ex.getMessage());
            handleOperationException(ex, response);
        }

        // Set again because performOperation may return a different message than the one it was
        // given.
        response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));

        return response;
    }

    protected abstract WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response)
            throws Exception;

    /**
     * Subclasses may override this to change how failures are reported; by default it copies the
     * exception message into the payload and logs the full stack trace.
     */
    protected void handleOperationException(Throwable ex, WorkflowMessage response) {
        writeErrorProperties(response, ex);
        logger.error("Failed to perform Operation, error: ", ex);
    }

    protected WorkflowMessage createEmptyResponseMessage(WorkflowMessage message) {
        IMessageUID messageUID = message.getMessageUID();
        WorkflowMessage wfMessage = new WorkflowMessage(messageUID, message.getKey());
        wfMessage.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
        return wfMessage;
    }

    protected void writeErrorProperties(WorkflowMessage response, Throwable ex) {
        WorkflowPayload payload = response.getPayload();
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        payload.putValue("error-message", ex.getMessage());
    }

    protected String serializeObject(Object obj) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        BufferedOutputStream bufStream = new BufferedOutputStream(outStream);
        XMLEncoder encoder = new XMLEncoder(bufStream);
        encoder.writeObject(obj);
        // Closing flushes both the encoder and the buffered stream, so reading outStream before
        // this point would miss the buffered bytes; toString then decodes with the platform
        // default charset.
        encoder.close();
        return outStream.toString();
    }

    /**
     * Stops at the first name whose trimmed value is null and names it in the exception, so later
     * names are not checked; a null names array checks nothing.
     */
    protected void validateRequired(WorkflowMessage message, String... paramNames) {
        if (paramNames != null) {
            for (String paramName : paramNames) {
                if (HandlerUtil.getStringValueTrimmed(message, paramName) == null) {
                    throw new MessageRuntimeException(
                            String.format("Parameter %s is not found or does not have value", paramName));
                }
            }
        }
    }

    public void validateIfNegative(WorkflowMessage message, String... paramNames) {

        if (paramNames != null) {
            Long value = null;
            for (String paramName : paramNames) {
                try {
                    value = HandlerUtil.getLongValue(message, paramName);
                } 
                //validate if its a string
                catch (NumberFormatException e) {
                    throw new MessageRuntimeException("Parameter " + paramName + " cannot be a string");
                }
                //bitwise and to get the sign bit to see if negative
                if ((value & Long.MIN_VALUE) != 0) {
                    throw new MessageRuntimeException("Parameter " + paramName + " must be positive numeric values. ");
                }
            }
        }
    }

    protected void validateListParamRequired(WorkflowMessage message, String... paramNames) {
        if (paramNames != null) {
            for (String paramName : paramNames) {
                // Follows the same first-failure rule as validateRequired, but here a parameter
                // fails when its trimmed list of strings is empty.
                if (HandlerUtil.getListOfStringValueTrimmed(message, paramName).isEmpty()) {
                    throw new MessageRuntimeException(
                            String.format("Parameter %s is not found or does not have value", paramName));
                }
            }
        }
    }

    /**
     * Reads the payload value directly, with no trimming or conversion.
     */
    protected Object getMessageParameter(WorkflowMessage message, String name) {
        return message.getPayload().getParameterValue(name);
    }

    protected void setLogger(Logger logger) {
        this.logger = logger;
    }

}
