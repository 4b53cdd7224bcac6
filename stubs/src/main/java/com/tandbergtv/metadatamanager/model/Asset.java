package com.tandbergtv.metadatamanager.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in: an asset of a title's metadata tree: a type, fields and child assets.
 */
public abstract class Asset {

	private long id;

	private String type;

	private Asset parent;

	private final List<Asset> children = new ArrayList<Asset>();

	private final List<Field> fields = new ArrayList<Field>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAssetType() {
		return type;
	}

	public Asset getParent() {
		return parent;
	}

	public List<Asset> getChildren() {
		return children;
	}

	public void addChild(Asset child) {
		child.parent = this;
		children.add(child);
	}

	public List<Field> getFields() {
		return fields;
	}

	public void addField(Field field) {
		fields.add(field);
	}

	/**
	 * @return the first field with the XPath, or null
	 */
	public Field getFirstField(String xpath) {
		for (Field field : fields)
			if (field.getTtvXPath().equals(xpath))
				return field;
		return null;
	}

	/**
	 * Sets the value of the first field with the XPath, adding the field when there is none.
	 */
	public void setFieldValue(String xpath, String value) {
		Field field = getFirstField(xpath);
		if (field == null)
			addField(new Field(xpath, value));
		else
			field.setValue(value);
	}

	public void removeChild(Asset child) {
		children.remove(child);
	}

	/**
	 * @return the files directly under this asset
	 */
	public List<File> getDirectDescendantFiles() {
		List<File> files = new ArrayList<File>();
		for (Asset child : children)
			if (child instanceof File)
				files.add((File) child);
		return files;
	}

	/**
	 * @return this asset and its descendants of the type
	 */
	public List<Asset> getAllAssetsOfType(String assetType) {
		List<Asset> assets = new ArrayList<Asset>();
		for (Asset each : getAllAssets(false))
			if (assetType.equals(each.getType()))
				assets.add(each);
		return assets;
	}

	/**
	 * @param excludeSelf whether this asset is left out of the list
	 * @return this asset (unless excluded) and all its descendants, depth first
	 */
	public List<Asset> getAllAssets(boolean excludeSelf) {
		List<Asset> assets = new ArrayList<Asset>();
		if (!excludeSelf)
			assets.add(this);
		for (Asset child : children)
			assets.addAll(child.getAllAssets(false));
		return assets;
	}

	private String path;

	/**
	 * @return the path of asset types from the root, such as /PACKAGE/TITLE, as last set by
	 *         {@link #setPaths(Asset, String)}, or null
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Sets the path of the asset and its descendants, below the parent path (null for the root).
	 */
	public static void setPaths(Asset asset, String parentPath) {
		asset.path = (parentPath == null ? "" : parentPath) + "/" + asset.getType();
		for (Asset child : asset.children)
			setPaths(child, asset.path);
	}

	/**
	 * @return a copy of the asset's fields
	 */
	public List<Field> getFieldTree() {
		return new ArrayList<Field>(fields);
	}

	/**
	 * Replaces the asset's fields with those of the tree.
	 */
	public void setFieldTree(List<Field> fieldTree) {
		fields.clear();
		fields.addAll(fieldTree);
	}

	private int latestRevisionNumber;

	/**
	 * @return the files under this asset, at any depth
	 */
	public List<File> getAllDescendantFiles() {
		List<File> files = new ArrayList<File>();
		for (Asset each : getAllAssets(true))
			if (each instanceof File)
				files.add((File) each);
		return files;
	}

	/**
	 * @return the number of the latest revision of the title, kept on its root asset
	 */
	public int getLatestRevisionNumber() {
		return latestRevisionNumber;
	}

	public void setLatestRevisionNumber(int latestRevisionNumber) {
		this.latestRevisionNumber = latestRevisionNumber;
	}
}
