package com.ericsson.cms.sites.core;

/**
 * Stand-in: the platform's site service.
 */
public interface ISiteManager {
}
