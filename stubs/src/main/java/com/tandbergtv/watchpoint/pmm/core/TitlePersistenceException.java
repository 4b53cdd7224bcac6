package com.tandbergtv.watchpoint.pmm.core;

/**
 * Stand-in: a title could not be read or written; carries an error code such as TPS-007.
 */
public class TitlePersistenceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String code;

	public TitlePersistenceException(String code, String message) {
		super(message);
		this.code = code;
	}

	public TitlePersistenceException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
