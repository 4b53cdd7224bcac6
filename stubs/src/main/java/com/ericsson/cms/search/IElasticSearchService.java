package com.ericsson.cms.search;

/**
 * Stand-in: the platform's search service.
 */
public interface IElasticSearchService {

	FileSearchResult fileSearch(String assetPath, String providerId);
}
