package com.ericsson.cms.devices.webservices.utils;

import com.tandbergtv.workflow.message.WorkflowMessage;

/**
 * A handler for one kind of workflow message. The dispatcher creates one per request, from the
 * class name mapped to the message UID.
 */
public interface MessageHandler {

	WorkflowMessage handleMessage(WorkflowMessage message);

}
