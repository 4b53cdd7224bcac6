package com.tandbergtv.cms.rules.service.category;

import java.util.List;

/**
 * Stand-in: the platform's rule engine job service.
 */
public interface IEventHandlerJob {

	/**
	 * Runs the rule sets on the titles (every title when null) on another thread.
	 */
	void runRulesAsync(List<Integer> ruleSetIds, List<Long> titleIds, String correlationId, EventHandlerCallback callback);
}
