package com.tandbergtv.watchpoint.pmm.entities;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.File;

/**
 * Stand-in: a title of the platform, with its root asset.
 */
public class Title {

	private Long id;

	private Boolean isActive = Boolean.TRUE;

	private Long contentClassId;

	private Asset asset;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public Long getContentClassId() {
		return contentClassId;
	}

	public void setContentClassId(Long contentClassId) {
		this.contentClassId = contentClassId;
	}

	public Asset getAsset() {
		return asset;
	}

	public void setAsset(Asset asset) {
		this.asset = asset;
	}

	/**
	 * @return the asset of the title with the id, or null
	 */
	public Asset getAsset(long assetId) {
		if (asset == null)
			return null;
		for (Asset each : asset.getAllAssets(true))
			if (each.getId() == assetId)
				return each;
		return null;
	}

	/**
	 * @return the file of the title with the id, or null
	 */
	public File getFile(long fileId) {
		Asset found = getAsset(fileId);
		return (found instanceof File) ? (File) found : null;
	}
}
