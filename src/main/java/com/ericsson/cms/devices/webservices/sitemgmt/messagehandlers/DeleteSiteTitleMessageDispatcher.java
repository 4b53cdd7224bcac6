/*
 * Deletes a site title through the site title manager. performOperation checks that TitleID is
 * present, reads it with the optional isForceDelete flag, and calls deleteTitle. Any failure in
 * that block is rethrown as a MessageRuntimeException that carries the cause's message, so the ack
 * is set only when deletion returns normally.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * Handles deletion of an existing site title.
 * 
 */
public class DeleteSiteTitleMessageDispatcher extends SiteManagementMessageHandler {

	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(DeleteSiteTitleMessageDispatcher.class));

	public DeleteSiteTitleMessageDispatcher() {
		setLogger(logger);
	}

	/**
	 * Resolved once for each handler instance by this field initializer, using the same lookup
	 * name as Constants.SITE_TITLE_MANAGER_URI.
	 */
	private ISiteTitleManager siteTitleManager = InjectionUtil.injectInstance("cms/SiteTitleManager/local",
			ISiteTitleManager.class);

	static private final String IS_FORCE_DELETE = "isForceDelete";

	@Override
	protected void performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage) throws Exception {
		validateRequired(requestMessage, Constants.TITLE_ID);
		try {
			Long titleId = Util.getLongValue(requestMessage, Constants.TITLE_ID);
			boolean isForceDelete = Util.getBooleanValue(requestMessage, IS_FORCE_DELETE);
			logger.debug("Inside " + getClass().getSimpleName() + ", titleId=" + titleId);
			siteTitleManager.deleteTitle(titleId, isForceDelete);
		} catch(Exception e) {
			throw new MessageRuntimeException("Failed to delete the Site Title, error: " + e.getMessage(), e);
		}

		responseMessage.setType(WorkflowMessage.MessageType.ack);
	}
}
