/*
 * Answers a workflow request with the id and name of the distribution site associated with a
 * TitleID. performOperation looks up the site manager and then queries the associated site in two
 * separate try blocks, so the failure message tells which step failed. Both blocks catch only
 * RuntimeException. A title with no associated site is reported as a MessageRuntimeException
 * rather than as an empty ack.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * Returns the site associated with the specified title.
 *
 */
public class GetSiteForTitleMessageDispatcher extends SiteManagementMessageHandler {

    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(GetSiteForTitleMessageDispatcher.class));

    public GetSiteForTitleMessageDispatcher() {
        setLogger(logger);
    }

    @Override
    protected void performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        // Ensure message has required parameter
        validateRequired(request, "TitleID");

        // titleId goes to the site manager without any range check here.
        Long titleId = Util.getLongValue(request, "TitleID");
        ISiteManager siteManager = null;
        DistributionSite site = null;

        try {
            siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
        } catch (RuntimeException e) {
            String msg = new StringBuilder("Failed to lookup the Site Manager service, error: ")
                    .append(e.getLocalizedMessage()).toString();
            throw new MessageRuntimeException(msg,e);
        }

        try {
            // A RuntimeException here is reported with the title id in brackets, e.g. "Failed to
            // get the site associated with title[42], error: ..." followed by the localized cause
            // message.
            site = siteManager.getAssociatedDistributionSite(titleId);
        } catch (RuntimeException e) {
            String msg = new StringBuilder("Failed to get the site associated with title[").append(titleId).append("], ")
                    .append("error: ").append(e.getLocalizedMessage()).toString();
            throw new MessageRuntimeException(msg,e);
        }

        // A null result means the lookup succeeded but found no site, so it gets its own message
        // instead of the "Failed to get" wording above.
        if (site == null) {
            String msg = new StringBuilder("The title[").append(titleId).append("] is not associated with a site.").toString();
            throw new MessageRuntimeException(msg);
        }

        response.setType(WorkflowMessage.MessageType.ack);
        response.putValue("SiteID", site.getId().toString());
        response.putValue("SiteName", site.getName());
    }

}
