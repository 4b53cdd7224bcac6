package com.ericsson.cms.devices.webservices.contractmgmt.autoassociate.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.ejb.License;
import com.ericsson.service.ICMLicenseProxyService;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 * Message handler used to associate the specified title id with the specified
 * license
 */
public class AssociateTitleToLicenseMessageHandler extends AbstractMessageHandler
{        
    // defines the label for lookup of the EJB service.  NOTE: Match this 
    // to the JNDI name of the EJB.
    private static final String LICENSE_MANAGER_SERVICE = "cms/CMLicenseManager/local";
    
    // defines the field used in the workflow messages
    public static final String LICENSE_ID = "licenseId";
    
    // defines the logger for this class
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(AssociateTitleToLicenseMessageHandler.class));

    /**
     * Default constructor 
     */
    public AssociateTitleToLicenseMessageHandler()
    {
        // The logger is handed to the base handler so its messages use the wrapped logger.
        setLogger(logger);
    }
    
    /**
     * Associates the specified title to the specified license.  This handler will try to get
     * the Contract Manager service specified at the "cms/CMLicenseManager/local" label.  If an associate is 
     * successful, the workflow message response (ACK) will be generated, otherwise, a workflow message (NACK)
     * will be generated
     * 
     * @param message
     * @throws Exception
     */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage resp)
            throws Exception 
    {
        // verify all required fields are set.
        validateRequired(message, LICENSE_ID, "titleId");
        
        // initialize variables used in building response
        WorkflowMessage response = null;
        Long titleId = null;
        Long licenseId = null;
        
        //null check has already been performed
        try
        {
            // The titleId is parsed first. If it fails, licenseId is never parsed.
            titleId = Long.parseLong(HandlerUtil.getStringValueTrimmed(message, "titleId"));
            licenseId = Long.parseLong(HandlerUtil.getStringValueTrimmed(message, LICENSE_ID ));
        }
        catch (NumberFormatException e)
        {
            response = WorkflowMessageFactory.createNackMessage(message);
            // A variable is assigned only after its parse succeeds. A null titleId therefore means
            // titleId failed; otherwise licenseId failed.
            if (titleId == null){
                response.putValue("error-message", 
                    "NumberFormatException: The value " + 
                    HandlerUtil.getStringValueTrimmed(message, "titleId") + 
                    " is not valid for field " + "titleId" + ".");
            }
            else if (licenseId == null){
                response.putValue("error-message", 
                    "NumberFormatException: The value " + 
                    HandlerUtil.getStringValueTrimmed(message, LICENSE_ID) + 
                    " is not valid for field " + LICENSE_ID + ".");
            }
            // A NACK is returned without contacting the license service.
            return response;
        }
        
        // lookup the license service.  If the service does not exist, a runtime exception will be 
        // generated and caught by the process module of the dispatcher
        //
        // call the Contract Manager service to associate the specified title to the specified license
        //
        ICMLicenseProxyService licenseService = (ICMLicenseProxyService)HandlerUtil.getService(LICENSE_MANAGER_SERVICE);
        
        // The service takes the license id first and the title id second.
        License license = licenseService.associateTitle(licenseId, titleId );

        // determine if a license was returned and build the response accordingly
        if (license != null)
            response = WorkflowMessageFactory.createAckMessage(message);
        else 
        {
            // A null license means no association was made, and this is reported as a NACK rather
            // than an exception.
            response = WorkflowMessageFactory.createNackMessage(message);
            response.putValue("error-message", 
            "No Contract/License could be associated with the Title.");
        }
        return response;
    }
}
