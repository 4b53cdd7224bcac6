package com.ericsson.cms.devices.webservices.contenttrafficking;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.watchpoint.pmm.communication.PMMMessageService;
import com.tandbergtv.watchpoint.pmm.util.XMLDocumentUtility;
import com.tandbergtv.workflow.message.IMessage;
import com.tandbergtv.workflow.message.MessageImpl;
import com.tandbergtv.workflow.message.StringPayload;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.util.MarshalException;
import com.tandbergtv.workflow.message.util.Marshaller;
import com.tandbergtv.workflow.message.util.Unmarshaller;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * 
 * <p>
 * This class is the web service used to receive workflow messages.  This
 * implementation simply forwards the message to the PMMMessageService
 * </p>
 */
public class ContentTraffickingWebService extends AbstractDispatcherService 
{
    /**
     * Wrapping the log4j logger in TitleWoContextLogger routes every message from this service
     * through that wrapper.
     */
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ContentTraffickingWebService.class));
    
    /**
     * Constructor
     */
    public ContentTraffickingWebService()
    {
        // The logger is handed to the base dispatcher so its own messages use the same wrapped
        // logger.
        super.setLogger(logger);
    }

    /**
     * Processes the request and provides a reponse.
     */
    @Override
    public void process(SOAPEnvelope request, SOAPEnvelope response)
    {
        // define the workflow message referenced by the request and response
        WorkflowMessage message = null;
        WorkflowMessage result = null;

        // Any failure while parsing, forwarding or unwrapping is turned into a NACK workflow
        // message below, not a SOAP fault, so callers still get a workflow-level reply.
        try {
            //log the request
            logger.debug(new StringBuilder("Received soap request: ").append(request).toString());
            
            //parse the request to retrieve the workflow message
            message = requestHandler.parseRequestForWorkflowMessage(request);
            
            //get an IMessage from the workflow message
            IMessage iMessage = getIMessage(message);
            
            //forward the request to the message service
            PMMMessageService pmmService = HandlerUtil.getPMMMessageService();
            // The PMM service is called synchronously; its returned message carries the reply
            // workflow message as XML text.
            IMessage pmmResponse = pmmService.receive(iMessage);
            
            //get the workflow message from the response
            result = getWorkflowMessage(pmmResponse);
                        
            //log the UID of the response
            logger.debug(new StringBuilder("Sending response UID: ").append(result.getMessageUID()).toString());
        }
        catch (Exception oe)
        {
            logger.error("Failed to handle the Workflow Message.", oe);
            // If parsing the request failed, message is still null here and is passed to
            // generateNackMessage as is.
            result = generateNackMessage(message, oe);
        }
        
        // add the result to the SOAP body
        try
        {
            SOAPBody body = response.getBody();
            // Uses the marshaller inherited from the base class, while getIMessage builds a fresh
            // Marshaller each time.
            body.addDocument(marshaller.marshal(result));
        }
        catch (SOAPException ex)
        {
            logger.error("Failed to add the Workflow Message response to the SOAP response.", ex);
            // A SOAP fault is produced only when writing the response fails. Processing errors
            // were already converted to a NACK above.
            addSOAPFault(response, ex);
        }
        catch (MarshalException ex)
        {
            logger.error("Failed to marshal the Workflow Message response.", ex);
            addSOAPFault(response, ex);
        }
        catch (Exception ex)
        {
            logger.error("Unexpected error when writing the Workflow Message response.", ex);
            addSOAPFault(response, ex);
        }
    }
    
    /**
     * @see com.ericsson.cms.devices.webservices.AbstractDispatcherService#getHandlerMappingFileName()
     */
    @Override
    protected String getHandlerMappingFileName()
    {
        // no handlers.
        return "";
    }

    /**
     * @see com.ericsson.cms.devices.webservices.AbstractDispatcherService#getHandlerNodeName()
     */
    @Override
    protected String getHandlerNodeName()
    {
        // no handlers.
        return "";
    }

    /**
     * Retrieves a WorkflowMessage from an IMessage object
     * @return the workflow message held in the payload
     * @throws Exception
     */
    private WorkflowMessage getWorkflowMessage(IMessage message) throws Exception
    {
        //get the payload.
        Document doc = XMLDocumentUtility.loadXml(message.getPayload().getContent());
        
        //unmarshall the workflow message
        return Unmarshaller.unmarshal(doc);
    }
    
    /**
     * Creates an IMessage from a Workflow message.  It simply embedds the XML
     * from the workflow message to the payload of the IMessage.
     * 
     * @return the message carrying the workflow message XML
     * @throws Exception
     */
    private IMessage getIMessage(WorkflowMessage message) throws Exception
    {
        //marshall the workflow message.
        Document document = Marshaller.newMarshaller().marshal(message);
        // The workflow message goes to PMM as XML text: marshal to a Document, then to a String,
        // then wrap it in a StringPayload. getWorkflowMessage reverses these steps on the reply.
        String documentText = XMLDocumentUtility.convertToString(document);
        
        //create an IMessage with this document as the payload.
        return new MessageImpl(new StringPayload(documentText));
    }
}
