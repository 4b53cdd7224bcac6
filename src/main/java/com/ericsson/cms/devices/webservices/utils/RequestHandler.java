package com.ericsson.cms.devices.webservices.utils;

import com.tandbergtv.workflow.message.IMessage;
import com.tandbergtv.workflow.message.MessageImpl;
import com.tandbergtv.workflow.message.StringPayload;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.util.MarshalException;
import com.tandbergtv.workflow.message.util.Unmarshaller;

import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.axis.MessageContext;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Singleton that extracts the WFSMessage element from the SOAP body of the current Axis request.
 */
public final class RequestHandler {

	private static final String WORKFLOW_MESSAGE_ELEMENT = "WFSMessage";
	
	private static RequestHandler instance = null;

	/**
	 * A single builder is shared by every caller of the singleton and is used only to create empty
	 * documents.
	 */
	private DocumentBuilder docBuilder = null;

	
	/**
	 * Create a new instance of a RequestHandler to process SOAP request.
	 */
	private RequestHandler() throws ParserConfigurationException {
		
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace-aware so the imported element keeps its namespace information.
		factory.setNamespaceAware(true);
		
		this.docBuilder =  factory.newDocumentBuilder();
	}

	/**
	 * Get an instance of this request handler. This will create a new one if it has not been
	 * instantiated yet.
	 * 
	 * @return this
	 * @throws ParserConfigurationException
	 */
	public static synchronized RequestHandler getInstance() throws ParserConfigurationException {
		// getInstance is synchronized so at most one instance is ever created.
		if(instance == null) 
			instance = new RequestHandler();
		return instance;
	}
	
	/**
	 * Read the request SOAP envelope and return the {@link WorkflowMessage} object.
	 * 
	 * @param request
	 *            The request as a {@link SOAPEnvelope}.
	 * @return The WPCL {@link WorkflowMessage} message.
	 * @throws OperationException
	 *             If an error is encountered when reading or deserializing the WPCL message element.
	 */
	public WorkflowMessage parseRequestForWorkflowMessage(final SOAPEnvelope request) throws OperationException {
		
		// Convert the request message to a WPCL message.
		final Document workflowMessageDocument = convertToWFSMsgDocument(request);
		
		try {
			// Unmarshalling errors are wrapped in OperationException with the cause kept.
			return Unmarshaller.unmarshal(workflowMessageDocument);
		} catch (MarshalException me) {
			final String msg = "Failed to unmarshal the Workflow Message element in the request.";
			throw new OperationException(msg, me);
		}
	}

	/**
	 * Read the request SOAP envelope and return the {@link IMessage} object.
	 * 
	 * @param request
	 *            The request as a {@link SOAPEnvelope}.
	 * @return The WPCL {@link IMessage} message.
	 * @throws OperationException
	 *             If an error is encountered when reading the WPCL message element.
	 */
	public IMessage parseRequestForIMessage(final SOAPEnvelope request)	throws OperationException {
		
		// Convert the request message to a WPCL message.
		final Document workflowMessageDocument = convertToWFSMsgDocument(request);
		
		/*
		 * Use the utility methods in XmlUtils to serialize the WPCL message element into a String.
		 */
		final String wfsMsg = XmlUtils.toString(workflowMessageDocument);
		// The message is built from the serialized XML text without unmarshalling, so its WPCL
		// content is not validated here.
		return new MessageImpl(new StringPayload(wfsMsg));
	}

	/**
	 * The body is read from the current Axis message context; the request argument is not
	 * consulted.
	 */
	@SuppressWarnings("rawtypes") 
	private Document convertToWFSMsgDocument(final SOAPEnvelope request) throws OperationException {
		
		try {
			// Get the SOAP message from the axis message context.
			final SOAPMessage soapMessage = MessageContext.getCurrentContext().getMessage();
			final SOAPBody body = soapMessage.getSOAPBody();
			
			Element workflowMessageElement = null;
			// The first child whose node name equals WFSMessage exactly wins. A prefixed name such
			// as "ns:WFSMessage" does not match. A failed cast or any other error ends up as
			// OperationException.
			final Iterator iterator = body.getChildElements();
			while ( iterator.hasNext() ) {
				Element element = (Element) iterator.next();
				if ( element.getNodeName().equals(WORKFLOW_MESSAGE_ELEMENT) ) {
					workflowMessageElement = element;
					break;
				}
			}
			
			if ( workflowMessageElement != null ) {
				
				// Import the WPCL message as a new document.
				final Document workflowMessageDocument = this.docBuilder.newDocument();
				// A deep import copies the element and its subtree into a standalone document
				// where it is the root, as the unmarshaller expects.
				final Node messageNode = workflowMessageDocument.importNode(workflowMessageElement, true);
				workflowMessageDocument.appendChild(messageNode);
				
				return workflowMessageDocument;
				
			} else {
				final String error = "Failed to find the Workflow Message in the SOAP request, " +
						"unable to process request.";
				throw new OperationException(error);
			}

		} catch ( SOAPException se ) {
			final String msg = "Failed to read the SOAP Envelope for the resource request.";
			throw new OperationException(msg, se);
		} catch ( DOMException de ) {
			final String msg = "Failed to import the Workflow Message element into a new XML Document.";
			throw new OperationException(msg, de);
		} catch ( Exception ex ) {
			final String msg = 
					"Unexpected error when parsing the SOAP Envelope containing the resource request.";
			throw new OperationException(msg, ex);
		}
		
	}

}
