package com.ericsson.cms.sites.core.entities;

/**
 * Stand-in: the kind of a site. Titles are copied to distribution sites; a tracking site reports
 * the deployment of site titles at the distribution sites it tracks.
 */
public enum SiteType {
	DISTRIBUTION, TRACKING
}
