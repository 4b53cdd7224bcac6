package com.tandbergtv.cms.contentmgmt.titlelist.entities;

import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OrderColumn;
import javax.persistence.Table;

/**
 * Stand-in: a title list (asset list): assets of titles, in order, and named metadata values. An
 * entity of the stand-in's H2 database; the lists come from the seed file.
 */
@Entity
@Table(name = "asset_list")
public class AssetList {

	@Id
	private Long id;

	private String name;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "asset_list_asset", joinColumns = @JoinColumn(name = "asset_list_id"))
	@OrderColumn(name = "list_index")
	private List<AssetListAssetMap> assetsMap;

	@ElementCollection(fetch = FetchType.EAGER)
	@CollectionTable(name = "asset_list_metadata", joinColumns = @JoinColumn(name = "asset_list_id"))
	@OrderColumn(name = "list_index")
	private List<AssetListMetadata> metadata;

	protected AssetList() {
	}

	public AssetList(Long id, String name, List<AssetListAssetMap> assetsMap, List<AssetListMetadata> metadata) {
		this.id = id;
		this.name = name;
		this.assetsMap = assetsMap;
		this.metadata = metadata;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<AssetListAssetMap> getAssetsMap() {
		return assetsMap;
	}

	public List<AssetListMetadata> getMetadata() {
		return metadata;
	}

	/**
	 * @return the metadata of the name, or null
	 */
	public AssetListMetadata getAssetListMetadata(String name) {
		for (AssetListMetadata each : metadata)
			if (each.getName().equals(name))
				return each;
		return null;
	}
}
