package com.tandbergtv.workflow.webservice.common;

/**
 * Stand-in: the platform's web services; the configuration namespace of each is in
 * {@link AbstractWebService#configNameSpaceMap}.
 */
public enum ContentDeviceServiceEnum {
	METADATAMANAGER
}
