package com.tandbergtv.cms.contentmgmt.titlelist.service;

import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetList;

/**
 * Stand-in: the platform's title list (asset list) service.
 */
public interface IAssetListManager {

	/**
	 * @return the title list, or null when there is none of the id
	 */
	AssetList get(long id);

	/**
	 * Writes the title list to a file in the folder.
	 * 
	 * @return the path of the file
	 */
	String export(long titleListId, String dirPath) throws AssetListExporterException;
}
