package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;
import com.tandbergtv.workflow.message.WorkflowPayload;
import com.tandbergtv.workflow.webservice.common.AbstractMessageHandler;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * This class is an implementation of the MessageHandler interface.
 * 
 */
public abstract class SiteManagementMessageHandler extends AbstractMessageHandler {
	
	/* (non-Javadoc)
	 * @see com.tandbergtv.workflow.webservice.common.AbstractMessageHandler#handleMessage(com.tandbergtv.workflow.message.WorkflowMessage)
	 */
	public WorkflowMessage handleMessage(WorkflowMessage message) {
		// Built before the operation runs so a failure still returns a reply with the request's
		// uid and key.
		WorkflowMessage response = createEmptyResponseMessage(message);

		// NoClassDefFoundError is an Error, not an Exception; it is caught too so a missing class
		// still yields a nack instead of escaping.
		try {
			performOperation(message, response);
		} catch (Exception | NoClassDefFoundError ex) {
			response.setType(MessageType.nack);
			// getMessage() may be null; writeErrorProperties writes the same key again to the
			// payload.
			response.putValue(ERROR, ex.getMessage());

			// CALL CUSTOM HANDLE EXCEPTION
			handleOperationException(ex, response);

		}

		// The source is set here on every path, including after a failure.
		response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
		return response;
	}

	/**
	 * This function will perform the custom handler's job.
	 * 
	 * @param message
	 * @param response
	 * @throws Exception
	 */
	protected abstract void performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception;

	/**
	 * This function will be called when a failure occurs during message processing
	 * @param ex   the error that occurred
	 * @param response response WorkFlowMessage
	 */
	protected void handleOperationException(Throwable ex, WorkflowMessage response) {
		writeErrorProperties(response, ex);
		logger.error("Failed to perform Operation, error: ", ex);
	}

	/**
	 * Subclasses may replace this through setLogger; it is the logger handleOperationException
	 * writes to.
	 */
	private Logger logger = new TitleWoContextLogger(Logger.getLogger( SiteManagementMessageHandler.class ));
	private static final String ERROR = "error-message";

	/**
	 * Creates an empty response message with the same uid as the input message.
	 *
	 * @param message The message to be responded to
	 * @return The response message
	 */
	protected WorkflowMessage createEmptyResponseMessage(WorkflowMessage message) {
		//build a response to the request
		IMessageUID messageUID = message.getMessageUID();
		WorkflowMessage wfMessage = new WorkflowMessage(messageUID, message.getKey());
 		wfMessage.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
 		return wfMessage;
	}

	/**
	 * Writes the error message to the response message payload
	 *
	 * @param response Response message
	 * @param ex       Exception that was thrown
	 */
	protected void writeErrorProperties(WorkflowMessage response, Throwable ex) {
		WorkflowPayload payload = response.getPayload();
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		payload.putValue(ERROR, ex.getMessage());
	}


	
	/**
	 * <p>Serializes the received object to XML</p>
	 * @param obj Object to serialize
	 */
    @SuppressWarnings("resource")
	protected String serializeObject(Object obj){    	    	    
	    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
	    BufferedOutputStream bufStream = new BufferedOutputStream(outStream);
	    // Closing the encoder flushes the buffered stream into outStream, so toString must come
	    // after close; the bytes decode with the platform default charset.
	    XMLEncoder encoder=new XMLEncoder(bufStream);
	    encoder.writeObject(obj);
	    encoder.close();
	    
	    return outStream.toString();
    }

	/**
	 * A null varargs array checks nothing; the first name with a null trimmed value throws.
	 */
	protected void validateRequired(WorkflowMessage message, String... paramNames) {

		if (paramNames != null) {
			for ( String paramName : paramNames ) {

				String par = HandlerUtil.getStringValueTrimmed(message, paramName);
				if ( par == null ) {
					throw new MessageRuntimeException( String.format( "Parameter %s is not found or does not have value", paramName ));
				}

			}
		}
	}
	
	/**
	 * <p>
	 * Check is the provided parameter is a negative number throw MessageRuntimeException if do.<br/>
	 * </p> 
	 * @param message The message.
	 * @param paramNames names of the parameters that must not be negative.
	 */
	public void validateIfNegative (WorkflowMessage message, String... paramNames) {

		if (paramNames != null) {
			for ( String paramName : paramNames ) {
				Long par = null;

				try {
					// Expects the value to be present, so validateRequired should run first.
					par = HandlerUtil.getLongValue(message, paramName);
				} catch (NumberFormatException e) {
					throw new MessageRuntimeException("Parameter " + paramName + " cannot be a string");
				}

				// the sign bit is set for negative values
				boolean negative = 0 != (par >> 63);
				if ( negative ) {
					throw new MessageRuntimeException("Parameter " + paramName + " must be positive numeric values. ");
				}
			}
		}
	}

	protected void setLogger(Logger logger) {
		this.logger = logger;
	}

}
