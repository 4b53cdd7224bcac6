package com.ericsson.service;

import com.ericsson.ejb.License;
import com.ericsson.ejb.LicenseDetails;
import com.ericsson.rules.contract.ILicensingRule;
import com.tandbergtv.content.contentclass.service.ContentClassPersistenceException;
import com.tandbergtv.content.contentclass.service.IContentClassService;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.partner.IPartnerManagement;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.Seed;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in: the seeded content licences and, in memory, the licence each title is associated
 * with. A licence matches a title of its provider (and of its content class, when it names one);
 * a title can be associated only with an active licence that matches it.
 */
public class LicenseManager implements ICMLicenseProxyService, ILicenseDetailsProxyService, ISmAssetsManager,
		ILicensingRule {

	private final Map<Long, License> licenses = new LinkedHashMap<Long, License>();

	private final Map<Long, Long> associations = new ConcurrentHashMap<Long, Long>();

	public LicenseManager(Document seed) {
		for (Element each : Seed.elements(seed, "license")) {
			License license = new License(each);
			licenses.put(license.getId(), license);
		}
	}

	@Override
	public List<Long> identifyLicenses(Long titleId) {
		Title title = ServiceRegistry.getDefault().lookup(ITitleManager.class).get(titleId, true);
		List<Long> ids = new ArrayList<Long>();
		if (title != null)
			for (License license : licenses.values())
				if (matches(license, title))
					ids.add(license.getId());
		return ids;
	}

	@Override
	public List<Long> getActiveLicenses(List<Long> licenseIds) {
		List<Long> active = new ArrayList<Long>();
		for (Long id : licenseIds)
			if (licenses.containsKey(id) && licenses.get(id).isActive(new Date()))
				active.add(id);
		return active;
	}

	/**
	 * @return the licence, or null when it is unknown, not active or does not match the title
	 */
	@Override
	public License associateTitle(Long licenseId, Long titleId) {
		License license = licenses.get(licenseId);
		Title title = ServiceRegistry.getDefault().lookup(ITitleManager.class).get(titleId, true);
		if (license == null || title == null || !license.isActive(new Date()) || !matches(license, title))
			return null;
		associations.put(titleId, licenseId);
		return license;
	}

	@Override
	public void disAssociateAsset(Long titleId) {
		if (associations.remove(titleId) == null)
			throw new IllegalStateException("Title " + titleId + " is not associated with any license");
	}

	/**
	 * @return the details of the licence of the title, when it is the provider's and covers the
	 *         delivery location; otherwise null
	 */
	@Override
	public LicenseDetails findAEDetailsForTitle(String providerId, Long titleId, String deliveryLocation,
			String platform, String device) {
		Long licenseId = associations.get(titleId);
		License license = licenseId == null ? null : licenses.get(licenseId);
		if (license == null || !license.getProviderId().equals(providerId)
				|| !(license.getDeliveryLocation().isEmpty() || license.getDeliveryLocation().equals(deliveryLocation)))
			return null;
		return license.getDetails();
	}

	private static boolean matches(License license, Title title) {
		ServiceRegistry registry = ServiceRegistry.getDefault();
		if (title.getPartnerId() == null || !license.getProviderId()
				.equals(registry.lookup(IPartnerManagement.class).getPartner(title.getPartnerId()).getProviderId()))
			return false;
		if (license.getContentClass().isEmpty())
			return true;
		try {
			return title.getContentClassId() != null && title.getContentClassId()
					.equals(registry.lookup(IContentClassService.class).getContentClassIdByName(license.getContentClass()));
		} catch (ContentClassPersistenceException e) {
			return false;
		}
	}
}
