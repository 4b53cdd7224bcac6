/*
 * Answers a request for up to eight named properties of a title list with the matching values from
 * its metadata. The id and the first indexed name are required, and names two to eight are
 * optional. Each slot's name is looked up on the loaded list, and getMetadataValue turns the
 * result into a string. As a result the response always carries all eight indexed value entries,
 * with an empty string wherever no name or no metadata was found.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.ericsson.cms.devices.webservices.contentmgmt.ContentMessageHelper;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetList;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetListMetadata;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

/**
 * Message handler for get AssetList Properties 
 */
public class GetTitleListPropertiesMessageDispatcher extends TitleListMessageDispatcher {
	
	private static final String TITLELIST_ID = "titleListId";
	private static final String PROPERTY_NAME_PREFIX = "name";
	private static final String PROPERTY_VALUE_PREFIX = "value";
 
	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage resp)
			throws Exception {

		Util.validateRequired(request, new String[] {TITLELIST_ID, 
				ContentMessageHelper.getIndexedParameterName(PROPERTY_NAME_PREFIX, 1)});
		Long id = Util.getLongValue(request, TITLELIST_ID);
		
		AssetList assetList = getAssetList(id);

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		// The slots are fixed at 1 to 8, and any higher-indexed names in the request are ignored.
		for(int i = 1; i <= 8; i++) {
			String paramName = ContentMessageHelper.getIndexedParameterName(PROPERTY_NAME_PREFIX, i);
			String metadataName = Util.getStringValueTrimmed(request, paramName);
			
			AssetListMetadata metadata = null;
			// An absent name leaves metadata null, which getMetadataValue maps to "", so that
			// value slot is still filled.
			if(metadataName != null){
				metadata = assetList.getAssetListMetadata(metadataName);
			} 
			String value = getMetadataValue(metadata);
			
			response.putValue(ContentMessageHelper.getIndexedParameterName(PROPERTY_VALUE_PREFIX, i), value);
		}
		return response;
	}
}
