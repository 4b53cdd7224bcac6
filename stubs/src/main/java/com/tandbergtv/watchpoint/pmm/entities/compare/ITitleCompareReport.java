package com.tandbergtv.watchpoint.pmm.entities.compare;

/**
 * Stand-in: the comparison of two versions of a title.
 */
public interface ITitleCompareReport {

	boolean isDifferent();

	AssetCompareReport getAssetCompareReport();
}
