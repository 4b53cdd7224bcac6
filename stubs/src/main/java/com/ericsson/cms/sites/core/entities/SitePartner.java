package com.ericsson.cms.sites.core.entities;

/**
 * Stand-in: the partner that a site distributes to, found by its lookup key; it belongs to the site
 * of its context.
 */
public class SitePartner {

	private final String lookupKey;

	private final Long contextId;

	private final String providerId;

	private final Contact contact;

	public SitePartner(String lookupKey, Long contextId, String providerId, Contact contact) {
		this.lookupKey = lookupKey;
		this.contextId = contextId;
		this.providerId = providerId;
		this.contact = contact;
	}

	public String getLookupKey() {
		return lookupKey;
	}

	public Long getContextId() {
		return contextId;
	}

	public String getProviderId() {
		return providerId;
	}

	public Contact getContact() {
		return contact;
	}
}
