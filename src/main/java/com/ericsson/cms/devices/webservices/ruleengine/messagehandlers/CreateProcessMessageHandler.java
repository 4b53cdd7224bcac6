/*
 * Forwards the incoming workflow message as a SOAP call to the destination HandlerUtil derives
 * from the message, marking it as coming from an HTTP source. The reply is only logged, and the
 * response passed in is returned unchanged. Any failure is logged and rethrown as an
 * AdaptorException.
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.workflow.adaptor.AdaptorException;
import com.tandbergtv.workflow.comm.HTTPDevice;
import com.tandbergtv.workflow.message.WorkflowMessage;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;

public class CreateProcessMessageHandler extends AbstractMessageHandler {
	
	Logger logger = new TitleWoContextLogger(Logger.getLogger(CreateProcessMessageHandler.class));
	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		try {
			logger.debug("Handling message:["+message.getMessageUID().getUID()+"]"+message.getMessageUID().getName());
			logger.debug("Making SOAP call to "+message.getResponseDestination());
			message.setSource(new HTTPDevice(HandlerUtil.getSourceString()));
			SOAPMessage reply = HandlerUtil.sendMessage(message, HandlerUtil.getResponseDestination(message));
			SOAPBody replyBody = reply.getSOAPBody();
			// When the reply has no SOAP body, the whole reply is logged instead of the body's
			// first child.
			logger.debug("Response receieved:"+(replyBody==null?reply:replyBody.getFirstChild()));
			// Nothing from the SOAP reply is copied into the returned response.
			return response;
		} catch  (Exception e) {
			logger.error("Cannot deliver message : "+e.getMessage(),e);
			throw new AdaptorException(e);
		}
	}
}
