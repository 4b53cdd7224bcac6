package com.ericsson.ejb;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

/**
 * Stand-in: a content (rights) licence of a provider, from the seed: license elements with id,
 * providerId, an optional contentClass, the window start and end (yyyy-MM-dd), an optional
 * deliveryLocation, and the asset enhancement flags of its details.
 */
public class License {

	private final Element terms;

	public License(Element terms) {
		this.terms = terms;
	}

	public Long getId() {
		return Long.valueOf(terms.getAttribute("id"));
	}

	public String getProviderId() {
		return terms.getAttribute("providerId");
	}

	/**
	 * @return the name of the content class the licence covers, or "" for any
	 */
	public String getContentClass() {
		return terms.getAttribute("contentClass");
	}

	/**
	 * @return the delivery location the licence covers, or "" for any
	 */
	public String getDeliveryLocation() {
		return terms.getAttribute("deliveryLocation");
	}

	/**
	 * @return whether the day is within the licence window
	 */
	public boolean isActive(Date day) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(day);
		return terms.getAttribute("start").compareTo(today) <= 0 && today.compareTo(terms.getAttribute("end")) <= 0;
	}

	public LicenseDetails getDetails() {
		return new LicenseDetails(terms);
	}
}
