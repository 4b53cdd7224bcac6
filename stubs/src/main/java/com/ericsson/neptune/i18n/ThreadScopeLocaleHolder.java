package com.ericsson.neptune.i18n;

/**
 * Stand-in: holds the locale (a tag such as "fr_FR") of the current thread.
 */
public class ThreadScopeLocaleHolder {

	private static final ThreadScopeLocaleHolder INSTANCE = new ThreadScopeLocaleHolder();

	private final ThreadLocal<String> locale = new ThreadLocal<String>();

	public static ThreadScopeLocaleHolder getInstance() {
		return INSTANCE;
	}

	/**
	 * @return the thread's locale, or null when none is set
	 */
	public String getThreadScopeLocaleValue() {
		return locale.get();
	}

	public void setThreadScopeLocale(String value) {
		locale.set(value);
	}
}
