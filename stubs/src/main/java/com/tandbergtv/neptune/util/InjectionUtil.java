package com.tandbergtv.neptune.util;

import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.ericsson.cms.me.service.IMEManager;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;
import com.tandbergtv.cms.contentmgmt.titlelist.service.IAssetListManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the platform's JNDI injection: maps each JNDI name to its service interface and
 * returns the instance that ServiceRegistry holds for it.
 */
public class InjectionUtil {

	private static final Map<String, Class<?>> NAMES = new HashMap<String, Class<?>>();

	static {
		NAMES.put("cms/TitleManagerProxy/local", ITitleManager.class);
		NAMES.put("cms/ContentClassService/local", IContentClassService.class);
		NAMES.put("cms/CategoryManager/local", ICategoryManager.class);
		NAMES.put("cms/MEManager/local", IMEManager.class);
		NAMES.put("cms/AssetListManager/local", IAssetListManager.class);
	}

	public static Object injectInstance(String jndiName) {
		Class<?> type = NAMES.get(jndiName);
		if (type == null)
			throw new IllegalArgumentException("Nothing is bound to " + jndiName);
		return ServiceRegistry.getDefault().lookup(type);
	}

	public static <T> T injectInstance(String jndiName, Class<T> type) {
		return type.cast(injectInstance(jndiName));
	}
}
