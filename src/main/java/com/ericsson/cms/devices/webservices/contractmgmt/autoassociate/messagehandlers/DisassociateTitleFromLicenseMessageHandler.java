package com.ericsson.cms.devices.webservices.contractmgmt.autoassociate.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.service.ISmAssetsManager;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 * Message handler used to remove the specified title id from the associated
 * license.
 */
public class DisassociateTitleFromLicenseMessageHandler extends AbstractMessageHandler 
{
    // defines the label for lookup of the EJB service.  NOTE: Match this 
    // to the JNDI name of the EJB.
    private static final String ASSETS_MANAGER_SERVICE = "cms/SmAssetsManager/local";
    
    // defines the logger for this class
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(DisassociateTitleFromLicenseMessageHandler.class));

    /**
     * Default Constructor
     */
    public DisassociateTitleFromLicenseMessageHandler()
    {
        // The logger is handed to the base handler so its messages use the wrapped logger.
        setLogger(logger);
    }
    
    /**
     * @see com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler#performOperation(com.tandbergtv.workflow.message.WorkflowMessage, com.tandbergtv.workflow.message.WorkflowMessage)
     */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage resp) throws Exception 
    {
        // verify all required fields are set.
        validateRequired(message, "titleId");
        
        // initialize variables used in building response
        WorkflowMessage response = null;
        Long titleId = null;
        
        //null check already performed.
        try
        {
            // A non-numeric or out-of-range titleId, such as "abc" or a value above
            // Long.MAX_VALUE, returns a NACK before the assets service is looked up.
            titleId = Long.parseLong(HandlerUtil.getStringValueTrimmed(message, "titleId"));
        }
        catch (NumberFormatException e)
        {
            response = WorkflowMessageFactory.createNackMessage(message);
            response.putValue("error-message", 
                    "NumberFormatException: The value " + 
                    HandlerUtil.getStringValueTrimmed(message, "titleId") + 
                    " is not valid for field " + "titleId" + ".");
            return response;
        }
        
        // lookup the assets service.  If the service does not exist, a runtime exception will be 
        // generated and caught by the process module of the dispatcher
        //
        // call the service to disassociate the specified title from its license
        //
        ISmAssetsManager assetsManager = (ISmAssetsManager)HandlerUtil.getService(ASSETS_MANAGER_SERVICE);       
        // failures are reported as exceptions, so no status is checked here
        assetsManager.disAssociateAsset(titleId);
        
        // no return value is produced, so generate a successful return message
            response = WorkflowMessageFactory.createAckMessage(message);
        // An ACK is returned only when disAssociateAsset returned normally. An exception from it
        // leaves this method without a response.
        return response;
    }

}
