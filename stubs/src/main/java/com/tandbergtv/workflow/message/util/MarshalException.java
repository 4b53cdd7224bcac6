package com.tandbergtv.workflow.message.util;

/**
 * Stand-in: a workflow message could not be turned into XML or read back from it.
 */
public class MarshalException extends Exception {

	private static final long serialVersionUID = 1L;

	public MarshalException(String message) {
		super(message);
	}

	public MarshalException(String message, Throwable cause) {
		super(message, cause);
	}
}
