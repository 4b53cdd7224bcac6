/*
 * Returns the site title ids of a master title in the order produced by the site manager's
 * dependency ordering, passed unchanged as the SiteTitleIds value of an acknowledgement response.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.util.List;

/**
 * Message handler for getting site title ids in dependency order.
 */
public class GetSiteTitleIdsInDependencyOrder extends SiteManagementMessageHandler {
   
    @Override
    protected void performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        validateRequired(message,"MasterTitleId");
        
        Long masterTitleId= com.tandbergtv.watchpoint.communication.Util.getLongValue(message, "MasterTitleId");
        
        // Zero passes; a negative id is refused before any lookup, and since this throw is outside
        // the try it reaches the caller without the "Failed to obtain" prefix.
        if (masterTitleId < 0) {
            throw new MessageRuntimeException("Parameter MasterTitleId is Negative");
        }
        
        try {
        	// The manager is looked up on each request rather than held in a field.
        	ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
            List<Long> orderedSiteTitleIds = siteManager.getSiteTitleIdsInDependencyOrder(masterTitleId);           
            
            response.setType(MessageType.ack);
            response.putValue("SiteTitleIds", orderedSiteTitleIds);
        } catch (Exception e) {
        	String msg = "Failed to obtain the Site Titles, error: " + e.getMessage();
            throw new MessageRuntimeException(msg, e);
        }
        
    }
}
