package com.tandbergtv.cms.titlefilter;

/**
 * Stand-in: which titles a search looks at: master titles, site titles (copies) or series.
 */
public enum CriteriaMode {
	MASTER, SITE, SERIES
}
