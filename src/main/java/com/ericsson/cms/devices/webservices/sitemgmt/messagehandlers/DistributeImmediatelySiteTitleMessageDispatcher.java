/*
 * Schedules one site title for immediate distribution to the site it belongs to. performOperation
 * requires SiteTitleID, looks up the site manager, and fetches the distribution site title and its
 * associated site. It then runs both validations and calls distributeImmediately with a
 * one-element id list. Every exception from the lookup through the distribution call becomes a
 * MessageRuntimeException that includes the cause's text, and the ack is set only after all steps
 * return.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.sitemgmt.Constants;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Performs the request to schedule the current title for immediate distribution. 
 * 
 */
public class DistributeImmediatelySiteTitleMessageDispatcher extends SiteManagementMessageHandler {

	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(DistributeImmediatelySiteTitleMessageDispatcher.class));

	public DistributeImmediatelySiteTitleMessageDispatcher() {
		setLogger(logger);
	}

	@Override
	protected void performOperation(WorkflowMessage requestMessage, WorkflowMessage responseMessage) throws Exception {
		validateRequired(requestMessage, Constants.SITE_TITLE_ID);
		// Read outside the try block, so any exception raised here is not wrapped by the catch
		// below.
		long siteTitleId = Util.getLongValue(requestMessage, Constants.SITE_TITLE_ID);
		List<Long> localTitleIds = new ArrayList<Long>();
		
		//note: this currently works for individual title distribution. If multiple titles has to be requested, the request message must be set accordingly with one ID per instance.
		localTitleIds.add(siteTitleId);
		
		try {
			ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local",
					ISiteManager.class);
			
			DistributionSiteTitle dst = siteManager.getDistributionSiteTitle(siteTitleId);
			DistributionSite ds = siteManager.getAssociatedDistributionSite(siteTitleId);	
			// A missing associated site yields -1 instead of a null dereference; the validations
			// receive that value together with the null site.
			int siteId = (ds!=null)?ds.getId().intValue():-1;
					
			siteManager.validateTitleforDistribution(dst, siteTitleId, siteId);		
			siteManager.validateDistributionSiteforDistribution(ds);
						
			siteManager.distributeImmediately(siteId, localTitleIds);
		} catch(Exception e) {
			String msg = "Failed to distribute the given Site Title, error: " + e.getMessage();
			throw new MessageRuntimeException(msg, e);
		}

		responseMessage.setType(WorkflowMessage.MessageType.ack);
	}
}
