package com.ericsson.cms.devices.webservices.ruleengine.messagehandlers;

import com.mediakind.neptune.common.log.TitleWoContextLogger;
import com.tandbergtv.marvin.udt.TreEvent;

import org.apache.log4j.Logger;

/**
 * This message handler fetches subscription profile ids 
 * for provided site title based on Title Targeted Event rules configured in rule engine.
 *
 */
public class GetSubscriptionProfileIdsForTargetMessageHandler extends GetSubscriptionProfileIdsMessageHandler {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GetSubscriptionProfileIdsForTargetMessageHandler.class));
	/**
	 * Binding to TARGETED makes getTitle reject non-copies, so only site titles are accepted.
	 */
	public GetSubscriptionProfileIdsForTargetMessageHandler(){
		super();
		setLogger(logger);
		setEvent(TreEvent.TARGETED);
	}

}
