/*
 * Computes the site ids a title would be targeted to by passing the title to a rule execution
 * handler that is injected when the handler is built. The request must carry "titleId". A title
 * that cannot be found gives a nack with an error message. Otherwise the site ids are returned as
 * a list under "targetSiteIds" in an ack.
 */
package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.cms.rules.service.category.IRuleExecutionHandler;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.Set;

import org.apache.log4j.Logger;

public class GetTitleTargetSitesMessageHandler extends AbstractMessageHandler {
	
	private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(GetTitleTargetSitesMessageHandler.class));
	private static final String TITLE_ID = "titleId";
	private static final String TARGET_SITE_IDS = "targetSiteIds";
	
	/**
	 * Set once in the constructor and shared by every message this handler processes.
	 */
	private IRuleExecutionHandler ruleRunner;
	
	public GetTitleTargetSitesMessageHandler() {
		// Injection under this name runs once at construction, not for each message.
		ruleRunner = InjectionUtil.injectInstance("cms/EventHandler/local", IRuleExecutionHandler.class);
	}

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message, WorkflowMessage response) {
		validateRequired(message, TITLE_ID);
		Long titleId = HandlerUtil.getLongValue(message, TITLE_ID);
		
		Title title = getTitleManager().get(titleId);
		
		WorkflowMessage resp;
		// A null title produces a nack carrying the error text, and the rule runner is not called.
		if(title == null){
			String errorMessage = String.format("Can not find title by title id[%d]", titleId);
			LOGGER.error(errorMessage);
			resp = WorkflowMessageFactory.createNackMessage(message);
			resp.setErrorMessage(errorMessage);
		}else{
			Set<Integer> targetSiteIds = ruleRunner.getTargetedSites(title);
			LOGGER.info(String.format("Targeting sites of title[%d]:%s", titleId, targetSiteIds.toString()));
			resp = WorkflowMessageFactory.createAckMessage(message);
			// The set is copied into a list, so the ids keep the set's iteration order.
			resp.putValue(TARGET_SITE_IDS, new ArrayList<Integer>(targetSiteIds));
		}
		
		return resp;
	}
	
	/**
	 * Looked up from the registry on every call, the same way as in the priority handler.
	 */
	private ITitleManager getTitleManager(){
		return ServiceRegistry.getDefault().lookup(ITitleManager.class);
	}

}
