package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.entities.TitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.TitleStatus;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleXml;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.Set;

/**
 * Stand-in: makes the site titles of the site service: copies of master titles (the same asset tree
 * and fields, new ids) saved in the title store, one per master and site; and deletes them.
 */
public class SiteTitleManager implements ISiteTitleManager {

	private static final ITitleActionSource SOURCE = new TitleActionSource("SiteManager", "SiteTitle", "copy");

	private final SiteManager siteManager;

	public SiteTitleManager(SiteManager siteManager) {
		this.siteManager = siteManager;
	}

	/**
	 * @throws IllegalStateException when the master title already has a site title at the site
	 */
	@Override
	public synchronized Title createSiteCopy(Long titleId, int siteId) throws TitleValidationException {
		Title master = siteManager.getMasterTitle(titleId);
		DistributionSite site = siteManager.getDistributionSite(siteId);
		if (siteManager.getSiteTitle(titleId, site.getId()) != null)
			throw new IllegalStateException("Title " + titleId + " already has a site title at site " + siteId);
		Title copy = TitleXml.read(TitleXml.write(master));
		// not read from a metadata document, so ingest never maps a document to the copy
		copy.setExternalId("");
		copy.setMasterTitleId(master.getId());
		copy.setContentClassId(master.getContentClassId());
		copy.setPartnerId(master.getPartnerId());
		ServiceRegistry.getDefault().lookup(ITitleManager.class).save(copy, SOURCE);
		siteManager.addSiteTitle(new DistributionSiteTitle(copy, site));
		return copy;
	}

	/**
	 * Marks the site title deleted. Unless forced, a site title being distributed is refused.
	 */
	@Override
	public synchronized void deleteTitle(Long titleId, boolean force) {
		DistributionSiteTitle siteTitle = siteManager.getSiteTitle(titleId);
		if (!force && siteTitle.getStatus() == DistributionStatus.IN_PROGRESS)
			throw new IllegalStateException("Site title " + titleId + " is being distributed");
		siteManager.removeSiteTitle(titleId);
		siteTitle.getTitle().setIsActive(Boolean.FALSE);
		siteTitle.getTitle().setStatus(TitleStatus.DELETED);
	}

	/**
	 * Deletes every site title of the master title.
	 * 
	 * @throws IllegalArgumentException when the title is a site title
	 */
	@Override
	public synchronized void purgeSiteTitles(Long titleId) {
		Title title = ServiceRegistry.getDefault().lookup(ITitleManager.class).get(titleId, false);
		if (title != null && title.isCopy())
			throw new IllegalArgumentException("Title " + titleId + " is a site title, not a master title");
		for (DistributionSiteTitle each : siteManager.getDistributionSiteTitlesByMasterTitleId(titleId))
			deleteTitle(each.getId(), true);
	}

	/**
	 * The site title, targeted again, is TARGETED; whether its master is an offer changes nothing here.
	 */
	@Override
	public void notifyTargeted(boolean isOffer, Long titleId, Long siteId) {
		siteManager.getDistributionSiteTitle(titleId, siteId.intValue()).setStatus(DistributionStatus.TARGETED);
	}

	/**
	 * @return how many of the master titles have a site title at the site
	 */
	@Override
	public Long getTargetedTitlesCount(Set<Long> titleIds, Integer siteId) {
		long count = 0;
		for (Long titleId : titleIds)
			if (siteManager.getSiteTitle(titleId, Long.valueOf(siteId)) != null)
				count++;
		return count;
	}
}
