/*
 * Answers a workflow request with the properties of a site given its SiteID. Every site reports
 * its name, external id and type. A site of type DISTRIBUTION also reports its partial-offer flag,
 * metadata format and file lookup keys. performOperation loads the site through the site manager,
 * turns a lookup failure or a missing site into a MessageRuntimeException, and then fills the ack.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.List;

import org.apache.log4j.Logger;

public class GetSitePropertiesMessageDispatcher extends SiteManagementMessageHandler {

    private Logger logger = new TitleWoContextLogger(Logger.getLogger(GetSitePropertiesMessageDispatcher.class));

    public GetSitePropertiesMessageDispatcher() {
        setLogger(logger);
    }

    @Override
    protected void performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        validateRequired(request, "SiteID");

        Long siteId = Util.getLongValue(request, "SiteID");

        Site site;
        try {
            ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
            logger.debug("Inside " + getClass().getSimpleName() + ", siteId=" + siteId);

            // SiteID is narrowed to an int with intValue for the getSite call.
            site = siteManager.getSite(siteId.intValue());
        } catch (Exception e) {
            throw new MessageRuntimeException("Failed to obtain the Site, error: " + e.getMessage(), e);
        }

        if (site == null) {
            throw new MessageRuntimeException("Was not able to obtain a site for a given siteId=" + siteId);
        }

        response.setType(WorkflowMessage.MessageType.ack);
        response.putValue("SiteName", site.getName());
        response.putValue("ExternalID", site.getExternalId());
        response.putValue("Type", site.getType().name());
        if (site.getType() == SiteType.DISTRIBUTION) {
            // The cast depends on a site typed DISTRIBUTION being a DistributionSite instance;
            // that is what makes the extra distribution properties readable.
            DistributionSite distSite = (DistributionSite) site;
            response.putValue("PartialOfferDistribution", distSite.isPartialOfferDistribution());
            response.putValue("MetadataFormat", distSite.getMetadataFormat());
            List<String> lookupKeysList = distSite.getFileLookupKeys();

            // Removes the first and last characters of the list's text form, which are the
            // brackets of the standard list rendering. [k1, k2] becomes "k1, k2", and an empty
            // list becomes an empty string.
            String LookupKeys = lookupKeysList.toString().substring(1, lookupKeysList.toString().length() - 1);
            response.putValue("LookupKeys", LookupKeys);
        }
    }

}
