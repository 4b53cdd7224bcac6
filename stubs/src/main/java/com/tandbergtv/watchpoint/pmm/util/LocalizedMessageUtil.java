package com.tandbergtv.watchpoint.pmm.util;

import com.ericsson.neptune.i18n.ThreadScopeLocaleHolder;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in: the messages of a resource bundle on the classpath, in the locale set on the thread
 * (the default locale when none is set). A key the bundle lacks is its own message.
 */
public class LocalizedMessageUtil {

	private final String bundleName;

	public LocalizedMessageUtil(String bundleName) {
		this.bundleName = bundleName;
	}

	public String getMessageValue(String key) {
		String locale = ThreadScopeLocaleHolder.getInstance().getThreadScopeLocaleValue();
		try {
			return ResourceBundle.getBundle(bundleName,
					locale == null ? Locale.getDefault() : Locale.forLanguageTag(locale.replace('_', '-')))
					.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
