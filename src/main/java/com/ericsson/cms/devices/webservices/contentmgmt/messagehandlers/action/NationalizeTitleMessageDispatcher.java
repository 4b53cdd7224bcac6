package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.watchpoint.pmm.entities.Title;

/**
 * Nationalize Title
 */
public class NationalizeTitleMessageDispatcher extends NormalizeTitleMessageDispatcher {
	private static final String INGESTED_CONTENT_EVENT_NAME = "INGESTED";

	/**
	 * Specifies the event name
	 * 
	 * @return: String
	 */
	@Override
	protected String getEventNameForNormalization() {
		return INGESTED_CONTENT_EVENT_NAME;
	}

	/**
	 * validates that title is not a copy
	 * 
	 * @param title
	 */
	@Override
	protected void validateTitle(Title title) {
		if (title.isCopy()) {
			throw new MessageRuntimeException("Site title[" + title.getId() + "] cannot be nationalized.");
		}
	}
}
