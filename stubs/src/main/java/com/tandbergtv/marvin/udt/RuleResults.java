package com.tandbergtv.marvin.udt;

import java.util.List;

/**
 * Stand-in: what a rule run gave, the names of the templates it ran and whether one of them is a
 * content processing template.
 */
public class RuleResults {

	private final List<String> templateNames;

	private final boolean contentProcessing;

	public RuleResults(List<String> templateNames, boolean contentProcessing) {
		this.templateNames = templateNames;
		this.contentProcessing = contentProcessing;
	}

	public List<String> getTemplateNames() {
		return templateNames;
	}

	public boolean ranContentProcessingTemplate() {
		return contentProcessing;
	}
}
