package com.ericsson.cms.sites.core.entities;

/**
 * Stand-in: the distribution state of a site title.
 */
public enum DistributionStatus {
	TARGETED, READY_FOR_DISTRIBUTION, IN_PROGRESS, DISTRIBUTED, FAILED, WAITING_FOR_DEPENDENCY
}
