package com.tandbergtv.workflow.adaptor;

/**
 * Stand-in: the failure of a workflow adaptor call.
 */
public class AdaptorException extends Exception {

	private static final long serialVersionUID = 1L;

	public AdaptorException(Throwable cause) {
		super(cause);
	}
}
