package com.tandbergtv.watchpoint.pmm.title.ingest;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.File;

/**
 * Stand-in: how one file of an ingest was mapped to the title: the metadata file, a content file
 * mapped to an asset, or a content file that no asset expects.
 */
public class FileMapResult {

	private final String path;

	private final boolean metadata;

	private final Asset parentAsset;

	private final File file;

	public FileMapResult(String path, boolean metadata, Asset parentAsset, File file) {
		this.path = path;
		this.metadata = metadata;
		this.parentAsset = parentAsset;
		this.file = file;
	}

	public String getPath() {
		return path;
	}

	public boolean isMetadata() {
		return metadata;
	}

	public boolean isMapped() {
		return file != null;
	}

	public Asset getParentAsset() {
		return parentAsset;
	}

	public File getFile() {
		return file;
	}
}
