package com.ericsson.cms.sites.core.entities;

/**
 * Stand-in: a site of the seed file.
 */
public class Site {

	private final Long id;

	private final String name;

	private final String externalId;

	private final SiteType type;

	public Site(Long id, String name, String externalId, SiteType type) {
		this.id = id;
		this.name = name;
		this.externalId = externalId;
		this.type = type;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getExternalId() {
		return externalId;
	}

	public SiteType getType() {
		return type;
	}
}
