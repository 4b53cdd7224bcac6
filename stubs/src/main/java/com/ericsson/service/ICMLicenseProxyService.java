package com.ericsson.service;

import com.ericsson.ejb.License;

import java.util.List;

/**
 * Stand-in: the platform's content licence service.
 */
public interface ICMLicenseProxyService {

	License associateTitle(Long licenseId, Long titleId);

	List<Long> getActiveLicenses(List<Long> licenseIds);
}
