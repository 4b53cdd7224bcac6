/*
 * Answers a workflow request with the id of the site that belongs to a partner lookup key.
 * performOperation resolves the key to a site partner, then resolves that partner's context id to
 * a site, and acks with SiteID. A null result from either lookup, and any other failure in the
 * try, surfaces as a MessageRuntimeException whose message names the lookup key.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;

import org.apache.log4j.Logger;

/**
 * Returns site id by partner lookup key.
 *
 */
public class GetSiteIdByPartnerLookupKey extends SiteManagementMessageHandler {

    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(GetSiteIdByPartnerLookupKey.class));

    public GetSiteIdByPartnerLookupKey() {
        setLogger(logger);
    }

    @Override
    protected void performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        // Ensure message has required parameter
        validateRequired(request, "PartnerLookupKey");

        String partnerLookupKey = Util.getStringValueTrimmed(request, "PartnerLookupKey");

        try {
            ISitePartnerManager sitePartnerManager = InjectionUtil.injectInstance("cms/SitePartnerManager/local", ISitePartnerManager.class);
            SitePartner sitePartner = sitePartnerManager.getByLookupKey(partnerLookupKey);

            // This throw and the site check below are inside the try, so the catch wraps them
            // again. The caller sees "Failed to obtain site id for partner lookup key K, error: "
            // followed by the inner message.
            if (sitePartner == null) {
                String msg = new StringBuilder("The partner lookup key [").append(partnerLookupKey).append("] is not associated with any site partner.").toString();
                throw new MessageRuntimeException(msg);
            }

            // The site is found through the partner's context id, not through the lookup key. A
            // partner whose context id matches no site therefore ends in the not-found branch
            // below.
            Site site = sitePartnerManager.getSiteByContextId(sitePartner.getContextId());

            if (site == null) {
                String msg = new StringBuilder("No site was found for the site partner of lookup key [").append(partnerLookupKey).append("].").toString();
                throw new MessageRuntimeException(msg);
            }

            response.setType(WorkflowMessage.MessageType.ack);
            response.putValue("SiteID", site.getId().toString());

        } catch (Exception e) {
            String msg = new StringBuilder("Failed to obtain site id for partner lookup key ")
                    .append(partnerLookupKey)
                    .append(", error: ").append(e.getMessage())
                    .toString();
            throw new MessageRuntimeException(msg, e);
        }
    }

}
