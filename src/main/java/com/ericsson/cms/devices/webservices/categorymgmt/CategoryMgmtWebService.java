/*
 * Category-management SOAP endpoint built on the dispatcher base class. It supplies the file name
 * and XML node name from which that base loads its map of message ids to handler classes at init.
 * It also installs its own logger, so the base class logs under this class's name.
 */
package com.ericsson.cms.devices.webservices.categorymgmt;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;
import com.mediakind.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

/**
 * Message dispatcher for category management
 *
 *
 */
public class CategoryMgmtWebService extends AbstractDispatcherService {

	/**
	 * Read when the service initializes.
	 */
	private static final String CATEGORY_HANDLER_MAPPING_FILE = "CategoryMessageHandlers.xml";
	private static final String CATEGORY_HANDLER_NODE_NAME = "CategoryMessageHandler";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(CategoryMgmtWebService.class));
	
	public CategoryMgmtWebService() {
		setLogger(logger);
	}

	@Override
	protected String getHandlerMappingFileName() {
		return CATEGORY_HANDLER_MAPPING_FILE;
	}

	@Override
	protected String getHandlerNodeName() {
		return CATEGORY_HANDLER_NODE_NAME;
	}

}
