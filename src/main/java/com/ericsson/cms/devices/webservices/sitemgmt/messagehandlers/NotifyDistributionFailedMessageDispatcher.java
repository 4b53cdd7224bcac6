/*
 * Records that distribution of a title failed. The title id and the optional failure reason are
 * read from the message, and the reason is wrapped in a DistributionFailureInfo. The site manager
 * looked up from the container then marks the title failed, along with the action source
 * HandlerUtil derives from the message. The acknowledgement is set only after the update returns.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionFailureInfo;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import org.apache.log4j.Logger;

/** 
 * Message Handler for the 'Distribution failure' message
 * 
 *
 */
public class NotifyDistributionFailedMessageDispatcher extends SiteManagementMessageHandler 
{
	private Logger logger = new TitleWoContextLogger(Logger.getLogger(NotifyDistributionFailedMessageDispatcher.class));
	
	public NotifyDistributionFailedMessageDispatcher()
	{
		setLogger(logger);
	}
	
	@Override
	protected void performOperation(WorkflowMessage message, WorkflowMessage response) throws Exception 
	{
		validateRequired(message, "TitleID");
		
		try {
			// Parsing sits inside the try here, so a TitleID that cannot be read is reported with
			// the same "Failed to notify" prefix as an update failure.
			Long titleId = Util.getLongValue(message, "TitleID");
			// FailureReason is not in validateRequired, so a request may omit it.
			String failureReason = Util.getStringValueTrimmed(message, "FailureReason");
			
			ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
			logger.debug("Inside " + this.getClass().getSimpleName() +", titleId=" + titleId);
			
			ITitleActionSource source = HandlerUtil.getActionSource(message);
			DistributionFailureInfo failureInfo = new DistributionFailureInfo(failureReason);
			siteManager.updateDistributionStatusFailed(titleId, failureInfo, source);
		} catch(Exception e) {
			String msg = "Failed to notify about the failed distribution of the Site Title, error: " + e.getMessage();
			throw new MessageRuntimeException(msg, e);
		}
		response.setType(MessageType.ack);
	}
}
