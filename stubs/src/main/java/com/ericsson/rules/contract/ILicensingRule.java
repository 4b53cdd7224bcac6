package com.ericsson.rules.contract;

import java.util.List;

/**
 * Stand-in: the platform's rule that finds the licences whose criteria a title meets.
 */
public interface ILicensingRule {

	List<Long> identifyLicenses(Long titleId);
}
