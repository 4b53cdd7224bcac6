/*
 * Builds a comma-separated list of the asset ids in one title list. The titleListId key is
 * required, and the list is loaded through the inherited getAssetList. The asset id of each asset
 * map entry is appended in iteration order. The joined string goes back in the acknowledgement
 * under assetIdList.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetList;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import org.apache.log4j.Logger;

public class GetAssetIdListFromTitleListDispatcher extends TitleListMessageDispatcher {

	/**
	 * The log4j logger is wrapped in TitleWoContextLogger, and both debug lines in this class go
	 * through it.
	 */
	private static final Logger logger = new TitleWoContextLogger(Logger
			.getLogger(GetAssetIdListFromTitleListDispatcher.class));

	private static final String TITLELIST_ID = "titleListId";
	private static final String ASSET_ID_LIST = "assetIdList";

	@Transactional
	@Override
	protected WorkflowMessage performOperation(final WorkflowMessage request, final WorkflowMessage resp)
			throws Exception {

		Util.validateRequired(request, new String[]{TITLELIST_ID});

		long titleListId = Util.getLongValue(request, TITLELIST_ID);
		AssetList assetList = getAssetList(titleListId);
		logger.debug("Generating asset id list for title list id:"+titleListId);
		StringBuilder assetIdBuilder = new StringBuilder();

		// The flag puts a comma before every id except the first. Ids 10, 20 and 30 give
		// "10,20,30", and an empty map gives "".
		boolean appendComma = false;

		// Ids appear in the order that getAssetsMap's collection iterates.
		for (AssetListAssetMap assetMap : assetList.getAssetsMap()) {
			if (appendComma) {
				assetIdBuilder.append(',');
			}
			assetIdBuilder.append(assetMap.getAssetId());
			appendComma = true;
		}
		// The whole joined string is logged at debug level, so a long list makes a long log line.
		logger.debug("Asset id list:"+assetIdBuilder.toString());
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(ASSET_ID_LIST, assetIdBuilder.toString());
		return response;
	}

}
