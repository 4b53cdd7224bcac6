package com.tandbergtv.workflow.message;

/**
 * Stand-in: a message carried between platform components as text.
 */
public interface IMessage {

	StringPayload getPayload();
}
