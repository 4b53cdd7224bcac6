package com.ericsson.cms.devices.webservices.contractmgmt.autoassociate.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.rules.contract.ILicensingRule;
import com.ericsson.service.ICMLicenseProxyService;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Message handler used to find licenses to associate with the given title.  The
 * response list of licenses will contain the list (possibly empty) of licenses 
 * that are active and meet the same criteria defined in the title 
 * 
 */
public class FindLicensesForTitleMessageHandler extends AbstractMessageHandler 
{
    // defines the label for lookup of the licensing rule service.  NOTE: Match this 
    // to the JNDI name of the EJB when deploying.
    //
    private static final String LICENSE_RULE_SERVICE = "cms/LicensingRuleImpl/local";
    
    // defines the label for lookup of the Contract/License Manager service.  NOTE: Match this 
    // to the JNDI name of the EJB when deploying.
    //
    private static final String LICENSE_MANAGER_SERVICE = "cms/CMLicenseManager/local";
    
    // defines the field used in the workflow message
    public static final String LICENSES_LIST = "licenseIdList";
    
    // defines the logger for this class
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(FindLicensesForTitleMessageHandler.class));

    /**
     * Default constructor.  Sets the logger.
     */
    public FindLicensesForTitleMessageHandler()
    {
        // The logger is handed to the base handler so its messages use the wrapped logger.
        setLogger(logger);
    }
    
    /**
     * Obtains a list of licenses that match the inputted title.  This handler asks the licensing
     * rule service at the "cms/LicensingRuleImpl/local" label for the probable licenses, then keeps
     * only the active ones as reported by the license manager service.
     * 
     * @param message
     * @throws Exception
     */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage resp) throws Exception 
    {
        // verify all required fields are set.
        validateRequired(message, "titleId");
        
        // initialize variables used in building response
        WorkflowMessage response = null;
        Long titleId;
        
        //null check already performed.
        try
        {
            // Parsing failures, for example "12x", produce a NACK before any service lookup.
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
        
        // lookup the licensing rule service.  If the service does not exist, a runtime exception will be 
        // generated and caught by the process module of the dispatcher
        //
        // call the licensing rule service to get the list of licenses that match the title information.
        //
        ILicensingRule licensingRule = (ILicensingRule)HandlerUtil.getService(LICENSE_RULE_SERVICE);
        // The rule service may return null or an empty list. Both cases skip the license manager
        // below.
        List<Long> probableLicenses = licensingRule.identifyLicenses( titleId );
        
        //keep only the active licenses among those that were returned
        List<Long> licenses = null;
        // The license manager is looked up only when there are candidates to filter. With none, it
        // is never called.
        if (probableLicenses != null && !probableLicenses.isEmpty())
        {
            ICMLicenseProxyService licenseManager = (ICMLicenseProxyService)HandlerUtil.getService(LICENSE_MANAGER_SERVICE);
            licenses = licenseManager.getActiveLicenses( probableLicenses );
        }
        
        //null check
        if (licenses == null)
            licenses = new ArrayList<Long>(0);

        //set the license list in the response
        response = WorkflowMessageFactory.createAckMessage(message);
        // The list is never null: an empty list is sent when no active license matches. The
        // response is an ACK even then, so callers must check the list size.
        response.putValue(LICENSES_LIST, licenses );
        return response;
    }
}
