package com.ericsson.cms.sites.core.entities;

/**
 * Stand-in: why the distribution of a site title failed.
 */
public class DistributionFailureInfo {

	private final String failureReason;

	/**
	 * @param failureReason the reason, or null when none was given
	 */
	public DistributionFailureInfo(String failureReason) {
		this.failureReason = failureReason;
	}

	public String getFailureReason() {
		return failureReason;
	}
}
