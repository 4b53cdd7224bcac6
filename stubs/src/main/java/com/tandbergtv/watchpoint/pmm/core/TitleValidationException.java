package com.tandbergtv.watchpoint.pmm.core;

import java.util.List;

/**
 * Stand-in: a title was refused because its validation found errors.
 */
public class TitleValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final List<TitleValidationMessage> messages;

	public TitleValidationException(String message, List<TitleValidationMessage> messages) {
		super(message);
		this.messages = messages;
	}

	public List<TitleValidationMessage> getMessages() {
		return messages;
	}
}
