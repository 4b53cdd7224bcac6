package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.action;

import com.ericsson.cms.devices.webservices.utils.MessageRuntimeException;
import com.tandbergtv.watchpoint.pmm.entities.Title;

/**
 * Decorated Action to localize Title
 */
public class LocalizeTitleMessageDispatcher extends NormalizeTitleMessageDispatcher {
	private static final String TARGETED_CONTENT_EVENT_NAME = "TARGETED";

	/**
	 * Specifies the event name
	 * 
	 * @return: String
	 */
	@Override
	protected String getEventNameForNormalization() {
		return TARGETED_CONTENT_EVENT_NAME;
	}

	/**
	 * validates if title is a copy
	 * 
	 * @param title
	 */
	@Override
	protected void validateTitle(Title title) {
		if (!title.isCopy()) {
			throw new MessageRuntimeException(
					"Master title[" + title.getId() + "] cannot be localized.");
		}
	}
}
