package com.tandbergtv.metadatamanager.model;

/**
 * Stand-in: a leaf-like asset such as a title, a poster or a file.
 */
public class Item extends Asset {

	/** Item asset types. */
	public static enum ItemType {
		FILE, TITLE, TRICK, BARKER, ENCRYPTED, MOVIESEGMENTGROUP, PREVIEWSEGMENTGROUP, DISPLAY, GAME, AUDIO, POSTER,
		BOXCOVER, LOGICALCLIP
	}
}
