package com.ericsson.cms.sites.core.entities;

/**
 * Stand-in: how a site with CIS enabled is notified of its site titles; no mode means CIS is off.
 */
public enum CISMode {
	FULL, INCREMENTAL
}
