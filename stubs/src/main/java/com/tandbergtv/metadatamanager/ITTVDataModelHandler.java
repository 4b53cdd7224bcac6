package com.tandbergtv.metadatamanager;

import com.tandbergtv.metadatamanager.model.Asset;

/**
 * Stand-in: the platform's own (TTV) data model of the stored assets.
 */
public interface ITTVDataModelHandler {

	/**
	 * @return the stored asset with the id, or null
	 */
	Asset getAsset(long assetId);
}
