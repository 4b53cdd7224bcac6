/*
 * Records that a title was distributed. After the required TitleID is parsed, the site manager
 * looked up from the container sets its distribution status to DISTRIBUTED, together with the
 * action source HandlerUtil derives from the message, and the response is then acknowledged.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import org.apache.log4j.Logger;

/** 
 * Message Handler for the 'Distribution Success' message
 * 
 *
 */
public class NotifyDistributionSuccessMessageDispatcher extends SiteManagementMessageHandler 
{
	private Logger logger = new TitleWoContextLogger(Logger.getLogger(NotifyDistributionSuccessMessageDispatcher.class));

	public NotifyDistributionSuccessMessageDispatcher()
	{
		setLogger(logger);
	}
	
	@Override
	protected void performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception 
	{
		validateRequired(message,"TitleID");
		// Parsed outside the try, so a TitleID that cannot be read is not wrapped with the notify
		// message below.
		Long titleId = com.tandbergtv.watchpoint.communication.Util.getLongValue(message, "TitleID");
		
		try {
			ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
			logger.debug("Inside " + this.getClass().getSimpleName() +", titleId=" + titleId);
			
			ITitleActionSource source = HandlerUtil.getActionSource(message);
			siteManager.updateDistributionStatus(titleId, DistributionStatus.DISTRIBUTED, source);
		} catch(Exception e) {
			String msg = "Failed to notify about the successful distribution of the Site Title, error: " + e.getMessage();
			throw new MessageRuntimeException(msg, e);
		}
		 // Any failure above throws before this line, so no acknowledgement is set for a failed
		 // update.
		 response.setType(MessageType.ack);
	}
}
