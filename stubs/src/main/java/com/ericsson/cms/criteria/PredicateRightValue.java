package com.ericsson.cms.criteria;

/**
 * Stand-in: a search predicate: a field (a title property, or an asset field XPath of a section,
 * that is an asset type), an operator and a value (a text, or a list for IN) of a data type
 * ("string", "integer" or "date").
 */
public class PredicateRightValue {

	private String fieldLeft;

	private String fieldLeftSectionType;

	private FieldType fieldTypeLhs;

	private Object value;

	private LogicalOperator operator;

	private String dataType;

	public PredicateRightValue() {
	}

	public PredicateRightValue(String fieldLeft, String fieldLeftSectionType, FieldType fieldTypeLhs, Object value,
			LogicalOperator operator, String dataType, boolean multiValued) {
		this.fieldLeft = fieldLeft;
		this.fieldLeftSectionType = fieldLeftSectionType;
		this.fieldTypeLhs = fieldTypeLhs;
		this.value = value;
		this.operator = operator;
		this.dataType = dataType;
	}

	public String getFieldLeft() {
		return fieldLeft;
	}

	public void setFieldLeft(String fieldLeft) {
		this.fieldLeft = fieldLeft;
	}

	public String getFieldLeftSectionType() {
		return fieldLeftSectionType;
	}

	public void setFieldLeftSectionType(String fieldLeftSectionType) {
		this.fieldLeftSectionType = fieldLeftSectionType;
	}

	public FieldType getFieldTypeLhs() {
		return fieldTypeLhs;
	}

	public void setFieldTypeLhs(FieldType fieldTypeLhs) {
		this.fieldTypeLhs = fieldTypeLhs;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public LogicalOperator getOperator() {
		return operator;
	}

	public void setOperator(LogicalOperator operator) {
		this.operator = operator;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
}
