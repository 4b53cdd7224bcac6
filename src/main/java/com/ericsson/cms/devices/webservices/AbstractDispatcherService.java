package com.ericsson.cms.devices.webservices;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageHandler;
import com.ericsson.cms.devices.webservices.utils.RequestHandler;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.message.IMessageKey;
import com.tandbergtv.workflow.message.IMessageUID;
import com.tandbergtv.workflow.message.MessageUIDImpl;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.util.MarshalException;
import com.tandbergtv.workflow.message.util.Marshaller;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.server.ServiceLifecycle;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import org.apache.log4j.Logger;

/**
 * Abstract class for the webservices dispatching requests to specific handlers dedicated for specific message-ids
 *
 *
 */
public abstract class AbstractDispatcherService implements
		ServiceLifecycle {

	/**
	 * Not final so that subclasses can swap in their own logger through setLogger.
	 */
	private Logger logger = new TitleWoContextLogger(Logger.getLogger(AbstractDispatcherService.class));
	
	/** the request handler */
	protected RequestHandler requestHandler;
	
	/** marshaller for marshalling/unmarshalling the message */
	protected Marshaller marshaller;
	
	/** handlers mapped to specific message-ids */
	protected Map<String, String> messageHandlerMapping;

	
	@Override
	public void destroy() {
		logger.info("Destroyed");
	}

	/**
	 * This method is called everytime a request arrives; it must process the request
	 * @param request
	 * @param response
	 */
	public void process(SOAPEnvelope request, SOAPEnvelope response) {
		// Declared before the try so the catch can still build a NACK; message stays null if
		// parsing the request fails.
		WorkflowMessage message = null;
		WorkflowMessage result = null;
		String messageUID = null;
		MessageHandler messageHandler = null;
		try {
			message = requestHandler.parseRequestForWorkflowMessage(request);
			messageUID = message.getMessageUID().getUID();
			logger.info(String.format("Received soap message id: %s request: %s", messageUID, request));
			// Only message UIDs loaded from the mapping file at init are dispatched; any other UID
			// ends in the catch below and is answered with a NACK.
			if (!messageHandlerMapping.containsKey(messageUID)) {
				throw new IllegalArgumentException("Invalid messageUID: " + messageUID);
			}
			// Each request gets a new handler instance, created from the mapped class name. The
			// class must have a public no-arg constructor and implement MessageHandler; otherwise
			// the failure is answered with a NACK.
			messageHandler = (MessageHandler) Class.forName(messageHandlerMapping.get(messageUID)).newInstance();
			result = messageHandler.handleMessage(message);
			logger.info("Sending response UID: " + result.getMessageUID());
		} catch (Exception oe) {
			logger.error("Failed to handle the Workflow Message.", oe);
			result = generateNackMessage(message, oe);
		}
		// Every outcome, ack or NACK, is written here; if writing it fails, the response carries a
		// SOAP fault instead.
		try {
			SOAPBody body = response.getBody();
			body.addDocument(marshaller.marshal(result));
		} catch (SOAPException ex) {
			logger.error("Failed to add the Workflow Message response to the SOAP response.", ex);
			addSOAPFault(response, ex);
		} catch (MarshalException ex) {
			logger.error("Failed to marshal the Workflow Message response.", ex);
			addSOAPFault(response, ex);
		} catch(Exception ex) {
			logger.error("Unexpected error when writing the Workflow Message response.", ex);
			addSOAPFault(response, ex);
		}
	}

	protected abstract String getHandlerMappingFileName();
	
	protected abstract String getHandlerNodeName();
	
	/**
	 * This method is called before the service can handle any requests
	 */
	@Override
	public void init(Object context) throws ServiceException {
		logger.info("Initializing the service ...with arg0 : " + context);
		try {
			requestHandler = RequestHandler.getInstance();
			marshaller = Marshaller.newMarshaller();
			// All three must load before any request is served; any failure is rethrown as
			// ServiceException so the service does not start.
			messageHandlerMapping = HandlerUtil.loadHandlers(getHandlerMappingFileName(), getHandlerNodeName());
		} catch (Exception e) {
			String msg = "Failed to initialize the AbstractDispatcherService.";
			logger.error(msg, e);
			throw new ServiceException(msg, e);
		}
		logger.info("Successfully initialized the service.");
	}
	
	/**
	 * Utility method for adding a SOAP fault in the response
	 * @param envelope
	 * @param e
	 */
	protected void addSOAPFault(SOAPEnvelope envelope, Throwable e) {
		try {
			// The fault must be added first so that getFault has one to return; the fault string
			// is the exception message, which may be null.
			envelope.getBody().addFault();
			envelope.getBody().getFault().setFaultString(e.getMessage());
		} catch (SOAPException se) {
			logger.error(se.getMessage(), se);
		}
	}
	
	private static final String UNKNOWN_UID = "Unknown UID";
	/**
	 * Utility method for producing a NACK to provide debugging information for an exception
	 * @param message the workflow message that caused the exception
	 * @param ex the exception
	 * @return a nack message with debugging information
	 */
	protected WorkflowMessage generateNackMessage(WorkflowMessage message, Throwable ex) {
		// message is null when the request could not be parsed; the NACK then carries "Unknown
		// UID" and no key.
		IMessageUID uid = message != null ? message.getMessageUID() : new MessageUIDImpl(UNKNOWN_UID);
		IMessageKey key = message != null ? message.getKey() : null;

		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.nack);
		response.putValue("error-message", ex.getMessage());
		response.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
		StringWriter writer = new StringWriter();
		// The full stack trace goes into the NACK under "error-stack", next to "error-message".
		ex.printStackTrace(new PrintWriter(writer));
		response.putValue("error-stack", writer.toString());

		return response;		
	}
	
	/**
	 * Lets subclasses log base-class events under their own class name.
	 */
	protected void setLogger(Logger logger) {
		this.logger = logger;
	}
	
}
