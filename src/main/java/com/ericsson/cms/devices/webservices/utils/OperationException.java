package com.ericsson.cms.devices.webservices.utils;

/**
 * Checked exception for a request that could not be read or processed.
 */
public class OperationException extends Exception {

	private static final long serialVersionUID = -2371948102635578734L;

	public OperationException(String msg) {
		super(msg);
	}

	public OperationException(String msg, Throwable e) {
		super(msg, e);
	}
}
