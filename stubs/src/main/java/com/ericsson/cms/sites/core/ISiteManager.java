package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionFailureInfo;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in: the platform's site service.
 */
public interface ISiteManager {

	/**
	 * @return the site title with the id, or null when the id is not a site title's
	 */
	DistributionSiteTitle getDistributionSiteTitle(Long siteTitleId);

	/**
	 * @return the site of the site title, or null when the id is not a site title's
	 */
	DistributionSite getAssociatedDistributionSite(Long titleId);

	void validateTitleforDistribution(DistributionSiteTitle siteTitle, long siteTitleId, int siteId);

	void validateDistributionSiteforDistribution(DistributionSite site);

	void distributeImmediately(int siteId, List<Long> titleIds);

	void distribute(Long titleId);

	void targetWithRules(Long titleId) throws TitleValidationException;

	Collection<Title> getSiteCopies(Long titleId);

	List<Long> getSiteTitleIds(Long masterTitleId, Set<String> siteExternalIds);

	List<Long> getSiteTitleIdsInDependencyOrder(Long masterTitleId);

	/**
	 * @return the site with the id, or null
	 */
	Site getSite(int siteId);

	DistributionSiteTitle getDistributionSiteTitle(Long titleId, int siteId);

	void updateDistributionStatusFailed(Long titleId, DistributionFailureInfo failureInfo, ITitleActionSource source);

	void updateDistributionStatus(Long titleId, DistributionStatus status, ITitleActionSource source);

	void updateTrackingStatus(String trackingSiteExternalId, Long siteTitleId, TrackingStatus status);

	List<Long> getDependsOnSites(Long siteId);

	List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(Long masterTitleId);

	/**
	 * @return the site title ids of the master at the sites that the tracking site tracks, by site id
	 */
	Map<Integer, Long> getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(Long masterTitleId,
			String trackingSiteExternalId);
}
