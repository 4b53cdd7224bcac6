package com.tandbergtv.metadatamanager.search;

/**
 * Stand-in: a node of an asset type path or field XPath and how many times it may occur.
 */
public class XpathNodeCardinality {

	private final String name;

	private final int cardinality;

	public XpathNodeCardinality(String name, int cardinality) {
		this.name = name;
		this.cardinality = cardinality;
	}

	public String getName() {
		return name;
	}

	public int getCardinality() {
		return cardinality;
	}
}
