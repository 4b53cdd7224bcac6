package com.tandbergtv.watchpoint.pmm.core;

/**
 * Stand-in: one finding of a title validation.
 */
public class TitleValidationMessage {

	/** Severity of a finding. */
	public static enum Type {
		Error, Warning, Info
	}

	private final Type type;

	private final String message;

	public TitleValidationMessage(Type type, String message) {
		this.type = type;
		this.message = message;
	}

	public Type getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
