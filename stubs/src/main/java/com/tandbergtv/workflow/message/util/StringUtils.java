package com.tandbergtv.workflow.message.util;

/**
 * Stand-in: text helpers of the message library.
 */
public class StringUtils {

	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}
}
