/*
 * Triggers distribution of a title through the site manager. performOperation requires TitleID,
 * looks up the manager on each call, and passes the id to distribute. Any exception in that block
 * is wrapped in a MessageRuntimeException with the cause's message, and the ack is set only after
 * distribute returns.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * Distributes a site title.
 * 
 */
public class DistributeSiteTitleRequestMessageDispatcher extends SiteManagementMessageHandler {

	/**
	 * This logger is an instance field rather than a static one, so each handler instance builds
	 * its own wrapper before the constructor passes it to setLogger.
	 */
	private Logger logger = new TitleWoContextLogger(Logger.getLogger(DistributeSiteTitleRequestMessageDispatcher.class));

	public DistributeSiteTitleRequestMessageDispatcher() {
		setLogger(logger);
	}

	@Override
	protected void performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage) throws Exception {
		validateRequired(requestMessage, Constants.TITLE_ID);
		try {
			final Long titleId = Util.getLongValue(requestMessage, Constants.TITLE_ID);
			final ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
			logger.debug("Inside " + getClass().getSimpleName() + ", titleId=" + titleId);
			
			siteManager.distribute(titleId);
		} catch(final Exception e) {
			throw new MessageRuntimeException("Failed to distribute the Site Title, error: " + e.getMessage(), e);
		}

		responseMessage.setType(WorkflowMessage.MessageType.ack);
	}
}
