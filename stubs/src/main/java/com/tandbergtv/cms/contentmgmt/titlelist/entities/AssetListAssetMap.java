package com.tandbergtv.cms.contentmgmt.titlelist.entities;

import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.core.service.ServiceRegistry;

import javax.persistence.Column;
import javax.persistence.Embeddable;

/**
 * Stand-in: an asset of a title in a title list.
 */
@Embeddable
public class AssetListAssetMap {

	@Column(name = "title_id")
	private long titleId;

	@Column(name = "asset_id")
	private long assetId;

	protected AssetListAssetMap() {
	}

	public AssetListAssetMap(long titleId, long assetId) {
		this.titleId = titleId;
		this.assetId = assetId;
	}

	public long getTitleId() {
		return titleId;
	}

	public long getAssetId() {
		return assetId;
	}

	/**
	 * @return the title from the title store, or null when it does not exist
	 */
	public Title getTitle() {
		return ServiceRegistry.getDefault().lookup(ITitleManager.class).get(titleId, Boolean.FALSE);
	}
}
