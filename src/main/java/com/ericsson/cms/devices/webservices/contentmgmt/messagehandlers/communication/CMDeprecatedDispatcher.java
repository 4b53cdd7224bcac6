package com.ericsson.cms.devices.webservices.contentmgmt.messagehandlers.communication;

import com.ericsson.cms.devices.webservices.utils.AbstractMessageHandler;
import com.tandbergtv.workflow.message.WorkflowMessage;

/**
 * Base of the DEPRECATED Communication Message Handlers. Every response carries a note that the
 * handler's command is deprecated and what to use instead.
 */
@Deprecated
public abstract class CMDeprecatedDispatcher extends AbstractMessageHandler {

    /** Key under which the deprecation notice is written into every response. */
    private static final String DEPRECATION_MESSAGE = "_message_";

    /** The command of the handler, such as 01CM23. */
    private final String messageUID;

    /** What replaces the command. */
    private final String replacement;

    /**
     * Constructor.
     * 
     * @param messageUID
     *            the command of the handler
     * @param replacement
     *            the text naming what replaces it
     */
    protected CMDeprecatedDispatcher(final String messageUID, final String replacement) {
        this.messageUID = messageUID;
        this.replacement = replacement;
    }

    /** {@inheritDoc} */
    @Override
    public WorkflowMessage handleMessage(final WorkflowMessage message) {
        // The notice is added after the base handling, so it is on every response, nacks included.
        final WorkflowMessage response = super.handleMessage(message);
        writeDeprecationMessage(response);
        return response;
    }

    private void writeDeprecationMessage(final WorkflowMessage response) {
        // For example: "This message (01CM23) has been deprecated, please consider using Get Title
        // Metadata".
        final String message = new StringBuilder("This message (").append(messageUID)
                .append(") has been deprecated, please consider using ").append(replacement).toString();
        response.putValue(DEPRECATION_MESSAGE, message);
    }
}
