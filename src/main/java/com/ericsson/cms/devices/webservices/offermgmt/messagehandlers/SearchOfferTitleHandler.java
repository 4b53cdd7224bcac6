/*
 * Handles offer title searches through the inherited search dispatcher, which validates the
 * request and builds the search tree handed to getResponseMessage. The tree is combined with an
 * offer-type filter, title ids are fetched through the inherited service, and the ids and their
 * count go into an ack message.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action.SearchBaseMessageDispatcher;
import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

public class SearchOfferTitleHandler extends SearchBaseMessageDispatcher {

	@Override
	protected WorkflowMessage getResponseMessage(ExpNode searchFields, WorkflowMessage message) {
		// The tree that gets queried is the root returned by the inherited includeOfferTypeFilter
		// for PMM_TITLE fields, not searchFields as passed in.
		ExpList rootNode = includeOfferTypeFilter(searchFields, FieldType.PMM_TITLE);
		List<Long> titleIds = new ArrayList<Long>();
		try{
			titleIds = service.getTitleIds(rootNode);
		} catch (Exception e){
			throw new MessageRuntimeException("Failed to search for offer titles: " + e.getMessage(), e);
		}
		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue("offerTitleIds", titleIds);
		// The count is the size of the returned list, so it always matches the ids in this
		// response.
		response.putValue("matchingOfferTitleCount",Integer.valueOf(titleIds.size()));
		return response;
	}

	@Override
	protected void validateRequest(WorkflowMessage message) {
		validateField1ParamsRequired(message);
	}

}
