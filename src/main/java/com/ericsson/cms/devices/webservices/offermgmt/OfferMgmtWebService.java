/*
 * Supplies AbstractDispatcherService with the offer management handler mapping file name and
 * handler node name through its two overridden hooks. It also hands the base class a
 * TitleWoContextLogger-wrapped logger at construction.
 */
package com.ericsson.cms.devices.webservices.offermgmt;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;
import com.mediakind.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

/**
 * The Offer Management web service.
 */
public class OfferMgmtWebService extends AbstractDispatcherService {

	/**
	 * Returned unchanged by getHandlerMappingFileName, as OFFER_HANDLER_NODE_NAME is by
	 * getHandlerNodeName.
	 */
	private static final String OFFER_HANDLER_MAPPING_FILE = "OffersMessageHandlers.xml";
	private static final String OFFER_HANDLER_NODE_NAME = "OfferMessageHandler";

	/** Logger. */
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(OfferMgmtWebService.class));

	public OfferMgmtWebService() {
		setLogger(logger);
	}

	/**
	 * The message handler mapping file name.
	 */
	@Override
	protected String getHandlerMappingFileName() {
		return OFFER_HANDLER_MAPPING_FILE;
	}

	/**
	 * The message handler node name.
	 */
	@Override
	protected String getHandlerNodeName() {
		return OFFER_HANDLER_NODE_NAME;
	}
}
