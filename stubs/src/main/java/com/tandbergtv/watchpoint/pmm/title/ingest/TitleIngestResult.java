package com.tandbergtv.watchpoint.pmm.title.ingest;

import com.tandbergtv.watchpoint.pmm.entities.ISavedTitle;

import java.util.Map;

/**
 * Stand-in: the outcome of an ingest: the saved title, the id of the ingest plan and the file
 * mappings by path.
 */
public class TitleIngestResult {

	private final ISavedTitle savedTitle;

	private final Long plannerId;

	private final Map<String, FileMapResult> mappings;

	public TitleIngestResult(ISavedTitle savedTitle, Long plannerId, Map<String, FileMapResult> mappings) {
		this.savedTitle = savedTitle;
		this.plannerId = plannerId;
		this.mappings = mappings;
	}

	public ISavedTitle getSavedTitle() {
		return savedTitle;
	}

	public Long getPlannerId() {
		return plannerId;
	}

	public Map<String, FileMapResult> getMappings() {
		return mappings;
	}
}
