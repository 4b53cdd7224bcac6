package com.tandbergtv.content.contentclass.service;

/**
 * Stand-in: a content class could not be found or applied.
 */
public class ContentClassPersistenceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContentClassPersistenceException(String message) {
		super(message);
	}
}
