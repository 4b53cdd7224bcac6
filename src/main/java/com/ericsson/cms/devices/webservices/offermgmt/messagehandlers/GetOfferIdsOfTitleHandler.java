/*
 * Returns the offer title ids linked to a title under "offerTitleIds" in an ack message. The title
 * id is validated and the title is loaded and checked with validateIfMasterCopy. Offer ids are
 * queried only when the title's content class is valid for offers.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.ArrayList;
import java.util.List;

public class GetOfferIdsOfTitleHandler extends AbstractMessageHandler {

	private static final String OFFER_TITLE_IDS = "offerTitleIds";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage resp) throws Exception {

		OffersUtility.validateIfNullOrBlank(message, "titleId");
		OffersUtility.validateIfNegative(message, "titleId");

		Long titleId = OffersUtility.getLongValue(message, "titleId");

		// Stays empty when the content class check fails, so the ack then carries an empty list
		// rather than no value.
		List<Long> offerIdList = new ArrayList<Long>();

		ITitleManager titleManager = OffersUtility.getTitleManager();

		// Any failure in this block, including the master-copy check, is rethrown as a
		// RuntimeException whose message starts with the failure text.
		try {
			Title title = titleManager.get(titleId);
			
			OffersUtility.validateIfMasterCopy(title);
			
			if (OffersUtility.isValidContentClassForOffer(titleId)) {
				offerIdList = titleManager.getOfferIds(titleId);
			}
		} catch (Exception e) {
			String msg = "Failed to get list of associated offer Ids: " + e.getMessage();
			throw new RuntimeException(msg, e);
		}

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
		response.putValue(OFFER_TITLE_IDS, offerIdList);

		return response;
	}

}
