package com.ericsson.cms.devices.webservices.sitemgmt;

import com.tandbergtv.workflow.webservice.common.AbstractWebService;
import com.tandbergtv.workflow.webservice.common.ContentDeviceServiceEnum;

/**
 * Entry point for 'MetadataManager' web service
 * 
 * this web service is used to provide interface to metadata manager.
 * 
 */

public class SiteMgmtWebService extends AbstractWebService {
	
	/**
	 * Default Constructor starts up the service
	 * 
	 */
	public SiteMgmtWebService() {
		super(ContentDeviceServiceEnum.METADATAMANAGER);
	}

	/**
	 * Sets configNameSpace variable for processing XML
	 * 
	 */
	protected void setConfigNameSpace() {
		this.configNameSpace = (String) AbstractWebService.configNameSpaceMap.get("METADATAMANAGER_CONFIG_NAME_SPACE_KEY");
	}

	/**
	 * Sets configDir variable for locating XML files
	 * 
	 */
	protected void setConfigDir() {
		this.configDir = "/com/ericsson/cms/devices/webservices/sitemgmt/messagehandlers/";
	}
}
