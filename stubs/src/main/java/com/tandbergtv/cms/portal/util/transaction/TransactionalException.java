package com.tandbergtv.cms.portal.util.transaction;

/**
 * Stand-in: the unchecked exception that carries a checked failure out of a transactional method.
 */
public class TransactionalException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TransactionalException(Throwable cause) {
		super(cause);
	}
}
