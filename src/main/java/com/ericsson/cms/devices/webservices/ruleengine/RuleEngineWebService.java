/*
 * Configures the inherited dispatcher for rule engine requests by naming the mapping file and XML
 * node it reads to find message handlers. It also installs a logger that adds title context.
 */
package com.ericsson.cms.devices.webservices.ruleengine;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;
import com.mediakind.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

public class RuleEngineWebService extends AbstractDispatcherService {
	private static final String RULEENGINE_HANDLER_MAPPING_FILE = "RuleEngineMessageHandlers.xml";
	private static final String RULEENGINE_HANDLER_NODE_NAME = "RuleEngineMessageHandler";
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(RuleEngineWebService.class));
	
	/**
	 * The logger is set in the constructor so the base dispatcher logs through it.
	 */
	public RuleEngineWebService() {
		setLogger(logger);
	}

	@Override
	protected String getHandlerMappingFileName() {
		return RULEENGINE_HANDLER_MAPPING_FILE;
	}

	@Override
	protected String getHandlerNodeName() {
		return RULEENGINE_HANDLER_NODE_NAME;
	} 

}
