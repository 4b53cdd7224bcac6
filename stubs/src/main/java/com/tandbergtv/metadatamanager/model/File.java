package com.tandbergtv.metadatamanager.model;

/**
 * Stand-in: a content file of an asset, an item of type FILE.
 */
public class File extends Item {

	public File() {
		setType(ItemType.FILE.name());
	}
}
