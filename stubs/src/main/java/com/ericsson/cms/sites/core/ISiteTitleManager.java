package com.ericsson.cms.sites.core;

import com.tandbergtv.watchpoint.pmm.core.TitleValidationException;
import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.Set;

/**
 * Stand-in: the platform's site title service.
 */
public interface ISiteTitleManager {

	void deleteTitle(Long titleId, boolean force);

	Title createSiteCopy(Long titleId, int siteId) throws TitleValidationException;

	void purgeSiteTitles(Long titleId);

	void notifyTargeted(boolean isOffer, Long titleId, Long siteId);

	Long getTargetedTitlesCount(Set<Long> titleIds, Integer siteId);
}
