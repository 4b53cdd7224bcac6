package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.Contact;
import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SitePartner;
import com.tandbergtv.workflow.core.service.Seed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in: the site partners of the seed file (sitePartner elements: lookupKey, contextId,
 * providerId and the contact's email, firstName, lastName). A partner belongs to the site whose
 * contextId attribute is its context.
 */
public class SitePartnerManager implements ISitePartnerManager {

	private final List<SitePartner> partners = new ArrayList<SitePartner>();

	private final Map<Long, Long> siteIdsByContextId = new HashMap<Long, Long>();

	private final SiteManager siteManager;

	public SitePartnerManager(SiteManager siteManager, Document seed) {
		this.siteManager = siteManager;
		for (Element each : Seed.elements(seed, "sitePartner"))
			partners.add(new SitePartner(each.getAttribute("lookupKey"), Long.valueOf(each.getAttribute("contextId")),
					each.getAttribute("providerId"), new Contact(each.getAttribute("email"),
							each.getAttribute("firstName"), each.getAttribute("lastName"))));
		for (Element each : Seed.elements(seed, "site"))
			if (!each.getAttribute("contextId").isEmpty())
				siteIdsByContextId.put(Long.valueOf(each.getAttribute("contextId")), Long.valueOf(each.getAttribute("id")));
	}

	@Override
	public SitePartner getByLookupKey(String lookupKey) {
		for (SitePartner partner : partners)
			if (partner.getLookupKey().equals(lookupKey))
				return partner;
		return null;
	}

	@Override
	public Site getSiteByContextId(Long contextId) {
		Long siteId = siteIdsByContextId.get(contextId);
		return siteId == null ? null : siteManager.getSite(siteId.intValue());
	}

	/**
	 * @throws SiteNotFoundException when the site does not exist or has no partner
	 */
	@Override
	public SitePartner get(int siteId) throws SiteNotFoundException {
		if (siteManager.getSite(siteId) == null)
			throw new SiteNotFoundException("Site " + siteId + " does not exist");
		for (SitePartner partner : partners)
			if (Long.valueOf(siteId).equals(siteIdsByContextId.get(partner.getContextId())))
				return partner;
		throw new SiteNotFoundException("Site " + siteId + " has no partner");
	}
}
