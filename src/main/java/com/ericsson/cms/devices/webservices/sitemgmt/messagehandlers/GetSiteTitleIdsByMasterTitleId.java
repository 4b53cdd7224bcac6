/*
 * Maps a master title id and a list of site external ids to the ids of the matching site titles,
 * using the site manager looked up from the container, and returns them as the SiteTitleIds value
 * of an acknowledgement response.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Message handler for getting site title ids by master title id.
 */
public class GetSiteTitleIdsByMasterTitleId extends SiteManagementMessageHandler {
   
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(GetSiteTitleIdsByMasterTitleId.class));
    
    public GetSiteTitleIdsByMasterTitleId() {
        setLogger(logger);
    }

    @Override
    protected void performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {
        validateRequired(message, "MasterTitleId");
        
        // SiteExternalIds is not among the validateRequired names, so its presence is tested here;
        // an empty list passes and reaches the manager as an empty set.
        if (message.getParameterValue("SiteExternalIds") == null) {
            throw new MessageRuntimeException("Parameter SiteExternalIds is not found or does not have value");
        }
        
        Long masterTitleId = com.tandbergtv.watchpoint.communication.Util.getLongValue(message, "MasterTitleId");
        List<String> siteExternalIds = (List<String>)message.getParameterValue("SiteExternalIds");
        
        // Copying into a set drops duplicate ids and their order, so ["a", "a", "b"] is sent as
        // {"a", "b"}.
        Set<String> externalIds = new HashSet<String>(siteExternalIds);
        
        try {
        	ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
            // Only failures from the lookup on are wrapped by this catch; errors from the
            // validation, parsing and cast above reach the caller without the "Failed to obtain"
            // prefix.
            List<Long> siteTitleIds = siteManager.getSiteTitleIds(masterTitleId, externalIds);            
            
            response.setType(MessageType.ack);
            response.putValue("SiteTitleIds", siteTitleIds);
        } catch (Exception e) {
        	String msg = "Failed to obtain the Site Titles, error: " + e.getMessage();
            throw new MessageRuntimeException(msg, e);
        }
        
    }
}
