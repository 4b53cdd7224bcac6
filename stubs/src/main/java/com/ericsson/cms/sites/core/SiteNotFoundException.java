package com.ericsson.cms.sites.core;

/**
 * Stand-in: a site, or the partner of a site, was not found.
 */
public class SiteNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public SiteNotFoundException(String message) {
		super(message);
	}
}
