package com.ericsson.cms.sites.core;

/**
 * Stand-in: the platform's site title service.
 */
public interface ISiteTitleManager {
}
