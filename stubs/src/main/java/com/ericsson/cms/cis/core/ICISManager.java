package com.ericsson.cms.cis.core;

import com.ericsson.cms.cis.resources.CISNotificationResponse;
import com.ericsson.cms.sites.core.entities.CISMode;

import java.util.List;

/**
 * Stand-in: the platform's CIS service, which builds the CIS notifications of site titles.
 */
public interface ICISManager {

	/**
	 * @return the CIS mode of the site title's site, or null when CIS is off for it
	 */
	CISMode getSiteCISMode(Long siteTitleId);

	List<CISNotificationResponse> getCISNotification(Long siteTitleId, CISMode mode);

	/**
	 * @return the notifications with the CIS ids only
	 */
	List<CISNotificationResponse> getCISNotification(Long siteTitleId, CISMode mode, List<Integer> cisIds);
}
