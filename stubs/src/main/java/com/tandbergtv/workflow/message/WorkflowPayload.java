package com.tandbergtv.workflow.message;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the named values of a workflow message, kept in insertion order. A value is a
 * scalar or a list.
 */
public class WorkflowPayload {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void putValue(String name, Object value) {
		values.put(name, value);
	}

	public Object getParameterValue(String name) {
		return values.get(name);
	}

	/**
	 * @return the scalar value as text, or null when it is absent or a list
	 */
	public String getValue(String name) {
		Object value = values.get(name);
		return (value == null || value instanceof List) ? null : String.valueOf(value);
	}

	public Map<String, Object> getValues() {
		return values;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
