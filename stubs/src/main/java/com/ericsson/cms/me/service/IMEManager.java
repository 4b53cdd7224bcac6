package com.ericsson.cms.me.service;

import com.ericsson.cms.me.service.dto.Request;

import java.util.Collection;
import java.util.List;

/**
 * Stand-in: the platform's metadata enhancement service; keeps one enhancement request per
 * workorder key.
 */
public interface IMEManager {

	boolean searchEnhancement(Collection<Long> subscriptionProfileIds, long titleId, String key);

	Request getRequest(String key);

	boolean requiresConflictResolution(String key);

	void deleteRequest(String key);

	Collection<Long> filterSubscriptionProfileIdsByPluginNames(Collection<Long> subscriptionProfileIds,
			List<String> includePluginNames, List<String> excludePluginNames);
}
