package com.tandbergtv.watchpoint.pmm.title.ingest;

import java.util.Collection;

/**
 * Stand-in: the titles and assets that a metadata file maps to.
 */
public class ContentMapping {

	/** How many title assets matched. */
	public static enum MappingType {
		NO_MATCH, UNIQUE_MATCH, DUPLICATE_MATCHES
	}

	private final Collection<TitleAsset> titleAssets;

	public ContentMapping(Collection<TitleAsset> titleAssets) {
		this.titleAssets = titleAssets;
	}

	public MappingType getMappingType() {
		return titleAssets.isEmpty() ? MappingType.NO_MATCH
				: hasUniqueMatch() ? MappingType.UNIQUE_MATCH : MappingType.DUPLICATE_MATCHES;
	}

	public Collection<TitleAsset> getTitleAssets() {
		return titleAssets;
	}

	public boolean hasUniqueMatch() {
		return titleAssets.size() == 1;
	}
}
