package com.tandbergtv.metadatamanager.model;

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

	/**
	 * @return the value; every field holds text
	 */
	public Object getTypedValue() {
		return value;
	}
}
