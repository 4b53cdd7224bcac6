package com.tandbergtv.marvin.udt;

/**
 * Stand-in: the rule package to run, named after its rule sets.
 */
public class TrePackage {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
