package com.ericsson.cms.devices.webservices.contentmgmt;

import com.ericsson.cms.devices.webservices.AbstractDispatcherService;
import com.mediakind.neptune.common.log.TitleWoContextLogger;

import org.apache.log4j.Logger;

/**
 * ContentMgmtWebService dispatches content management request messages to the message handlers
 * configured in the ContentMgmt handler mapping file.
 */
public class ContentMgmtWebService extends AbstractDispatcherService
{
  /**
   * Attribute of type {@link Logger}
   */
  private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(ContentMgmtWebService.class));

  /**
   * Name of the XML file that contains the configuration for all the ContentMgmt Message Handlers.
   */
  private static final String CTT_MGMT_HANDLER_MAPPING_FILE = "ContentMgmtMessageHandlers.xml";

  /**
   * Name of the node in the XML file that contains the configuration for the ContentMgmt Message Handlers.
   */
  private static final String CTT_MGMT_HANDLER_NODE_NAME = "ContentMgmtMessageHandler";

  /**
   * Constructor of class ContentMgmtWebService.
   */
  public ContentMgmtWebService()
  {
    setLogger(logger);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getHandlerMappingFileName()
  {
    return CTT_MGMT_HANDLER_MAPPING_FILE;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected String getHandlerNodeName()
  {
    return CTT_MGMT_HANDLER_NODE_NAME;
  }
}
