/*
 * Answers a workflow request with the distribution site titles of a master title that a given
 * tracking site follows. performOperation requires MasterTitleId and TrackingSiteExternalId, asks
 * the site manager for a map from site id to site title id, and splits that map into two parallel
 * string lists in the ack. Any failure, including a MasterTitleId that is not a number, becomes a
 * MessageRuntimeException naming both inputs.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Returns distribution site title ids, site ids for asset title id  tracked by specific site with title Id
 *
 */
public class GetDistributionSiteTitleIdsByMasterTitleId extends SiteManagementMessageHandler {

    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(GetDistributionSiteTitleIdsByMasterTitleId.class));

    public GetDistributionSiteTitleIdsByMasterTitleId() {
        setLogger(logger);
    }

    @Override
    protected void performOperation(WorkflowMessage request, WorkflowMessage response) throws Exception {
        // Ensure message has required parameter
        validateRequired(request, "MasterTitleId", "TrackingSiteExternalId");

        String masterTitleId = Util.getStringValueTrimmed(request, "MasterTitleId");
        String trackingSiteExternalId = Util.getStringValueTrimmed(request, "TrackingSiteExternalId");

        try {
            ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);

            // Long.valueOf sits inside the try, so text such as "12a" raises a
            // NumberFormatException that the catch below reports together with the master title id
            // and the tracking site id.
            Map<Integer, Long> siteTitles = siteManager.getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(Long.valueOf(masterTitleId), trackingSiteExternalId);
            List<String> siteTitleIds = new ArrayList<>();
            List<String> siteIds = new ArrayList<>();
            // Keys (site ids) go to SiteIds and values (site title ids) to SiteTitleIds, in the map's
            // iteration order. An empty map still acks with two empty lists.
            for(Iterator<Map.Entry<Integer, Long>> it = siteTitles.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Integer, Long> e = it.next();
                siteIds.add(e.getKey().toString());
                siteTitleIds.add(e.getValue().toString());
            }

            response.setType(WorkflowMessage.MessageType.ack);
            response.putValue("SiteTitleIds", siteTitleIds);
            // SiteTitleIds and SiteIds line up by index, with entry i of each coming from the same
            // map entry. For example, {3=41, 8=57} iterated in that order gives SiteIds [3, 8] and
            // SiteTitleIds [41, 57].
            response.putValue("SiteIds", siteIds);
        } catch (Exception e) {
            String msg = new StringBuilder("Failed to obtain distribution site titles for master title id ")
                    .append(masterTitleId)
                    .append(", tracking site with external id: ").append(trackingSiteExternalId)
                    .append(", error: ").append(e.getMessage())
                    .toString();
            throw new MessageRuntimeException(msg, e);
        }
    }

}
