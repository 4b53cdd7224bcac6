package com.tandbergtv.metadatamanager.model.compare;

import com.tandbergtv.metadatamanager.model.Asset;

/**
 * Stand-in: how an asset differs between two versions of a title.
 */
public interface IAssetDifference {

	boolean isAsset1Defined();

	boolean isAsset2Defined();

	Asset getAsset1();

	Asset getAsset2();

	boolean hasFieldDifferences();

	Iterable<IFieldDifference> getFieldDifferences();

	boolean hasChildAssetDifferences();

	Iterable<IAssetDifference> getChildAssetDifferences();
}
