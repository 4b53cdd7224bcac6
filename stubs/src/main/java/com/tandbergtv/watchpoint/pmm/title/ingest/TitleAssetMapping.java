package com.tandbergtv.watchpoint.pmm.title.ingest;

import java.util.Collection;

/**
 * Stand-in: the content files of an asset that are still to be registered.
 */
public class TitleAssetMapping {

	private final Collection<String> filePaths;

	public TitleAssetMapping(Collection<String> filePaths) {
		this.filePaths = filePaths;
	}

	public Collection<String> getFilePaths() {
		return filePaths;
	}
}
