package com.tandbergtv.metadatamanager.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: a metadata field of an asset, its XPath and text value.
 */
public class Field implements IField {

	private final String ttvXPath;

	private String value;

	public Field(String ttvXPath, String value) {
		this.ttvXPath = ttvXPath;
		this.value = value;
	}

	@Override
	public String getTtvXPath() {
		return ttvXPath;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	private final List<Integer> indices = new ArrayList<Integer>();

	/**
	 * @return the value; every field holds text
	 */
	public Object getTypedValue() {
		return value;
	}

	/**
	 * @return the occurrence index of each step of the XPath (empty for a field read from a title
	 *         document, which is a first occurrence)
	 */
	public List<Integer> getIndices() {
		return indices;
	}
}
