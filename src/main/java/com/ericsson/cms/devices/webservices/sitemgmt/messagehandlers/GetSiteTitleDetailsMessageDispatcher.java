/*
 * Answers a request for the details of one distribution site title. It reads the required
 * SiteTitleID, looks up the site manager from the container, and loads the site title and its
 * site. It then fills the response with the distributed version, the site id, the status name and
 * the original id of the site title's title. Every failure inside the lookup, including a missing
 * record, is rethrown as a MessageRuntimeException with a common prefix; on success the response
 * is marked as an acknowledgement.
 */
package com.ericsson.cms.devices.webservices.sitemgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.neptune.util.InjectionUtil;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

import org.apache.log4j.Logger;

/** 
 * Message Handler for GetSiteTitleDetails message
 * 
 *
 */
public class GetSiteTitleDetailsMessageDispatcher extends SiteManagementMessageHandler 
{
	private  Logger logger = new TitleWoContextLogger(Logger.getLogger(GetSiteTitlesMessageDispatcher.class));

	private static final String MASTER_TITLE_ID = "MasterTitleId";
	private static final String DISTRIBUTION_STATUS = "distributionStatus";
	private static final String DISTRIBUTED_VERSION = "distributedVersion";
	
	public GetSiteTitleDetailsMessageDispatcher()
	{
		setLogger(logger);
	}
	
	@Override
	@Transactional
	protected void performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception 
	{
		// Checked before parsing, so a request without SiteTitleID fails before any lookup.
		validateRequired(message, "SiteTitleID");
        
        Long siteTitleId = com.tandbergtv.watchpoint.communication.Util.getLongValue(message, "SiteTitleID");
        
        DistributionSiteTitle dstSiteTitle = null;

        DistributionSite site = null;

        Long masterTitleId = null;
        
        try {
        	ISiteManager siteManager = InjectionUtil.injectInstance("cms/SiteManager/local", ISiteManager.class);
    		logger.debug("Inside " + this.getClass().getSimpleName() +", siteTitleId=" + siteTitleId);
    		
    		dstSiteTitle  = siteManager.getDistributionSiteTitle(siteTitleId);
    		if(null != dstSiteTitle)
    		{
    			site = dstSiteTitle.getDistributionSite();
    			
    			masterTitleId = dstSiteTitle.getTitle().getOriginalId();
    		}
    		
    		// Both a missing site title and a site title without a site land here; because this
    		// throw sits inside the try, the catch below wraps it again, so the caller sees
    		// "Failed to obtain the Site or Title, error: Could not locate site or title for
    		// siteTitleId=...".
    		if(dstSiteTitle == null || site == null)
    		{
    			throw new MessageRuntimeException("Could not locate site or title for siteTitleId="+siteTitleId.toString());
    		}

    		logger.debug("site.getId()="+site.getId());
    		
    		response.setType(MessageType.ack);
    		
            response.putValue(DISTRIBUTED_VERSION, dstSiteTitle.getDistributedVersion());
            response.putValue("SiteID", String.valueOf(site.getId()));
            response.putValue(DISTRIBUTION_STATUS, dstSiteTitle.getStatus().name());
            response.putValue(MASTER_TITLE_ID, masterTitleId.toString());
            
        } catch (Exception e) {
        	String msg = "Failed to obtain the Site or Title, error: " + e.getMessage();
            throw new MessageRuntimeException(msg, e);
        }
	}
}
