/*
 * Passes a targeting notice for a title at a site to the site title manager, telling it whether
 * the site title's master title is an offer. Both ids are required, and nothing is caught here, so
 * any lookup failure reaches the caller unwrapped.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

public class NotifyTargetedDispatcher extends SiteManagementMessageHandler {
    @Override
    protected void performOperation(WorkflowMessage message,
            WorkflowMessage response) throws Exception {
        validateRequired(message, "TitleID", "SiteID");
        Long titleId = com.tandbergtv.watchpoint.communication.Util.getLongValue(message, "TitleID");
        Long siteId = com.tandbergtv.watchpoint.communication.Util.getLongValue(message, "SiteID");
        // The site id is narrowed to int for this lookup but passed as a Long to notifyTargeted.
        DistributionSiteTitle siteTitle = HandlerUtil.getSiteManager().getDistributionSiteTitle(titleId, siteId.intValue());
        boolean isOffer = HandlerUtil.getTitleManager().isOffer(siteTitle.getMasterTitle());
        HandlerUtil.getSiteTitleManager().notifyTargeted(isOffer, titleId, siteId);
        response.setType(MessageType.ack);
    }      
}
