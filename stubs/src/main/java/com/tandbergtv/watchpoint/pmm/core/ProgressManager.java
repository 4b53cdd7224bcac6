package com.tandbergtv.watchpoint.pmm.core;

import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

/**
 * Stand-in: takes the progress that the processing of a title reports; the status of the latest
 * report becomes the title's processing status.
 */
public class ProgressManager {

	private final ITitleManager titleManager;

	private ProgressManager(ITitleManager titleManager) {
		this.titleManager = titleManager;
	}

	public static ProgressManager newInstance() {
		return new ProgressManager(ServiceRegistry.getDefault().lookup(ITitleManager.class));
	}

	/**
	 * @throws IllegalArgumentException when the title does not exist
	 */
	public void updateStatus(long titleId, Long scheduleId, String status, String value, boolean success,
			String componentName, String entityName, String sourceId) {
		titleManager.verifyTitleExists(titleId);
		titleManager.get(titleId, Boolean.FALSE).setProcessingStatus(status);
	}
}
