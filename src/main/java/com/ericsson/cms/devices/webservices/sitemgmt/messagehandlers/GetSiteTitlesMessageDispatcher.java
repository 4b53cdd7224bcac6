/*
 * Lists the site copies of a title as one comma-separated string. The required TitleID is parsed
 * and checked for sign, the site manager looked up from the container returns the copies, and
 * their ids are joined into the SiteTitleIDs value of an acknowledgement response. Only the lookup
 * is wrapped in a MessageRuntimeException; building the string runs after the try.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import java.util.Collection;

import org.apache.log4j.Logger;

/** 
 * Message Handler for Site Title message
 * 
 *
 */
public class GetSiteTitlesMessageDispatcher extends SiteManagementMessageHandler 
{
   
	private  Logger logger = new TitleWoContextLogger(Logger.getLogger(GetSiteTitlesMessageDispatcher.class));
	
    public GetSiteTitlesMessageDispatcher() {
        setLogger(logger);
    }
    
    @Override
    protected void performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception {

        validateRequired(message,"TitleID");
        
        Long titleId = com.tandbergtv.watchpoint.communication.Util.getLongValue(message, "TitleID");
	    
        if (titleId < 0) {
            throw new MessageRuntimeException("Parameter TitleID is Negative");
        }

        Collection<Title> siteTitles = null;

    	try {
        	ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
            logger.debug("Inside " + this.getClass().getSimpleName() +", titleId=" + titleId);
    		siteTitles = siteManager.getSiteCopies(titleId);
        } catch (Exception e) {
            throw new MessageRuntimeException("Failed to obtain the Site Title copies, error: "
                    + e.getMessage(), e);
        }

    	// Comma-separated list of the site copy ids
    	StringBuilder sb = new StringBuilder("");
    	
    	// A null or empty result is not an error: the response then carries an empty string.
    	if(siteTitles != null && !siteTitles.isEmpty())
    	{
    		for(Title title: siteTitles)
    		{
    			// The separator goes in front of every id but the first, so copies with ids 7 and
    			// 9 give "7, 9".
    			if(!sb.toString().isEmpty())
    			{
    				sb.append(", ");
    			}
    			
       			sb.append(title.getId());
    		}
    	}
    	
    	response.putValue("SiteTitleIDs", sb.toString());
        response.setType(MessageType.ack);
    }
}
