package com.tandbergtv.workflow.core.service;

import com.ericsson.cms.categorymgmt.service.CategoryManager;
import com.ericsson.cms.categorymgmt.service.ICategoryManager;
import com.ericsson.cms.cis.core.CISManager;
import com.ericsson.cms.cis.core.ICISManager;
import com.ericsson.cms.me.service.IMEManager;
import com.ericsson.cms.me.service.MEManager;
import com.ericsson.cms.search.ElasticSearchService;
import com.ericsson.cms.search.IElasticSearchService;
import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.ISitePartnerManager;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.ericsson.cms.sites.core.SiteManager;
import com.ericsson.cms.sites.core.SitePartnerManager;
import com.ericsson.cms.sites.core.SiteTitleManager;
import com.ericsson.cms.sites.export.ISiteExportManager;
import com.ericsson.cms.sites.export.SiteExportManager;
import com.ericsson.rules.contract.ILicensingRule;
import com.ericsson.rules.fieldprovider.metadataenhancement.ISubscriptionProfileProvider;
import com.ericsson.service.ICMLicenseProxyService;
import com.ericsson.service.ILicenseDetailsProxyService;
import com.ericsson.service.ISmAssetsManager;
import com.ericsson.service.LicenseManager;
import com.tandbergtv.cms.contentmgmt.titlelist.service.AssetListManager;
import com.tandbergtv.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.tandbergtv.cms.rules.service.category.IEventHandlerJob;
import com.tandbergtv.cms.rules.service.category.IRuleExecutionHandler;
import com.tandbergtv.cms.rules.service.category.RuleEngine;
import com.tandbergtv.cms.title.search.ITitleSearchPersistenceService;
import com.tandbergtv.cms.title.search.ITitleSearchService;
import com.tandbergtv.cms.title.search.TitleSearchPersistenceService;
import com.tandbergtv.cms.title.search.TitleSearchService;
import com.tandbergtv.content.contentclass.service.ContentClassService;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.content.metadata.IMetadataService;
import com.tandbergtv.content.metadata.MetadataService;
import com.tandbergtv.metadatamanager.factoryImpl.SpecHandlerFactory;
import com.tandbergtv.metadatamanager.util.DataTypeMappingReader;
import com.tandbergtv.watchpoint.pmm.communication.PMMMessageService;
import com.tandbergtv.watchpoint.pmm.communication.PMMMessageServiceImpl;
import com.tandbergtv.watchpoint.pmm.core.ITitleStatusService;
import com.tandbergtv.watchpoint.pmm.partner.IPartnerManagement;
import com.tandbergtv.watchpoint.pmm.partner.PartnerManagement;
import com.tandbergtv.watchpoint.pmm.title.ITitleAssetResourceManager;
import com.tandbergtv.watchpoint.pmm.title.ITitleCompareService;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleCompareService;
import com.tandbergtv.watchpoint.pmm.title.TitleManager;
import com.tandbergtv.watchpoint.pmm.title.TitleStatusService;
import com.tandbergtv.watchpoint.pmm.title.conf.ISpecificationManager;
import com.tandbergtv.watchpoint.pmm.title.conf.SpecificationManager;
import com.tandbergtv.watchpoint.pmm.title.ingest.ITitleIngester;
import com.tandbergtv.watchpoint.pmm.title.ingest.TitleIngester;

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
		LicenseManager licenseManager = new LicenseManager(seed);
		register(ICMLicenseProxyService.class, licenseManager);
		register(ILicenseDetailsProxyService.class, licenseManager);
		register(ISmAssetsManager.class, licenseManager);
		register(ILicensingRule.class, licenseManager);
		register(IContentClassService.class, new ContentClassService(seed));
		register(ICategoryManager.class, new CategoryManager());
		register(IMEManager.class, new MEManager());
		register(PMMMessageService.class, new PMMMessageServiceImpl());
		register(IMetadataService.class, new MetadataService(seed));
		register(ITitleAssetResourceManager.class, new ITitleAssetResourceManager() {
		});
		RuleEngine ruleEngine = new RuleEngine(seed);
		register(IRuleExecutionHandler.class, ruleEngine);
		register(IEventHandlerJob.class, ruleEngine);
		register(ISubscriptionProfileProvider.class, ruleEngine);
		register(SpecHandlerFactory.class, new SpecHandlerFactory(seed));
		SiteManager siteManager = new SiteManager(seed);
		register(ISiteManager.class, siteManager);
		register(ISiteTitleManager.class, new SiteTitleManager(siteManager));
		register(ISiteExportManager.class, new SiteExportManager(siteManager));
		register(ISitePartnerManager.class, new SitePartnerManager(siteManager, seed));
		register(ICISManager.class, new CISManager(siteManager, seed));
		register(ITitleCompareService.class, new TitleCompareService());
		register(ISpecificationManager.class, new SpecificationManager(seed));
		register(ITitleSearchPersistenceService.class, new TitleSearchPersistenceService(seed));
		register(DataTypeMappingReader.class, new DataTypeMappingReader(seed));
		register(ITitleStatusService.class, new TitleStatusService());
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
