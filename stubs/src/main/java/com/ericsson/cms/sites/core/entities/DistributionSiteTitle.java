package com.ericsson.cms.sites.core.entities;

import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in: a site title (the copy of a master title made for a distribution site) and the state of
 * its distribution and deployment. Its id is the site title's id.
 */
public class DistributionSiteTitle {

	private final Title title;

	private final DistributionSite distributionSite;

	private DistributionStatus status;

	private Integer distributedVersion = 0;

	private DistributionFailureInfo failureInfo;

	private final Map<String, TrackingStatus> trackingStatuses = new ConcurrentHashMap<String, TrackingStatus>();

	public DistributionSiteTitle(Title title, DistributionSite distributionSite) {
		this.title = title;
		this.distributionSite = distributionSite;
		setStatus(DistributionStatus.TARGETED);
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

	/**
	 * The status is the distribution status of the site title and of its master title, and the
	 * time it becomes DISTRIBUTED their distribution date.
	 */
	public void setStatus(DistributionStatus status) {
		this.status = status;
		title.setDistributionStatus(status.name());
		if (status == DistributionStatus.DISTRIBUTED)
			title.setDistributionDate(new Date());
		Title master = ServiceRegistry.getDefault().lookup(ITitleManager.class).get(title.getMasterTitleId(), false);
		master.setDistributionStatus(title.getDistributionStatus());
		master.setDistributionDate(title.getDistributionDate());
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

	/**
	 * @return why the last distribution failed, or null
	 */
	public DistributionFailureInfo getFailureInfo() {
		return failureInfo;
	}

	public void setFailureInfo(DistributionFailureInfo failureInfo) {
		this.failureInfo = failureInfo;
	}

	/**
	 * @return the deployment that the tracking site reported last, or null
	 */
	public TrackingStatus getTrackingStatus(String trackingSiteExternalId) {
		return trackingStatuses.get(trackingSiteExternalId);
	}

	public void setTrackingStatus(String trackingSiteExternalId, TrackingStatus status) {
		trackingStatuses.put(trackingSiteExternalId, status);
	}
}
