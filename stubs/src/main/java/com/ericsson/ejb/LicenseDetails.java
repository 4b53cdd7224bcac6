package com.ericsson.ejb;

import org.w3c.dom.Element;

/**
 * Stand-in: the asset enhancement activities that a content licence requires, from the seed
 * (attributes aeWatermarking, aeFingerprinting, ... set to true).
 */
public class LicenseDetails {

	private final Element terms;

	public LicenseDetails(Element terms) {
		this.terms = terms;
	}

	private boolean required(String activity) {
		return Boolean.parseBoolean(terms.getAttribute(activity));
	}

	public boolean getAeWatermarking() {
		return required("aeWatermarking");
	}

	public boolean getAeFingerprinting() {
		return required("aeFingerprinting");
	}

	public boolean getAeTranscoding() {
		return required("aeTranscoding");
	}

	public boolean getAeAdRemoval() {
		return required("aeAdRemoval");
	}

	public boolean getAeContentEdit() {
		return required("aeContentEdit");
	}

	public boolean getAeQualityCheck() {
		return required("aeQualityCheck");
	}

	public boolean getAeContentSecurity() {
		return required("aeContentSecurity");
	}
}
