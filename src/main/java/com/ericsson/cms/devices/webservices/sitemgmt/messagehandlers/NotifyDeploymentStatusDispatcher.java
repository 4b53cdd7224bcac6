package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/** 
 * Message Handler for the Notify Deployment Status message
 * 
 *
 */
public class NotifyDeploymentStatusDispatcher extends SiteManagementMessageHandler 
{
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(NotifyDeploymentStatusDispatcher.class));
    
    public NotifyDeploymentStatusDispatcher() {
        setLogger(logger);
    }
    
    // Maps message UIDs to tracking status names
    private static final Map<String,String> StatusNames = new HashMap<String,String>();
    static {
        StatusNames.put("01SM16","DEPLOYED");
        StatusNames.put("01SM17","DEPLOYMENT_FAILED");
        StatusNames.put("01SM18","NOT_DEPLOYED");
        StatusNames.put("01SM19","DEPLOYMENT_IN_PROGRESS");
    }
    
    /**
     * Updates the tracking status of the site title at the given tracking site,
     * using the status that corresponds to the message UID.
     * If the update fails, throws MessageRuntimeException; otherwise sends ACK back.
     */
    @Override
    protected void performOperation(WorkflowMessage message,
            WorkflowMessage response) throws Exception 
    {
        validateRequired(message,"SiteTitleID", "TrackingSiteExternalId");
        
        Long localTitleId = Util.getLongValue(message, "SiteTitleID");
        String externalId = Util.getStringValueTrimmed(message, "TrackingSiteExternalId");
        
        // The status comes from which message this is, not from a parameter.
        String muid = message.getMessageUID().getUID();
        // A UID missing from the map gives null. valueOf then throws inside the try, so the
        // failure is reported as MessageRuntimeException.
        String status = StatusNames.get(muid);
        
        try {
        	ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        	siteManager.updateTrackingStatus(externalId, localTitleId, TrackingStatus.valueOf(status));
        } catch(Exception e) {
            String msg = "Failed to notify about the deployment status, error: " + e.getMessage();
            throw new MessageRuntimeException(msg, e);
        }
        // The ack is only set once the update has gone through.
        response.setType(MessageType.ack);
    }
}
