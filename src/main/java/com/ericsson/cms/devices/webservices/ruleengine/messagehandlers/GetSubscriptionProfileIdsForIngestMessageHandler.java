package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.marvin.udt.TreEvent;

import org.apache.log4j.Logger;

/**
 * This message handler fetches subscription profile ids 
 * for provided master title based on ingest rules configured in rule engine.
 *
 */
public class GetSubscriptionProfileIdsForIngestMessageHandler extends GetSubscriptionProfileIdsMessageHandler {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetSubscriptionProfileIdsForIngestMessageHandler.class));
	/**
	 * Binding to INGESTED makes getTitle reject copies, so only master titles are accepted.
	 */
	public GetSubscriptionProfileIdsForIngestMessageHandler() {
		super();
		setLogger(logger);
		setEvent(TreEvent.INGESTED);
	}

}
