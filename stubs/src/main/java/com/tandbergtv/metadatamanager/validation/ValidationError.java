package com.tandbergtv.metadatamanager.validation;

/**
 * Stand-in: a broken rule of a specification: the XPath of the rule and what is wrong there.
 */
public class ValidationError {

	private final String xpath;

	private final String problem;

	public ValidationError(String xpath, String problem) {
		this.xpath = xpath;
		this.problem = problem;
	}

	@Override
	public String toString() {
		return xpath + " " + problem;
	}
}
