package com.tandbergtv.neptune.util;

import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.ericsson.cms.cis.core.ICISManager;
import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.ericsson.cms.sites.export.ISiteExportManager;
import com.ericsson.rules.contract.ILicensingRule;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.ericsson.service.ICMLicenseProxyService;
import com.ericsson.service.ILicenseDetailsProxyService;
import com.ericsson.service.ISmAssetsManager;
import com.tandbergtv.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.tandbergtv.cms.rules.service.category.IEventHandlerJob;
import com.tandbergtv.cms.rules.service.category.IRuleExecutionHandler;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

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
		NAMES.put("cms/LicenseDetailsManager/local", ILicenseDetailsProxyService.class);
		NAMES.put("cms/CMLicenseManager/local", ICMLicenseProxyService.class);
		NAMES.put("cms/SmAssetsManager/local", ISmAssetsManager.class);
		NAMES.put("cms/LicensingRuleImpl/local", ILicensingRule.class);
		NAMES.put("cms/EventHandler/local", IRuleExecutionHandler.class);
		NAMES.put("cms/EventHandlerJob/local", IEventHandlerJob.class);
		NAMES.put("cms/SubscriptionProfileProvider/local", ISubscriptionProfileProvider.class);
		NAMES.put("cms/SiteManager/local", ISiteManager.class);
		NAMES.put("cms/SiteTitleManager/local", ISiteTitleManager.class);
		NAMES.put("cms/SiteExportManager/local", ISiteExportManager.class);
		NAMES.put("cms/SitePartnerManager/local", ISitePartnerManager.class);
		NAMES.put("cms/CISManager/local", ICISManager.class);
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
