package com.ericsson.cms.devices.webservices.contractmgmt;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;
import com.mediakind.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

/**
 * 
 * <p>
 * This class is the web service used to receive workflow messages for the
 * Contract Management API.
 * </p>
 *
 */
public class ContractMgmtWebService extends AbstractDispatcherService 
{
    /**
     * Name of the file that contains the handler mappings.
     */
    private static final String CONTRACT_HANDLER_MAPPING_FILE = "ContractMgmtMessageHandlers.xml";
    
    /**
     * Name of the node within the handler XML file that contains the contract management message
     * handler classes
     */
    private static final String CONTRACT_HANDLER_NODE_NAME = "ContractMgmtMessageHandler";
    
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ContractMgmtWebService.class));

    /**
     * Constructor
     */
    public ContractMgmtWebService()
    {
        // The logger is handed to the base dispatcher so its messages use the wrapped logger.
        setLogger(logger);
    }

    /**
     * @see com.ericsson.cms.devices.webservices.AbstractDispatcherService#getHandlerMappingFileName()
     */
    @Override
    protected String getHandlerMappingFileName()
    {
        // This file name and the node name below work as a pair. Handler entries are looked up
        // under this node in this file.
        return CONTRACT_HANDLER_MAPPING_FILE;
    }

    /**
     * @see com.ericsson.cms.devices.webservices.AbstractDispatcherService#getHandlerNodeName()
     */
    @Override
    protected String getHandlerNodeName()
    {
        return CONTRACT_HANDLER_NODE_NAME;
    }   
}
