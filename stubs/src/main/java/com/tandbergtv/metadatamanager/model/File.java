package com.tandbergtv.metadatamanager.model;

/**
 * Stand-in: a content or metadata file of an asset, an item of type FILE. Its name, location
 * and size are fields.
 */
public class File extends Item {

	/** Value of the TYPE field of the file a title was ingested from. */
	public static final String METADATA_TYPE = "metadata";

	public File() {
		setType(ItemType.FILE.name());
	}

	public String getName() {
		return value(FieldName.FILE_NAME);
	}

	public String getURL() {
		return value(FieldName.FILE_URL);
	}

	public boolean isMetadata() {
		return METADATA_TYPE.equals(value(FieldName.TYPE));
	}

	private String value(FieldName name) {
		Field field = getFirstField(name.toString());
		return field == null ? null : field.getValue();
	}
}
