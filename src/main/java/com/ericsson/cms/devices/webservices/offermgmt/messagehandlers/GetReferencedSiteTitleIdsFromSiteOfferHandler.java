/*
 * Lists the title ids referenced by a site offer title under "siteTitleIds" in an ack message. The
 * id is validated, the offer title is loaded and checked with validateIfSiteCopy, and then the
 * title manager is asked for the ids it references.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.tandbergtv.watchpoint.pmm.entities.Title;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.List;

public class GetReferencedSiteTitleIdsFromSiteOfferHandler extends AbstractMessageHandler {

	private static final String SITE_OFFER_TITLE_ID = "siteOfferTitleId";
	private static final String SITE_TITLE_IDS = "siteTitleIds";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage resp) throws Exception {

		OffersUtility.validateIfNullOrBlank(message, SITE_OFFER_TITLE_ID);
		OffersUtility.validateIfNegative(message, SITE_OFFER_TITLE_ID);

		Long siteOfferTitleId = OffersUtility.getLongValue(message,
				SITE_OFFER_TITLE_ID);

		List<Long> siteTitleIdList = null;
		Title offerTitle = null;

		ITitleManager titleManager = OffersUtility.getTitleManager();
		
		// Loading and the site-copy check sit outside the try, so their exceptions propagate as
		// thrown; only the referenced-id lookup is rewrapped.
		offerTitle = titleManager.get(siteOfferTitleId);
		
		OffersUtility.validateIfSiteCopy(offerTitle);
		
		// A failure here becomes a RuntimeException whose message starts with "Failed to get list
		// of referenced title Ids" and carries the original cause.
		try {
			siteTitleIdList = titleManager.getReferencedTitleIdsFromOffer(siteOfferTitleId);
		} catch (Exception e) {
			String msg = "Failed to get list of referenced title Ids: " + e.getMessage();
			throw new RuntimeException(msg, e);
		}

		WorkflowMessage response = WorkflowMessageFactory.createAckMessage(message);
		// The list is passed through exactly as the title manager returned it.
		response.putValue(SITE_TITLE_IDS, siteTitleIdList);

		return response;
	}

}
