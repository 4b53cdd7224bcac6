/*
 * Answers whether every title an offer title references is targeted to a given site, returning a
 * Boolean under "areAllReferencedTitlesTargeted" in an ack message. It validates both ids, gets
 * the referenced title ids from the title manager, and compares how many distinct ids there are
 * with the count the site-title manager reports as targeted to that site.
 */
package com.ericsson.cms.devices.webservices.offermgmt.messagehandlers;

import com.ericsson.cms.devices.webservices.offermgmt.OffersUtility;
import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.sites.core.ISiteTitleManager;
import com.tandbergtv.watchpoint.pmm.title.ITitleManager;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.CollectionUtils;

public class AreAllReferencedTitlesTargeted extends AbstractMessageHandler {

	private static final String OFFER_TITLE_ID = "offerTitleId";
	private static final String SITE_ID = "siteId";
	private static final String RESULT = "areAllReferencedTitlesTargeted";

	@Override
	protected WorkflowMessage performOperation(WorkflowMessage message,
			WorkflowMessage response) throws Exception {
		OffersUtility.validateIfNullOrBlank(message, OFFER_TITLE_ID);
		OffersUtility.validateIfNegative(message, OFFER_TITLE_ID);
		OffersUtility.validateIfNullOrBlank(message, SITE_ID);
		OffersUtility.validateIfNegative(message, SITE_ID);
		
		Long offerTitleId = OffersUtility.getLongValue(message, OFFER_TITLE_ID);
		// The trimmed text is parsed as an int, so a site id outside the int range throws
		// NumberFormatException.
		Integer siteId = Integer.valueOf(OffersUtility.getStringValueTrimmed(message, SITE_ID));
		
		ITitleManager titleManager = OffersUtility.getTitleManager();
		ISiteTitleManager siteTitleService = OffersUtility.getSiteTitleManager();
		List<Long> refTitleIds = titleManager.getReferencedTitleIdsFromOffer(offerTitleId);
		
		response = WorkflowMessageFactory.createAckMessage(message);
		
		// An offer that references no titles counts as fully targeted, so the answer is true.
		if(CollectionUtils.isEmpty(refTitleIds)){
			response.putValue(RESULT, Boolean.TRUE);
			return response;
		}
		
		// Duplicates collapse here, so only distinct ids are compared; references [5, 5, 7] give a
		// set size of 2, and the result is true only when the site count is 2.
		Set<Long> refTitleIdSet = new HashSet<Long>(refTitleIds);
		Long siteTitleCount = siteTitleService.getTargetedTitlesCount(refTitleIdSet , siteId);
		// Long.equals compares values, so a null count from the site-title manager yields false.
		response.putValue(RESULT, Boolean.valueOf(Long.valueOf(refTitleIdSet.size()).equals(siteTitleCount)));
		return response;
	}
}
