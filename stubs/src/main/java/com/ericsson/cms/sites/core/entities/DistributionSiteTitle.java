package com.ericsson.cms.sites.core.entities;

import com.tandbergtv.watchpoint.pmm.entities.Title;

/**
 * Stand-in: a site title (the copy of a master title made for a distribution site) and the state of
 * its distribution. Its id is the site title's id.
 */
public class DistributionSiteTitle {

	private final Title title;

	private final DistributionSite distributionSite;

	private DistributionStatus status = DistributionStatus.TARGETED;

	private Integer distributedVersion = 0;

	public DistributionSiteTitle(Title title, DistributionSite distributionSite) {
		this.title = title;
		this.distributionSite = distributionSite;
	}

	public Long getId() {
		return title.getId();
	}

	public Title getTitle() {
		return title;
	}

	/**
	 * @return the id of the master title
	 */
	public Long getMasterTitle() {
		return title.getMasterTitleId();
	}

	public DistributionSite getDistributionSite() {
		return distributionSite;
	}

	public DistributionStatus getStatus() {
		return status;
	}

	public void setStatus(DistributionStatus status) {
		this.status = status;
	}

	/**
	 * @return how many times the site title was distributed
	 */
	public Integer getDistributedVersion() {
		return distributedVersion;
	}

	public void setDistributedVersion(Integer distributedVersion) {
		this.distributedVersion = distributedVersion;
	}
}
