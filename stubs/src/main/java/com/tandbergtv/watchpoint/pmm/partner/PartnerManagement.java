package com.tandbergtv.watchpoint.pmm.partner;

import com.tandbergtv.workflow.core.service.Seed;

import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stand-in: the content providers of the seed file (partner elements with id and providerId).
 */
public class PartnerManagement implements IPartnerManagement {

	private final Map<Long, Partner> partners = new LinkedHashMap<Long, Partner>();

	public PartnerManagement(Document seed) {
		for (Element each : Seed.elements(seed, "partner")) {
			Partner partner = new Partner(Long.parseLong(each.getAttribute("id")), each.getAttribute("providerId"));
			partners.put(partner.getId(), partner);
		}
	}

	@Override
	public Partner getPartner(long partnerId) {
		Partner partner = partners.get(partnerId);
		if (partner == null)
			throw new IllegalArgumentException("No partner has the id " + partnerId);
		return partner;
	}

	/**
	 * @return the partner with the provider id, or null
	 */
	public Partner findByProviderId(String providerId) {
		for (Partner partner : partners.values())
			if (partner.getProviderId().equals(providerId))
				return partner;
		return null;
	}
}
