package com.tandbergtv.watchpoint.pmm.title.ingest;

/**
 * Stand-in: an asset of a title, by ids.
 */
public class TitleAsset {

	private final Long titleId;

	private final Long assetId;

	public TitleAsset(Long titleId, Long assetId) {
		this.titleId = titleId;
		this.assetId = assetId;
	}

	public Long getTitleId() {
		return titleId;
	}

	public Long getAssetId() {
		return assetId;
	}
}
