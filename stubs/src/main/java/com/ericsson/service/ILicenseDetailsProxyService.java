package com.ericsson.service;

import com.ericsson.ejb.LicenseDetails;

/**
 * Stand-in: the platform's licence details service.
 */
public interface ILicenseDetailsProxyService {

	LicenseDetails findAEDetailsForTitle(String providerId, Long titleId, String deliveryLocation, String platform,
			String device);
}
