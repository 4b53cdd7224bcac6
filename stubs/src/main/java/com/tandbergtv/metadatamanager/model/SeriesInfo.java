package com.tandbergtv.metadatamanager.model;

/**
 * Stand-in: a season search row: the document id of a series title and the id of one of its
 * SEASON assets (null when the series has none).
 */
public class SeriesInfo {

	public String seriesDocumentId;

	public String seasonAssetId;

	public SeriesInfo(String seriesDocumentId, String seasonAssetId) {
		this.seriesDocumentId = seriesDocumentId;
		this.seasonAssetId = seasonAssetId;
	}
}
