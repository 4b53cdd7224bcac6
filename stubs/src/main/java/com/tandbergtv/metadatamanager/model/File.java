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

	public String getSize() {
		return value(FieldName.FILE_SIZE);
	}

	public String getMIMEType() {
		return value(FieldName.MIME_TYPE);
	}

	public String getResolution() {
		return value(FieldName.RESOLUTION);
	}

	public String getDuration() {
		return value(FieldName.DURATION);
	}

	public String getBitrate() {
		return value(FieldName.BITRATE);
	}

	public String getAspectratio() {
		return value(FieldName.ASPECTRATIO);
	}

	public String getWidthStringValue() {
		return value(FieldName.WIDTH);
	}

	public String getHeightStringValue() {
		return value(FieldName.HEIGHT);
	}

	public String getChecksum() {
		return value(FieldName.FILE_CHECKSUM);
	}
}
