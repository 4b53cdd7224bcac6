/*
 * Targets one title by passing its TitleID to the injected site manager's targetWithRules, then
 * acks. A missing TitleID or any failure during targeting reaches handleMessage, which turns it
 * into a nack with the error text.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import org.apache.log4j.Logger;

/**
 * Message handler to handle {@code tns:TargetTitle} messages.
 * 
 */
public class TargetTitleMessageDispatcher extends SiteManagementMessageHandler {

	private Logger logger = new TitleWoContextLogger(Logger.getLogger(TargetTitleMessageDispatcher.class));
	
	public TargetTitleMessageDispatcher(){
		// Passes this logger to the base class, so handleOperationException logs failures under
		// this class.
		setLogger(logger);
	}
	
	@Override
	protected void performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		validateRequired(message, "TitleID");
		
		// Any failure is rethrown as MessageRuntimeException with its cause kept. Logging it here
		// would duplicate the base-class log.
		try {
			Long titleId = Util.getLongValue(message, "TitleID");
			logger.debug("Inside "+ getClass().getSimpleName() +", titleId="+titleId);
			
			ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
			siteManager.targetWithRules(titleId);

		} catch (Exception e) {
			//throw exception without logging because the error is logged in handleOperationException()
			throw new MessageRuntimeException("Failed to target the title, error: "+e.getMessage(), e);
		}

		// Reached only after targetWithRules returns normally.
		response.setType(MessageType.ack);
	}
}
