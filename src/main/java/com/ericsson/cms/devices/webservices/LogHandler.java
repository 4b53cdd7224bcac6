/*
 * Axis handler that logs each SOAP message passing through it, first its content description and
 * then the whole envelope as XML text. A failure while turning the envelope into text is logged
 * rather than thrown as an AxisFault, so the message still goes on through the handler chain.
 */
package com.ericsson.cms.devices.webservices;

import com.mediakind.neptune.common.log.TitleWoContextLogger;

import java.io.StringWriter;

import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.handlers.BasicHandler;
import org.apache.log4j.Logger;

/**
 * This interceptor logs the SOAP messages received by the services. 
 *
 *
 */
public class LogHandler extends BasicHandler {
	
	/** logger */
	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(LogHandler.class));

	private static final long serialVersionUID = 3295835594658908444L;
	
	public LogHandler() {
		logger.info("LogHandler Initialized...");
	}

	@Override
	public void invoke(MessageContext msgContext) throws AxisFault {
		// Axis gives the request or the response here, depending on which flow the handler runs
		// in.
		SOAPMessage message = msgContext.getCurrentMessage();
		logger.info("Received SOAP message : " + message.getContentDescription());
		try {
			StringWriter w = new StringWriter();
			// A transformer with no stylesheet copies the DOM unchanged, so the envelope's root
			// element and everything under it are written as XML into the string writer.
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(message.getSOAPPart().getDocumentElement()), new StreamResult(w));
			logger.info("SOAP envelope : " + w);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

}
