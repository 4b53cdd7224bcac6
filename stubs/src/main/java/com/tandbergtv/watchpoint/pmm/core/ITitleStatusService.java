package com.tandbergtv.watchpoint.pmm.core;

import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.List;

/**
 * Stand-in: the platform's service that sends a title's status to its listeners.
 */
public interface ITitleStatusService {

	void sendStatus(Title title, String status, List<String> changeInfo, boolean notify, String componentName,
			String entityName, String sourceId);
}
