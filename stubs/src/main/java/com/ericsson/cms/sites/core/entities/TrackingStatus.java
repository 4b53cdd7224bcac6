package com.ericsson.cms.sites.core.entities;

/**
 * Stand-in: the deployment of a site title as a tracking site reports it.
 */
public enum TrackingStatus {
	DEPLOYED, DEPLOYMENT_FAILED, NOT_DEPLOYED, DEPLOYMENT_IN_PROGRESS
}
