package com.tandbergtv.metadatamanager.model;

/**
 * Stand-in: an asset grouping other assets, such as a package or a movie.
 */
public class Group extends Asset {

	/** Group asset types. */
	public static enum GroupType {
		MOVIE, PREVIEW, SEASON, PACKAGE, SERIES
	}
}
