/*
 * Answers a workflow request with the master title id for a SiteTitleID. performOperation loads
 * the distribution site title through the site manager and reads the original id of its title. A
 * missing site title, a lookup failure or a title with no original id becomes a
 * MessageRuntimeException. On success it acks with MasterTitleId as text.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * Returns the master title id of the specified site title.
 *
 */
public class GetMasterTitleMessageDispatcher extends SiteManagementMessageHandler {

    private Logger logger = new TitleWoContextLogger(Logger.getLogger(GetSiteTitlesMessageDispatcher.class));

    public GetMasterTitleMessageDispatcher() {
        setLogger(logger);
    }

    @Override
    protected void performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        validateRequired(request, "SiteTitleID");

        Long siteTitleId = Util.getLongValue(request, "SiteTitleID");
        Long masterTitleId = null;

        try {
            ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
            logger.debug("Inside " + getClass().getSimpleName() + ", siteTitleId=" + siteTitleId);
            DistributionSiteTitle dstSiteTitle = siteManager.getDistributionSiteTitle(siteTitleId);
            // This throw is inside the try, so the catch below logs it and rewraps it with the
            // "Failed to obtain the Title" prefix.
            if (dstSiteTitle == null) {
                throw new MessageRuntimeException("Could not locate site title for siteTitleId=" + siteTitleId.toString());
            }
            masterTitleId = dstSiteTitle.getTitle().getOriginalId();
        } catch (Exception e) {
            String msg = new StringBuilder("Failed to obtain the Title, error: ").append(e.getMessage()).toString();
            logger.error(msg);
            throw new MessageRuntimeException(msg, e);
        }

        // A null original id is rejected here; without this check masterTitleId.toString() below
        // would throw NullPointerException.
        if (masterTitleId == null) {
            throw new MessageRuntimeException("Could not locate master title for siteTitleId=" + siteTitleId.toString());
        }

        response.setType(WorkflowMessage.MessageType.ack);
        response.putValue("MasterTitleId", masterTitleId.toString());

    }

}
