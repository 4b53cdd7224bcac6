/*
 * Returns a title's priority string under "priority" in an ack message. The request must carry
 * "titleId". The priority is read through an ITitleManager that is looked up from the default
 * ServiceRegistry on each call.
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class GetTitlePriorityMessageHandler extends AbstractMessageHandler {
	
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(GetTitlePriorityMessageHandler.class));
	private static final String TITLE_ID = "titleId";
	private static final String PRIORITY = "priority";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) {
		validateRequired(message, TITLE_ID);
		Long titleId = HandlerUtil.getLongValue(message, TITLE_ID);
		

		// There is no existence check here, so a missing title is handled however getPriority
		// handles it.
		String priority = getTitleManager().getPriority(titleId);
		
		LOGGER.info(String.format("Priority of title[%d]:%s", titleId, priority));
		response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(PRIORITY, priority);
		return response;
	}
	
	/**
	 * The manager is looked up on every call and never cached in a field.
	 */
	private ITitleManager getTitleManager(){
		return ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}

}
