/*
 * Answers a workflow request with the names of the sites that a site title's distribution site
 * depends on and that already hold a title for the same master title, optionally filtered by
 * distribution status. performOperation validates SiteTitleID, rejects negative ids and ids that
 * the title manager reports as original titles, and turns the optional DistributionStatus text
 * into an enum. It then resolves the site title and its site, fetches the depends-on site ids, and
 * walks the distribution site titles of the master title, keeping those on a depends-on site.
 * Failures inside the lookup block come back as MessageRuntimeException, while the checks before
 * it throw IllegalArgumentException directly.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class GetDependencySiteNamesWithDistributionStatus extends SiteManagementMessageHandler {

    private static final Logger LOGGER = new TitleWoContextLogger(Logger.getLogger(GetDependencySiteNamesWithDistributionStatus.class));

    @Override
    @Transactional
    protected void performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        validateRequired(request, "SiteTitleID");

        Long siteTitleId = Util.getLongValue(request, "SiteTitleID");
        String distributionStatus = Util.getStringValueTrimmed(request, "DistributionStatus");

        LOGGER.debug(String.format("Trying to get dependency site names for site title %s with status %s", siteTitleId, distributionStatus));

        // Zero passes this check, since only null or negative ids are rejected. The check sits
        // outside the try, so the IllegalArgumentException reaches the caller unwrapped.
        if (siteTitleId == null || siteTitleId < 0) {
            throw new IllegalArgumentException(String.format("The parameter %s %s is null or negative.", "SiteTitleID", siteTitleId));
        }

        // Get the title manager and make sure the id is a site title
        ITitleManager titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
        if (titleManager.isOriginalTitle(siteTitleId)) {
            throw new IllegalArgumentException(String.format("The site title %s is not a site title.", siteTitleId));
        }

        DistributionStatus status = null;
        // A blank or missing DistributionStatus leaves status null, which the loop below treats as
        // no filter. Otherwise valueOf needs the exact enum constant name, case included, and an
        // unknown name throws IllegalArgumentException before the try, so it is not wrapped.
        if (StringUtils.isBlank(distributionStatus)) {
            status = null;
        } else {
            status = DistributionStatus.valueOf(distributionStatus);
        }

        try {
            ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);

            // Get distribution site title.
            DistributionSiteTitle siteTitle = siteManager.getDistributionSiteTitle(siteTitleId);
            // This not-found case and the one for the site below throw inside the try, so the
            // catch at the end rewraps them as MessageRuntimeException with the "Failed to get the
            // dependency site names" prefix.
            if (siteTitle == null) {
                throw new IllegalArgumentException(String.format("Could not locate site title for id: %s", siteTitleId));
            }

            // Get distribution site.
            DistributionSite site = siteTitle.getDistributionSite();
            if (site == null) {
                throw new IllegalArgumentException(String.format("Could not locate site for id: %s", siteTitleId));
            }
            LOGGER.debug(String.format("Get distribution site: %s for title: %s", site.getName(), siteTitleId));

            // Get list of depends on sites
            List<Long> dependencySiteList = siteManager.getDependsOnSites(site.getId());
            LOGGER.debug(String.format("Get %s depends on site list: %s", site.getName(), dependencySiteList));

            // Get all titles for this title's master title
            List<DistributionSiteTitle> distributionSiteTitleList = siteManager.getDistributionSiteTitlesByMasterTitleId(siteTitle.getTitle().getOriginalId());
            LOGGER.debug(String.format("Get all distribution site title ids: %s", distributionSiteTitleList.stream().map(DistributionSiteTitle::getId).collect(Collectors.toList())));

            // Fill site name list
            List<String> siteNames = new ArrayList<>();
            // Keeps a title only if its site id is in dependencySiteList and its status matches
            // the filter. Example: depends-on ids [5, 7], titles on sites 5 (status A), 6 and 7
            // (status B), and filter A. Site 6 is skipped because it is not a dependency, and site
            // 7 fails the status match, so only site 5's name is returned. A site holding two
            // matching titles contributes its name twice.
            for(DistributionSiteTitle distributionSiteTitle : distributionSiteTitleList) {
                DistributionSite distributionSite = distributionSiteTitle.getDistributionSite();
                if (!dependencySiteList.contains(distributionSite.getId())) {
                    continue;
                }
                DistributionStatus distributionSiteTitleStatus = distributionSiteTitle.getStatus();

                LOGGER.debug(String.format("Dependency site (%s) title %s status is %s.", distributionSite.getName(), distributionSiteTitle.getId(), distributionSiteTitleStatus));

                if (status == null || status.equals(distributionSiteTitleStatus)) {
                    siteNames.add(distributionSite.getName());
                }
            }

            response.setType(WorkflowMessage.MessageType.ack);
            // An empty list is still acknowledged, for example when no dependency site has a title
            // for this master title.
            response.putValue("SiteNames", siteNames);
        } catch (Exception e) {
            String msg = new StringBuilder("Failed to get the dependency site names, error: ").append(e.getMessage()).toString();
            throw new MessageRuntimeException(msg, e);
        }
    }
}
