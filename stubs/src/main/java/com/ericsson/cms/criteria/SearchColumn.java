package com.ericsson.cms.criteria;

/**
 * Stand-in: a column of search results: a title property, or an asset field XPath of a section
 * (an asset type).
 */
public class SearchColumn {

	private final String sectionType;

	private final String name;

	private final FieldType fieldType;

	private final String dataType;

	public SearchColumn(String sectionType, String name, FieldType fieldType, String dataType, boolean multiValued) {
		this.sectionType = sectionType;
		this.name = name;
		this.fieldType = fieldType;
		this.dataType = dataType;
	}

	public String getSectionType() {
		return sectionType;
	}

	public String getName() {
		return name;
	}

	public FieldType getFieldType() {
		return fieldType;
	}

	public String getDataType() {
		return dataType;
	}
}
