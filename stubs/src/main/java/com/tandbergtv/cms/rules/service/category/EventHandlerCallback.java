package com.tandbergtv.cms.rules.service.category;

/**
 * Stand-in: told the progress and the result of a rule set job.
 */
public interface EventHandlerCallback {

	void onMessage(String correlationId, boolean success, String statusMessage, int percentComplete);
}
