package com.ericsson.cms.search.util;

/**
 * Stand-in: the settings of the search indices. An index's max_result_window comes from the
 * system property "index.NAME.max_result_window", else it is the search engine's default, 10000.
 */
public class ElasticSearchSettingsUtil {

	public static int getIndexMaxResultWindow(String indexName) {
		return Integer.getInteger("index." + indexName + ".max_result_window", 10000);
	}
}
