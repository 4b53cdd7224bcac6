package com.ericsson.cms.search;

import java.util.List;

/**
 * Stand-in: the files found by a file search, as parallel lists of title ids and asset ids.
 */
public class FileSearchResult {

	private final List<String> titleIdList;

	private final List<String> assetIdList;

	public FileSearchResult(List<String> titleIdList, List<String> assetIdList) {
		this.titleIdList = titleIdList;
		this.assetIdList = assetIdList;
	}

	public int count() {
		return titleIdList.size();
	}

	public List<String> getTitleIdList() {
		return titleIdList;
	}

	public List<String> getAssetIdList() {
		return assetIdList;
	}
}
