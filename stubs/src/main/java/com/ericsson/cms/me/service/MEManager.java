package com.ericsson.cms.me.service;

import com.ericsson.cms.me.service.dto.Request;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.tandbergtv.cms.rules.service.category.RuleEngine;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: records an enhancement request per key. Metadata from more than one subscription
 * profile may conflict, so such a request needs conflict resolution.
 */
public class MEManager implements IMEManager {

	private final Map<String, Request> requests = new ConcurrentHashMap<String, Request>();

	@Override
	public boolean searchEnhancement(Collection<Long> subscriptionProfileIds, long titleId, String key) {
		Title title = ServiceRegistry.getDefault().lookup(ITitleManager.class).get(titleId, true);
		if (title == null)
			throw new IllegalArgumentException("Title " + titleId + " does not exist");
		Request request = new Request(title, subscriptionProfileIds);
		requests.put(key, request);
		return needsResolution(request);
	}

	@Override
	public Request getRequest(String key) {
		Request request = requests.get(key);
		if (request == null)
			throw new IllegalArgumentException("No enhancement request for key " + key);
		return request;
	}

	@Override
	public boolean requiresConflictResolution(String key) {
		return needsResolution(getRequest(key));
	}

	@Override
	public void deleteRequest(String key) {
		if (requests.remove(key) == null)
			throw new IllegalArgumentException("No enhancement request for key " + key);
	}

	private static boolean needsResolution(Request request) {
		return request.getSubscriptionProfileIds().size() > 1;
	}

	/**
	 * Keeps the profiles whose plugin is included or, without an include list, is not excluded.
	 */
	@Override
	public Collection<Long> filterSubscriptionProfileIdsByPluginNames(Collection<Long> subscriptionProfileIds,
			List<String> includePluginNames, List<String> excludePluginNames) {
		RuleEngine ruleEngine = (RuleEngine) ServiceRegistry.getDefault().lookup(ISubscriptionProfileProvider.class);
		List<Long> filtered = new ArrayList<Long>();
		for (Long id : subscriptionProfileIds) {
			String plugin = ruleEngine.getPluginName(id);
			if (includePluginNames != null && !includePluginNames.isEmpty() ? includePluginNames.contains(plugin)
					: excludePluginNames == null || !excludePluginNames.contains(plugin))
				filtered.add(id);
		}
		return filtered;
	}
}
