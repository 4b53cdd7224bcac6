package com.tandbergtv.workflow.message;

/**
 * Stand-in: a message holding a text payload.
 */
public class MessageImpl implements IMessage {

	private final StringPayload payload;

	public MessageImpl(StringPayload payload) {
		this.payload = payload;
	}

	@Override
	public StringPayload getPayload() {
		return payload;
	}
}
