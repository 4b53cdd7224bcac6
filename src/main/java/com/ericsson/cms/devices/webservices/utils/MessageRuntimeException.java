/*
 * Unchecked exception that carries a message and, optionally, the exception that caused it.
 */
package com.ericsson.cms.devices.webservices.utils;

public class MessageRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 3922404331569651740L;

	/**
	 * @param msg
	 * @param e
	 */
	public MessageRuntimeException(String msg, Exception e) {
		super(msg, e);
	}

	public MessageRuntimeException(String msg) {
		super(msg);
	}
}
