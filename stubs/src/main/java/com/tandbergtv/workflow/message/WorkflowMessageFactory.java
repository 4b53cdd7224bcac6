package com.tandbergtv.workflow.message;

import com.tandbergtv.workflow.message.WorkflowMessage.MessageType;

/**
 * Stand-in: builds the reply to a request, with the request's UID and key.
 */
public class WorkflowMessageFactory {

	public static WorkflowMessage createAckMessage(WorkflowMessage request) {
		return new WorkflowMessage(request.getMessageUID(), request.getKey(), MessageType.ack);
	}

	public static WorkflowMessage createNackMessage(WorkflowMessage request) {
		return new WorkflowMessage(request.getMessageUID(), request.getKey(), MessageType.nack);
	}
}
