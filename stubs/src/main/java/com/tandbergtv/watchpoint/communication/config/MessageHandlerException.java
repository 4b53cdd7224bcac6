package com.tandbergtv.watchpoint.communication.config;

/**
 * Stand-in: a message handler could not do its work. The error code (such as ERR-001) is given
 * by the thrower; the message is what the caller is told.
 */
public class MessageHandlerException extends Exception {

	private static final long serialVersionUID = 1L;

	public MessageHandlerException(String code, String message) {
		super(message);
	}

	public MessageHandlerException(String code, String message, Throwable cause) {
		super(message, cause);
	}
}
