package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;

/**
 * Stand-in: the platform's site partner service.
 */
public interface ISitePartnerManager {

	/**
	 * @return the partner with the lookup key, or null
	 */
	SitePartner getByLookupKey(String lookupKey);

	/**
	 * @return the site of the context, or null
	 */
	Site getSiteByContextId(Long contextId);

	SitePartner get(int siteId) throws SiteNotFoundException;
}
