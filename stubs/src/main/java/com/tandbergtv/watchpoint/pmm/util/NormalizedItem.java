package com.tandbergtv.watchpoint.pmm.util;

import com.tandbergtv.watchpoint.pmm.entities.Title;

import java.util.List;

/**
 * Stand-in: a normalized title and the fields that the normalization changed.
 */
public class NormalizedItem {

	private final Title title;

	private final List<String> normalizationChangeInfo;

	public NormalizedItem(Title title, List<String> normalizationChangeInfo) {
		this.title = title;
		this.normalizationChangeInfo = normalizationChangeInfo;
	}

	public Title getTitle() {
		return title;
	}

	public List<String> getNormalizationChangeInfo() {
		return normalizationChangeInfo;
	}
}
