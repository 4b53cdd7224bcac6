package com.tandbergtv.watchpoint.pmm.partner;

/**
 * Stand-in: a content provider, seeded.
 */
public class Partner {

	private final long id;

	private final String providerId;

	public Partner(long id, String providerId) {
		this.id = id;
		this.providerId = providerId;
	}

	public long getId() {
		return id;
	}

	public String getProviderId() {
		return providerId;
	}
}
