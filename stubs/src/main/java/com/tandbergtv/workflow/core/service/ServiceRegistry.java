package com.tandbergtv.workflow.core.service;

import com.ericsson.cms.categorymgmt.service.CategoryManager;
import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.me.service.MEManager;
import com.ericsson.cms.search.ElasticSearchService;
import com.ericsson.cms.search.IElasticSearchService;
import com.tandbergtv.cms.title.search.ITitleSearchService;
import com.tandbergtv.cms.title.search.TitleSearchService;
import com.tandbergtv.content.contentclass.service.ContentClassService;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.watchpoint.pmm.communication.PMMMessageService;
import com.tandbergtv.watchpoint.pmm.communication.PMMMessageServiceImpl;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.watchpoint.pmm.partner.IPartnerManagement;
import com.tandbergtv.watchpoint.pmm.partner.PartnerManagement;
import com.tandbergtv.watchpoint.pmm.title.TitleManager;
import com.tandbergtv.watchpoint.pmm.title.ingest.ITitleIngester;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngester;
import com.tandbergtv.cms.contentmgmt.titlelist.service.AssetListManager;
import com.tandbergtv.cms.contentmgmt.titlelist.service.IAssetListManager;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Stand-in for the hosting platform's service registry: the one place where the in-memory platform
 * services are created, once for the life of the JVM, from the seed file. Each interface maps to
 * one instance.
 */
public class ServiceRegistry {

	private static final ServiceRegistry DEFAULT = new ServiceRegistry(Seed.load());

	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();

	private ServiceRegistry(Document seed) {
		register(ITitleManager.class, new TitleManager(seed));
		register(IPartnerManagement.class, new PartnerManagement(seed));
		register(ITitleIngester.class, new TitleIngester());
		register(IElasticSearchService.class, new ElasticSearchService());
		register(ITitleSearchService.class, new TitleSearchService());
		register(IContentClassService.class, new ContentClassService(seed));
		register(ICategoryManager.class, new CategoryManager());
		register(IMEManager.class, new MEManager());
		register(PMMMessageService.class, new PMMMessageServiceImpl());
		register(IAssetListManager.class, new AssetListManager(seed));
	}

	public static ServiceRegistry getDefault() {
		return DEFAULT;
	}

	private <T> void register(Class<T> type, T service) {
		services.put(type, service);
	}

	/**
	 * @throws IllegalArgumentException when no service is registered for the type
	 */
	public <T> T lookup(Class<T> type) {
		Object service = services.get(type);
		if (service == null)
			throw new IllegalArgumentException("No service registered for " + type.getName());
		return type.cast(service);
	}
}
