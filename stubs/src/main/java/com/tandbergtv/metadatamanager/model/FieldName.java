package com.tandbergtv.metadatamanager.model;

/**
 * Stand-in: the well-known fields of a file; toString gives the field's XPath.
 */
public enum FieldName {
	ASPECTRATIO("/Fields/AspectRatio"), BITRATE("/Fields/Bitrate"), FILE_CHECKSUM("/Fields/Checksum"),
	DURATION("/Fields/Duration"), FILE_NAME("/Fields/FileName"), FILE_SIZE("/Fields/FileSize"), TYPE("/Fields/Type"),
	FILE_URL("/Fields/FileURL"), HEIGHT("/Fields/Height"), MIME_TYPE("/Fields/MimeType"),
	RESOLUTION("/Fields/Resolution"), WIDTH("/Fields/Width");

	private final String xpath;

	private FieldName(String xpath) {
		this.xpath = xpath;
	}

	@Override
	public String toString() {
		return xpath;
	}
}
