package com.tandbergtv.watchpoint.pmm.entities.compare;

import com.tandbergtv.metadatamanager.model.compare.IAssetDifference;

/**
 * Stand-in: the comparison of the root assets of two versions of a title.
 */
public class AssetCompareReport {

	private final IAssetDifference difference;

	public AssetCompareReport(IAssetDifference difference) {
		this.difference = difference;
	}

	public IAssetDifference getDifference() {
		return difference;
	}
}
