package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionFailureInfo;
import com.ericsson.cms.sites.core.entities.DistributionSite;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.ericsson.cms.sites.core.entities.TrackingSite;
import com.ericsson.cms.sites.core.entities.TrackingStatus;
import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.entities.ITitleActionSource;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.Seed;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in: the sites of the seed file and the site titles that the site title service makes, in
 * memory. A site element has id, name, externalId and type; a distribution site also has
 * partialOfferDistribution, metadataFormat, fileLookupKeys, dependsOn (site ids) and
 * targetingRule children (contentClassId); a tracking site has tracks (site ids). Lists are
 * separated by spaces.
 */
public class SiteManager implements ISiteManager {

	private final Map<Long, Site> sites = new LinkedHashMap<Long, Site>();

	private final Map<Long, DistributionSiteTitle> siteTitles = new ConcurrentHashMap<Long, DistributionSiteTitle>();

	public SiteManager(Document seed) {
		for (Element each : Seed.elements(seed, "site")) {
			Long id = Long.valueOf(each.getAttribute("id"));
			SiteType type = SiteType.valueOf(each.getAttribute("type"));
			if (type == SiteType.DISTRIBUTION) {
				Set<Long> contentClassIds = new HashSet<Long>();
				NodeList rules = each.getElementsByTagName("targetingRule");
				for (int i = 0; i < rules.getLength(); i++)
					contentClassIds.add(Long.valueOf(((Element) rules.item(i)).getAttribute("contentClassId")));
				List<Long> dependsOn = new ArrayList<Long>();
				for (String siteId : words(each.getAttribute("dependsOn")))
					dependsOn.add(Long.valueOf(siteId));
				sites.put(id, new DistributionSite(id, each.getAttribute("name"), each.getAttribute("externalId"),
						Boolean.parseBoolean(each.getAttribute("partialOfferDistribution")),
						each.getAttribute("metadataFormat"), words(each.getAttribute("fileLookupKeys")), dependsOn,
						contentClassIds));
			} else {
				List<Long> tracked = new ArrayList<Long>();
				for (String siteId : words(each.getAttribute("tracks")))
					tracked.add(Long.valueOf(siteId));
				sites.put(id, new TrackingSite(id, each.getAttribute("name"), each.getAttribute("externalId"), tracked));
			}
		}
	}

	private static List<String> words(String text) {
		List<String> words = new ArrayList<String>();
		for (String each : text.trim().split("\\s+"))
			if (!each.isEmpty())
				words.add(each);
		return words;
	}

	@Override
	public DistributionSiteTitle getDistributionSiteTitle(Long siteTitleId) {
		return siteTitles.get(siteTitleId);
	}

	@Override
	public DistributionSite getAssociatedDistributionSite(Long titleId) {
		DistributionSiteTitle siteTitle = siteTitles.get(titleId);
		return siteTitle == null ? null : siteTitle.getDistributionSite();
	}

	/**
	 * @throws IllegalArgumentException when the title is not a site title of the site
	 * @throws IllegalStateException when the site title is being distributed or waits for its
	 *             dependencies
	 */
	@Override
	public void validateTitleforDistribution(DistributionSiteTitle siteTitle, long siteTitleId, int siteId) {
		if (siteTitle == null)
			throw new IllegalArgumentException("Title " + siteTitleId + " is not a site title");
		if (siteTitle.getDistributionSite().getId() != siteId)
			throw new IllegalArgumentException("Site title " + siteTitleId + " is not of site " + siteId);
		if (siteTitle.getStatus() == DistributionStatus.IN_PROGRESS
				|| siteTitle.getStatus() == DistributionStatus.WAITING_FOR_DEPENDENCY)
			throw new IllegalStateException("Site title " + siteTitleId + " cannot be distributed while "
					+ siteTitle.getStatus());
	}

	@Override
	public void validateDistributionSiteforDistribution(DistributionSite site) {
		if (site == null)
			throw new IllegalArgumentException("No distribution site is given");
	}

	/**
	 * Starts the distribution of the site titles: they go IN_PROGRESS.
	 */
	@Override
	public void distributeImmediately(int siteId, List<Long> titleIds) {
		for (Long titleId : titleIds)
			getSiteTitle(titleId).setStatus(DistributionStatus.IN_PROGRESS);
	}

	/**
	 * Requests the distribution of the site title: it is READY_FOR_DISTRIBUTION, or
	 * WAITING_FOR_DEPENDENCY while the site title of its master on a site it depends on is not
	 * DISTRIBUTED.
	 */
	@Override
	public void distribute(Long titleId) {
		DistributionSiteTitle siteTitle = getSiteTitle(titleId);
		DistributionStatus status = DistributionStatus.READY_FOR_DISTRIBUTION;
		for (Long siteId : siteTitle.getDistributionSite().getDependsOnSiteIds()) {
			DistributionSiteTitle dependency = getSiteTitle(siteTitle.getMasterTitle(), siteId);
			if (dependency != null && dependency.getStatus() != DistributionStatus.DISTRIBUTED)
				status = DistributionStatus.WAITING_FOR_DEPENDENCY;
		}
		siteTitle.setStatus(status);
	}

	/**
	 * Makes a site title of the master title at each distribution site that has none yet and whose
	 * targeting rules hold the title's content class.
	 */
	@Override
	public void targetWithRules(Long titleId) throws TitleValidationException {
		Title master = getMasterTitle(titleId);
		ISiteTitleManager siteTitleManager = ServiceRegistry.getDefault().lookup(ISiteTitleManager.class);
		for (DistributionSite site : getDistributionSites())
			if (site.getTargetedContentClassIds().contains(master.getContentClassId())
					&& getSiteTitle(titleId, site.getId()) == null)
				siteTitleManager.createSiteCopy(titleId, site.getId().intValue());
	}

	@Override
	public Collection<Title> getSiteCopies(Long titleId) {
		List<Title> copies = new ArrayList<Title>();
		for (DistributionSiteTitle each : getDistributionSiteTitlesByMasterTitleId(titleId))
			copies.add(each.getTitle());
		return copies;
	}

	@Override
	public List<Long> getSiteTitleIds(Long masterTitleId, Set<String> siteExternalIds) {
		List<Long> ids = new ArrayList<Long>();
		for (DistributionSiteTitle each : getDistributionSiteTitlesByMasterTitleId(masterTitleId))
			if (siteExternalIds.contains(each.getDistributionSite().getExternalId()))
				ids.add(each.getId());
		return ids;
	}

	/**
	 * @return the ids of the master's site titles, those of a site after those of the sites it
	 *         depends on
	 */
	@Override
	public List<Long> getSiteTitleIdsInDependencyOrder(Long masterTitleId) {
		List<DistributionSite> ordered = new ArrayList<DistributionSite>();
		for (DistributionSite site : getDistributionSites())
			addInDependencyOrder(site, ordered);
		List<Long> ids = new ArrayList<Long>();
		for (DistributionSite site : ordered) {
			DistributionSiteTitle siteTitle = getSiteTitle(masterTitleId, site.getId());
			if (siteTitle != null)
				ids.add(siteTitle.getId());
		}
		return ids;
	}

	private void addInDependencyOrder(DistributionSite site, List<DistributionSite> ordered) {
		if (ordered.contains(site))
			return;
		for (Long siteId : site.getDependsOnSiteIds())
			addInDependencyOrder(getDistributionSite(siteId), ordered);
		ordered.add(site);
	}

	@Override
	public Site getSite(int siteId) {
		return sites.get((long) siteId);
	}

	/**
	 * @throws IllegalArgumentException when the title is not a site title of the site
	 */
	@Override
	public DistributionSiteTitle getDistributionSiteTitle(Long titleId, int siteId) {
		DistributionSiteTitle siteTitle = siteTitles.get(titleId);
		if (siteTitle == null || siteTitle.getDistributionSite().getId() != siteId)
			throw new IllegalArgumentException("Title " + titleId + " is not a site title of site " + siteId);
		return siteTitle;
	}

	@Override
	public void updateDistributionStatusFailed(Long titleId, DistributionFailureInfo failureInfo,
			ITitleActionSource source) {
		DistributionSiteTitle siteTitle = getSiteTitle(titleId);
		siteTitle.setStatus(DistributionStatus.FAILED);
		siteTitle.setFailureInfo(failureInfo);
	}

	/**
	 * A site title going DISTRIBUTED gets the next distributed version.
	 */
	@Override
	public void updateDistributionStatus(Long titleId, DistributionStatus status, ITitleActionSource source) {
		DistributionSiteTitle siteTitle = getSiteTitle(titleId);
		siteTitle.setStatus(status);
		if (status == DistributionStatus.DISTRIBUTED)
			siteTitle.setDistributedVersion(siteTitle.getDistributedVersion() + 1);
	}

	/**
	 * @throws IllegalArgumentException when the site title is not at a site that the tracking site
	 *             tracks
	 */
	@Override
	public void updateTrackingStatus(String trackingSiteExternalId, Long siteTitleId, TrackingStatus status) {
		DistributionSiteTitle siteTitle = getSiteTitle(siteTitleId);
		Long siteId = siteTitle.getDistributionSite().getId();
		if (!getTrackingSite(trackingSiteExternalId).getTrackedSiteIds().contains(siteId))
			throw new IllegalArgumentException("Site " + trackingSiteExternalId + " does not track site " + siteId);
		siteTitle.setTrackingStatus(trackingSiteExternalId, status);
	}

	@Override
	public List<Long> getDependsOnSites(Long siteId) {
		return getDistributionSite(siteId).getDependsOnSiteIds();
	}

	@Override
	public Map<Integer, Long> getDistributionSiteTitleIdsByMasterTitleIdForTrackingSite(Long masterTitleId,
			String trackingSiteExternalId) {
		List<Long> tracked = getTrackingSite(trackingSiteExternalId).getTrackedSiteIds();
		Map<Integer, Long> siteTitleIds = new LinkedHashMap<Integer, Long>();
		for (DistributionSiteTitle each : getDistributionSiteTitlesByMasterTitleId(masterTitleId))
			if (tracked.contains(each.getDistributionSite().getId()))
				siteTitleIds.put(each.getDistributionSite().getId().intValue(), each.getId());
		return siteTitleIds;
	}

	private TrackingSite getTrackingSite(String externalId) {
		for (Site site : sites.values())
			if (site instanceof TrackingSite && site.getExternalId().equals(externalId))
				return (TrackingSite) site;
		throw new IllegalArgumentException("No tracking site has the external id " + externalId);
	}

	/**
	 * @return the site titles of the master title, by id
	 */
	@Override
	public List<DistributionSiteTitle> getDistributionSiteTitlesByMasterTitleId(Long masterTitleId) {
		List<DistributionSiteTitle> found = new ArrayList<DistributionSiteTitle>();
		for (DistributionSiteTitle each : siteTitles.values())
			if (each.getMasterTitle().equals(masterTitleId))
				found.add(each);
		found.sort(Comparator.comparing(DistributionSiteTitle::getId));
		return found;
	}

	/**
	 * @return the site titles of the site, by id
	 */
	public List<DistributionSiteTitle> getSiteTitlesOfSite(Long siteId) {
		List<DistributionSiteTitle> found = new ArrayList<DistributionSiteTitle>();
		for (DistributionSiteTitle each : siteTitles.values())
			if (each.getDistributionSite().getId().equals(siteId))
				found.add(each);
		found.sort(Comparator.comparing(DistributionSiteTitle::getId));
		return found;
	}

	/**
	 * @return the site title of the master title at the site, or null
	 */
	public DistributionSiteTitle getSiteTitle(Long masterTitleId, Long siteId) {
		for (DistributionSiteTitle each : getDistributionSiteTitlesByMasterTitleId(masterTitleId))
			if (each.getDistributionSite().getId().equals(siteId))
				return each;
		return null;
	}

	/**
	 * @throws IllegalArgumentException when the title is not a site title
	 */
	public DistributionSiteTitle getSiteTitle(Long titleId) {
		DistributionSiteTitle siteTitle = siteTitles.get(titleId);
		if (siteTitle == null)
			throw new IllegalArgumentException("Title " + titleId + " is not a site title");
		return siteTitle;
	}

	/**
	 * @throws IllegalArgumentException when the title does not exist, is deleted or is a site title
	 */
	public Title getMasterTitle(Long titleId) {
		Title title = ServiceRegistry.getDefault().lookup(ITitleManager.class).get(titleId, false);
		if (title == null || !Boolean.TRUE.equals(title.getIsActive()))
			throw new IllegalArgumentException("Title " + titleId + " does not exist");
		if (title.isCopy())
			throw new IllegalArgumentException("Title " + titleId + " is a site title, not a master title");
		return title;
	}

	/**
	 * @throws IllegalArgumentException when no distribution site has the id
	 */
	public DistributionSite getDistributionSite(long siteId) {
		Site site = sites.get(siteId);
		if (!(site instanceof DistributionSite))
			throw new IllegalArgumentException("No distribution site has the id " + siteId);
		return (DistributionSite) site;
	}

	public List<DistributionSite> getDistributionSites() {
		List<DistributionSite> found = new ArrayList<DistributionSite>();
		for (Site site : sites.values())
			if (site instanceof DistributionSite)
				found.add((DistributionSite) site);
		return found;
	}

	void addSiteTitle(DistributionSiteTitle siteTitle) {
		siteTitles.put(siteTitle.getId(), siteTitle);
	}

	void removeSiteTitle(Long siteTitleId) {
		siteTitles.remove(siteTitleId);
	}
}
