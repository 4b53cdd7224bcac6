package com.tandbergtv.cms.contentmgmt.titlelist.service;

/**
 * Stand-in: a title list could not be exported.
 */
public class AssetListExporterException extends Exception {

	private static final long serialVersionUID = 1L;

	public AssetListExporterException(String message) {
		super(message);
	}

	public AssetListExporterException(String message, Throwable cause) {
		super(message, cause);
	}
}
