package com.tandbergtv.workflow.message;

/**
 * Stand-in: a text payload.
 */
public class StringPayload {

	private final String content;

	public StringPayload(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
