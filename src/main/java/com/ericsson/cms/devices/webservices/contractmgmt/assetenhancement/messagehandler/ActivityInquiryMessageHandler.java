package com.ericsson.cms.devices.webservices.contractmgmt.assetenhancement.messagehandler;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.service.ILicenseDetailsProxyService;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

/**
 *
 * <p>
 * Message handler for the activity inquiry API.  Based on the current license for the given title,
 * it returns whether the requested activity is required.
 * </p>
 * 
 */
public class ActivityInquiryMessageHandler extends AbstractMessageHandler 
{
    // defines the label for lookup of the Contract/License Manager service.  NOTE: Match this 
    // to the JNDI name of the EJB when deploying.
    //
    private static final String CONTRACT_MANAGER_SERVICE = "cms/LicenseDetailsManager/local";
    
    // defines the fields used in the workflow message
    public static final String ACTIVITY_NAME = "activityName";
    public static final String ACTIVITY_REQUIRED = "activityRequired";
    public static final String DELIVERY_LOCATION = "deliveryLocation";
    public static final String DEVICE = "device";
    public static final String PLATFORM = "platform";
    public static final String PROVIDER_ID = "providerId";
    
    // defines the logger for this class
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ActivityInquiryMessageHandler.class));

    /**
     * Default constructor
     */
    public ActivityInquiryMessageHandler()
    {
        // The logger is handed to the base handler so its messages use the wrapped logger.
        setLogger(logger);
    }
    
    /**
     * Performs the activity inquiry by requesting the ILicenseDetailsProxyService for
     * information about the current license for the given title.
     * 
     * @param message
     * @throws Exception
     */
    @Override
    protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage resp) throws Exception 
    {
        // verify all required fields are set.
        validateRequired(message, PROVIDER_ID, "titleId", DELIVERY_LOCATION, ACTIVITY_NAME);
        
        // initialize variables used in building response
        //
        WorkflowMessage response = null;
        Long titleId;
        
        //null check has already been performed
        try
        {
            // Long.parseLong accepts only an optional sign and decimal digits within the long
            // range. Values such as "12a", "1.5" or "9223372036854775808" throw
            // NumberFormatException, which becomes a NACK.
            titleId = Long.parseLong(HandlerUtil.getStringValueTrimmed(message, "titleId"));
        }
        catch (NumberFormatException e)
        {
            // A bad titleId is reported as a NACK before the activity name is checked. An invalid
            // activity name, by contrast, throws out of this method.
            response = WorkflowMessageFactory.createNackMessage(message);
            response.putValue("error-message", 
                    "NumberFormatException: The value " + 
                    HandlerUtil.getStringValueTrimmed(message, "titleId") + 
                    " is not valid for field " + "titleId" + ".");
            return response;
        }        
        
        // Get activity field
        ActivityName activity = validateActivityName ( HandlerUtil.getStringValueTrimmed(message, ACTIVITY_NAME) );
        
        // Get Context sensitive info
        String provider = HandlerUtil.getStringValueTrimmed(message, PROVIDER_ID);
        // Only providerId, titleId, deliveryLocation and activityName are validated. Platform and
        // device are optional and passed to the service exactly as read.
        String deliveryLocation = HandlerUtil.getStringValueTrimmed(message, DELIVERY_LOCATION );
        String platform = HandlerUtil.getStringValueTrimmed(message, PLATFORM );
        String device = HandlerUtil.getStringValueTrimmed(message, DEVICE );
        
        // lookup the message service.  If the service does not exist, a runtime exception will be 
        // generated and caught by the process module of the dispatcher
        //
        ILicenseDetailsProxyService service = (ILicenseDetailsProxyService)HandlerUtil.getService(CONTRACT_MANAGER_SERVICE);
        
        // query for asset enhancement details associated to the title
        LicenseDetails details = service.findAEDetailsForTitle( provider, titleId, deliveryLocation, platform, device );
        
        // When no current license covers the title, a NACK is returned and activityRequired is not
        // set.
        if ( details == null )
        {
            // Return a NACK
            response = WorkflowMessageFactory.createNackMessage(message);
            response.putValue("error-message",
            "No Contract/License associated with the Title currently."); 
        }
        else
        {
            // Return the AE details from the current license
            boolean activityRequired = false;
            // Each activity maps to one asset-enhancement flag on the license. An enum constant
            // with no case here leaves activityRequired false.
            switch ( activity )
            {
                case WaterMarking:
                    activityRequired = details.getAeWatermarking();
                    break;
                case FingerPrinting:
                    activityRequired = details.getAeFingerprinting();
                    break;
                case Transcoding:
                    activityRequired = details.getAeTranscoding();
                    break;
                case AdRemoval:
                    activityRequired = details.getAeAdRemoval();
                    break;
                case ContentEdit:
                    activityRequired = details.getAeContentEdit();
                    break;
                case QualityCheck:
                    activityRequired = details.getAeQualityCheck();
                    break;
                case ContentSecurity:
                    activityRequired = details.getAeContentSecurity();
                    break;
                default:
                    break;
            }            
            response = WorkflowMessageFactory.createAckMessage(message);
            // The flag is sent as the text "true" or "false", not as a boolean value.
            response.putValue(ACTIVITY_REQUIRED, activityRequired ? "true": "false" );
        }
        return response;
    }    
    
    /**
     * Enum.valueOf matches the exact constant name, so "watermarking" or "WaterMarking " fails.
     * Both a null and an unknown name become an IllegalArgumentException carrying the error text.
     */
    private ActivityName validateActivityName ( String activityName )
    {
        // initialize
        ActivityName activity = null;
        
        // defines the error string used if activity parameter is invalid
        String error = "The value (" + activityName + ") specified for " + ACTIVITY_NAME
        + " was not found. Please check the spelling.";
        
        // Find the activity enum which matches the the activityName supplied
        try 
        {
            activity = ActivityName.valueOf( activityName );
        } 
        catch ( Exception e )
        {
            // throw exception and append error message
            throw new IllegalArgumentException(error, e);
        }
        
        // throw exception because enum was null        
        if (activity == null)
        {
            throw new IllegalArgumentException(error);
        }
            
        return activity;
    }     
}
