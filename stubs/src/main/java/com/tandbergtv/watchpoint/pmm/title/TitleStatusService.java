package com.tandbergtv.watchpoint.pmm.title;

import com.tandbergtv.watchpoint.pmm.core.ITitleStatusService;
import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in: keeps each status sent, in memory for the life of the JVM, as one line: title id,
 * status, changes and source.
 */
public class TitleStatusService implements ITitleStatusService {

	private static final List<String> SENT = new CopyOnWriteArrayList<String>();

	@Override
	public void sendStatus(Title title, String status, List<String> changeInfo, boolean notify, String componentName,
			String entityName, String sourceId) {
		SENT.add(title.getId() + " " + status + " " + changeInfo + " " + componentName + "/" + entityName + "/"
				+ sourceId);
	}

	public static List<String> getSentStatuses() {
		return SENT;
	}
}
