package com.tandbergtv.watchpoint.communication;

import com.tandbergtv.metadatamanager.util.DataTypeMappingReader;
import com.tandbergtv.workflow.message.WorkflowMessage;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * Stand-in: the platform's helpers for reading the parameters of a workflow message.
 */
public class Util {

	/**
	 * @return the trimmed value, or null when it is absent or blank
	 */
	public static String getStringValueTrimmed(WorkflowMessage message, String name) {
		String value = message.getPayload() == null ? null : message.getValue(name);
		if (value == null || value.trim().isEmpty())
			return null;
		return value.trim();
	}

	/**
	 * @throws NumberFormatException when the value is not a number
	 */
	public static Long getLongValue(WorkflowMessage message, String name) {
		String value = getStringValueTrimmed(message, name);
		return value == null ? null : Long.valueOf(value);
	}

	public static boolean getBooleanValue(WorkflowMessage message, String name) {
		return Boolean.parseBoolean(getStringValueTrimmed(message, name));
	}

	/**
	 * @throws IllegalArgumentException naming the first parameter that is absent or blank
	 */
	public static void validateRequired(WorkflowMessage message, String... names) {
		for (String name : names)
			if (getStringValueTrimmed(message, name) == null)
				throw new IllegalArgumentException("Parameter " + name + " is not found or does not have value");
	}

	public static Long convertZeroOrLessToNull(Long value) {
		return (value == null || value <= 0) ? null : value;
	}

	/**
	 * Checks that the value parameter is a date ("yyyy-MM-dd", or "yyyy-MM-dd HH:mm:ss") when the
	 * XPath is a date field of the asset type parameter's type.
	 * 
	 * @throws IllegalArgumentException when it is not
	 */
	public static void validateMetadataDateField(WorkflowMessage message, String xpath, String assetTypeParamName,
			String valueParamName) {
		String value = getStringValueTrimmed(message, valueParamName);
		String assetType = getStringValueTrimmed(message, assetTypeParamName);
		if (value == null || !"date".equals(DataTypeMappingReader.getInstance().determineDataType(assetType, xpath)))
			return;
		SimpleDateFormat format = new SimpleDateFormat(value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		if (format.parse(value, position) == null || position.getIndex() != value.length())
			throw new IllegalArgumentException("Parameter " + valueParamName + " of date field " + xpath
					+ " is not a date (yyyy-MM-dd): " + value);
	}
}
