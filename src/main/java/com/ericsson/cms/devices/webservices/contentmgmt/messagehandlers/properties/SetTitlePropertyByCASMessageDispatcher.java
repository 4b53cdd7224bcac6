package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.properties;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.ericsson.cms.devices.webservices.utils.HandlerUtil;
import com.tandbergtv.watchpoint.communication.Util;
import com.tandbergtv.workflow.message.WorkflowMessage;
import com.tandbergtv.workflow.message.WorkflowMessageFactory;

/**
 * Message dispatcher for "SetTitlePropertyByCAS" messages.
 */
public class SetTitlePropertyByCASMessageDispatcher extends AbstractMessageHandler
{
    /**
     * Name of the property to set for a title.
     */
    private static final String PROPERTY_NAME = "propertyName";

    /**
     * Parameter name of the value the property is expected to currently have.
     */
    private static final String PROPERTY_EXPECTED_VALUE = "propertyExpectedValue";

    /**
     * Parameter name of the new value of the property.
     */
    private static final String PROPERTY_VALUE = "propertyValue";

    /**
     * Processes a request message and generates a response message.
     *
     * @param message the request message to process.
     * @param response a response message that might have been created as part of processing the request, if requested.  If no response message was created, then this value is <code>null</code>.
     * @return an acknowledgement (i.e. response) message.
     */
    @Override
    protected WorkflowMessage performOperation(
        WorkflowMessage message,
        WorkflowMessage response )
        throws Exception
    {
        // Validate required parameters.
        validateRequired( message, "titleId", PROPERTY_NAME );

        // Get the title ID from the request. In order to reduce the number of queries to the database,
        // the actual title object is not retrieved. Instead, the title ID is just passed to the PMM interface
        // when title properties are retrieved in order to avoid retrieving the entire title object from the database
        // in order to get title-level properties.
        long titleId = Util.getLongValue( message, "titleId" );

        // Get the property name from the request message.
        String propertyName = Util.getStringValueTrimmed( message, PROPERTY_NAME );

        // Get the property expected value from the request message.
        String expectedPropertyValue = Util.getStringValueTrimmed( message, PROPERTY_EXPECTED_VALUE );

        // Get the property value from the request message.
        String propertyValue = Util.getStringValueTrimmed( message, PROPERTY_VALUE );

        // Set the property value in the database if it currently has the expected value.
        // This may generate an exception. If so, allow it to be propagated back to the caller.
        HandlerUtil.getTitleManager().setProperty( Long.valueOf( titleId ), propertyName, expectedPropertyValue, propertyValue );

        // Create an acknowledgment message.
        return WorkflowMessageFactory.createAckMessage( message );
    }
}
