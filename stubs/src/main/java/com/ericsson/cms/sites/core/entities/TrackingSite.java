package com.ericsson.cms.sites.core.entities;

import java.util.List;

/**
 * Stand-in: a site that reports the deployment of the site titles of the distribution sites it
 * tracks.
 */
public class TrackingSite extends Site {

	private final List<Long> trackedSiteIds;

	public TrackingSite(Long id, String name, String externalId, List<Long> trackedSiteIds) {
		super(id, name, externalId, SiteType.TRACKING);
		this.trackedSiteIds = trackedSiteIds;
	}

	public List<Long> getTrackedSiteIds() {
		return trackedSiteIds;
	}
}
