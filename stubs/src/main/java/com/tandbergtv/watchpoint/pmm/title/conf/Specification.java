package com.tandbergtv.watchpoint.pmm.title.conf;

/**
 * Stand-in: a metadata specification (seeded), known by its alias.
 */
public class Specification {

	private final String alias;

	public Specification(String alias) {
		this.alias = alias;
	}

	public String getAlias() {
		return alias;
	}
}
