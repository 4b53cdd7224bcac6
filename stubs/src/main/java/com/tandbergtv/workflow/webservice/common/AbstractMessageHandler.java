package com.tandbergtv.workflow.webservice.common;

import com.tandbergtv.workflow.message.WorkflowMessage;

/**
 * Stand-in: the platform's base of the handlers that an {@link AbstractWebService} creates, one per
 * request.
 */
public abstract class AbstractMessageHandler {

	/**
	 * @return the answer to the message: an ack, or a nack carrying error-message
	 */
	public abstract WorkflowMessage handleMessage(WorkflowMessage message);
}
