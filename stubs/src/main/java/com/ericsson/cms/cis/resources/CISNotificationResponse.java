package com.ericsson.cms.cis.resources;

import java.util.List;

/**
 * Stand-in: a CIS notification to send, with its id and the callout URLs it goes to.
 */
public class CISNotificationResponse {

	private final Integer cisId;

	private final String cisNotificationResponseXML;

	private final List<String> calloutUrls;

	public CISNotificationResponse(Integer cisId, String cisNotificationResponseXML, List<String> calloutUrls) {
		this.cisId = cisId;
		this.cisNotificationResponseXML = cisNotificationResponseXML;
		this.calloutUrls = calloutUrls;
	}

	public Integer getCisId() {
		return cisId;
	}

	public String getCisNotificationResponseXML() {
		return cisNotificationResponseXML;
	}

	public List<String> getCalloutUrls() {
		return calloutUrls;
	}
}
