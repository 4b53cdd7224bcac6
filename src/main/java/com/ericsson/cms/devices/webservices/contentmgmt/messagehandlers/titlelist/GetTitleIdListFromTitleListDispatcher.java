/*
 * Handles a request naming a title list by its id and replies with the distinct ids of the titles
 * in that list. The id is checked and read from the request, and the list is loaded through the
 * inherited getAssetList, which throws if the list is missing. The entries are then walked once,
 * and each new title id is appended to a comma-separated string. That string goes back as the
 * titleIdList value of an acknowledgement message.
 */
package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.titlelist;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetList;
import com.tandbergtv.cms.contentmgmt.titlelist.entities.AssetListAssetMap;
import com.tandbergtv.cms.portal.util.transaction.Transactional;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Message handler for get title id list from the title list 
 */
public class GetTitleIdListFromTitleListDispatcher extends TitleListMessageDispatcher {

	private static final Logger logger = 
		new TitleWoContextLogger(Logger.getLogger(GetTitleIdListFromTitleListDispatcher.class));
	
	private static final String TITLELIST_ID = "titleListId";

	private static final String TITLE_ID_LIST = "titleIdList";


	@Override
	@Transactional
	protected WorkflowMessage performOperation(WorkflowMessage request, WorkflowMessage resp)
			throws Exception {

		Util.validateRequired(request, new String[] {TITLELIST_ID});
		long titleListId = Util.getLongValue(request, TITLELIST_ID);

		AssetList assetList = getAssetList(titleListId);
		
		logger.debug("Generating title id list for title list id:" + titleListId);
	
		// Holds the ids already written, so a title that appears in several entries of the list is
		// emitted only once, at its first position.
		Set titleIdSet = new HashSet();
		// generate the title id list and remove duplicated title
		StringBuilder tIdstr = new StringBuilder();
		// Puts a comma before every id except the first. For example, entries with title ids 7, 3,
		// 7 and 5 give the string "7,3,5".
		boolean hasTitleIdStr = false;
		for(AssetListAssetMap assetListAssetMap : assetList.getAssetsMap()) {
			Title title = assetListAssetMap.getTitle();
			Long tId = title.getId();
			if(!titleIdSet.contains(tId)){
				titleIdSet.add(tId);
				if(hasTitleIdStr) {
					tIdstr.append(',');
				}
				tIdstr.append(tId);
				hasTitleIdStr = true;
			}
		}
		logger.debug("Title id list:" + tIdstr.toString());
		
		// A list with no entries leaves the builder empty, so titleIdList is sent as an empty
		// string rather than being left out.
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(request);
		response.putValue(TITLE_ID_LIST, tIdstr.toString());
		return response;
	}

}
