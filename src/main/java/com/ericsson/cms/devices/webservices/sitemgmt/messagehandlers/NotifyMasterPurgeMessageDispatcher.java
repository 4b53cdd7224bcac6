/*
 * Purges the site titles of a master title when a purge message arrives. Unlike the other handlers
 * here it uses the site title manager, looked up under its own name. It acknowledges only after
 * purgeSiteTitles returns, and lookup and purge failures are wrapped in a MessageRuntimeException.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import org.apache.log4j.Logger;

/** 
 * Message Handler for the 'Master purge' message
 * 
 *
 */
public class NotifyMasterPurgeMessageDispatcher extends SiteManagementMessageHandler 
{
	private Logger logger = new TitleWoContextLogger(Logger.getLogger(NotifyMasterPurgeMessageDispatcher.class));
	
	public NotifyMasterPurgeMessageDispatcher()
	{
		setLogger(logger);
	}
	
	@Override
	protected void performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception 
	{
		validateRequired(message, "TitleID");
		
		Long titleId = com.tandbergtv.watchpoint.communication.Util.getLongValue(message, "TitleID");
	    
		// Only negative ids are refused, before any lookup; this throw is outside the try, so its
		// message reaches the caller as is.
		if (titleId < 0) {
			String msg = "Failed to purge site titles for titleId: "+ titleId + ". TitleId must be positive";
            throw new MessageRuntimeException(msg);
        }

		try {
			// Each request looks up the manager anew.
			ISiteTitleManager siteTitleManager = InjectionUtil.injectInstance("cms/SiteTitleManager/local", ISiteTitleManager.class);
			logger.debug("Inside " + this.getClass().getSimpleName() +", titleId=" + titleId);
			siteTitleManager.purgeSiteTitles(titleId);
		} catch (Exception e) {
			throw new MessageRuntimeException("Failed to purge site titles, error: " + e.getMessage(), e);
		}
		
		response.setType(MessageType.ack);
	}
}
