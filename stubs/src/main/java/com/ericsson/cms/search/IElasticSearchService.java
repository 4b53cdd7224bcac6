package com.ericsson.cms.search;

import java.util.Date;

/**
 * Stand-in: the platform's search service.
 */
public interface IElasticSearchService {

	FileSearchResult fileSearch(String assetPath, String providerId);

	/**
	 * @return the total duration, in seconds, of the provider's titles created from the start day
	 *         to the end day (no end: to now)
	 */
	double getTotalDuration(String providerId, Date startDate, Date endDate);
}
