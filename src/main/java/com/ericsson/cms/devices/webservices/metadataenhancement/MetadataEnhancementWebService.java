/*
 * Supplies AbstractDispatcherService with the metadata enhancement handler mapping file name and
 * handler node name through its two overridden hooks. It also hands the base class a
 * TitleWoContextLogger-wrapped logger at construction.
 */
package com.ericsson.cms.devices.webservices.metadataenhancement;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;
import com.mediakind.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

/**
 * WS for Metadata Enhancement.
 */
public class MetadataEnhancementWebService extends AbstractDispatcherService {

	/**
	 * Returned unchanged by getHandlerMappingFileName, so renaming it changes which mapping file
	 * the base class is given.
	 */
	private static final String METADATA_ENHANCE_HANDLER_MAPPING_FILE = "MetadataEnhancementMessageHandlers.xml";
	private static final String METADATA_ENHANCE_HANDLER_NODE_NAME = "MetadataEnhancementMessageHandler";

	/** Logger. */
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MetadataEnhancementWebService.class));

	public MetadataEnhancementWebService() {
		// Passes the wrapped logger to the base class through setLogger.
		setLogger(logger);
	}

	/**
	 * The message handler mapping file name.
	 */
	@Override
	protected String getHandlerMappingFileName() {
		return METADATA_ENHANCE_HANDLER_MAPPING_FILE;
	}

	/**
	 * The message handler node name.
	 */
	@Override
	protected String getHandlerNodeName() {
		return METADATA_ENHANCE_HANDLER_NODE_NAME;
	}

}
