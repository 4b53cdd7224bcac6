package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetList;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.tandbergtv.cms.contentmgmt.titlelist.service.IAssetListManager;
import com.tandbergtv.neptune.util.InjectionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Base class for title list message handlers. It looks up the asset list manager by its injection
 * name, loads a list by id, and renders a metadata entry as a response string. Subclasses call
 * getAssetList from performOperation and then getMetadataValue for each property. Lookup and load
 * failures are rethrown as RuntimeExceptions whose message names the service or the list id.
 */
public abstract class TitleListMessageDispatcher extends AbstractMessageHandler {

	private static final String ASSETLIST_MANAGER_SERVICE = "cms/AssetListManager/local";
	
	/**
	 * Looks the service up again on each call, with no caching. A failed lookup is rethrown with
	 * the service name in its message.
	 */
	protected IAssetListManager getAssetListManagerService() {
		IAssetListManager assetListManager = null;
		try {
			assetListManager = 
				(IAssetListManager) InjectionUtil.injectInstance(ASSETLIST_MANAGER_SERVICE);
		} catch (RuntimeException e) {
			String msg = "Failed to lookup the Asset List Manager service(" + 
				ASSETLIST_MANAGER_SERVICE + ").";
			throw new RuntimeException(msg, e);
		}
		return assetListManager;
	}

	/**
	 * Callers never receive null: both a manager error and an absent list become a
	 * RuntimeException that carries the id.
	 */
	protected AssetList getAssetList(long id) {
		AssetList assetList = null;
		try {
			IAssetListManager assetListManager = getAssetListManagerService();
			assetList = assetListManager.get(id);
		} catch (RuntimeException e) {
			throw new RuntimeException("Failed to get title list[" + id + "] from database, error: "
					+ e.getMessage(), e);
		}
		
		if (assetList == null) {
			throw new RuntimeException("The title list[" + id + "] does not exist.");
		}
		return assetList;
	}
	/**
	 * Never returns null. Null metadata, a null data type, an IMAGE entry or a null value all
	 * yield "".
	 */
	protected String getMetadataValue(AssetListMetadata metadata) {
		String value = null;
		if(metadata != null && metadata.getDataType() != null){
			switch(metadata.getDataType()) {
				case IMAGE: {
					break;
				}
				case DATE: {
					Date date = metadata.getDateValue();
					if(date != null){
						// Zero-padded year-month-day, formatted in the JVM's default time zone,
						// with no time of day.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
						value = sdf.format(date); 
					}
					break;
				}
				// Every other data type uses the toString of its typed value.
				default: {
					Object objectVal = metadata.getTypedValue();
					value = objectVal != null ? objectVal.toString() : null;
				}	
			}
		}
		// Return an empty string instead of null
		if(value == null) {
			value = "";
		}
		return value;
	}
}
