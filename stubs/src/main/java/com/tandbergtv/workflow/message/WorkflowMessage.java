package com.tandbergtv.workflow.message;

import com.tandbergtv.workflow.comm.HTTPDevice;

/**
 * Stand-in for the hosting platform's workflow (WPCL) message: a UID, an optional key and origin,
 * a type (null on a request), source and response destination devices, an optional command and a
 * payload of named values.
 */
public class WorkflowMessage {

	/** Kind of a reply or notification message. */
	public static enum MessageType {
		ack, nack, notification
	}

	private IMessageUID messageUID;

	private IMessageKey key;

	private IMessageKey origin;

	private MessageType type;

	private HTTPDevice source;

	private HTTPDevice responseDestination;

	private WPCLCommand command;

	private final WorkflowPayload payload = new WorkflowPayload();

	public WorkflowMessage(IMessageUID messageUID) {
		this.messageUID = messageUID;
	}

	public WorkflowMessage(IMessageUID messageUID, IMessageKey key) {
		this(messageUID, key, MessageType.ack);
	}

	public WorkflowMessage(IMessageUID messageUID, IMessageKey key, MessageType type) {
		this.messageUID = messageUID;
		this.key = key;
		this.type = type;
	}

	public IMessageUID getMessageUID() {
		return messageUID;
	}

	public IMessageKey getKey() {
		return key;
	}

	public void setKey(IMessageKey key) {
		this.key = key;
	}

	public IMessageKey getOrigin() {
		return origin;
	}

	public void setOrigin(IMessageKey origin) {
		this.origin = origin;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public HTTPDevice getSource() {
		return source;
	}

	public void setSource(HTTPDevice source) {
		this.source = source;
	}

	public HTTPDevice getResponseDestination() {
		return responseDestination;
	}

	public void setResponseDestination(HTTPDevice responseDestination) {
		this.responseDestination = responseDestination;
	}

	public WPCLCommand getCommand() {
		return command;
	}

	public void setCommand(WPCLCommand command) {
		this.command = command;
	}

	public WorkflowPayload getPayload() {
		return payload;
	}

	public void putValue(String name, Object value) {
		payload.putValue(name, value);
	}

	public String getValue(String name) {
		return payload.getValue(name);
	}

	public Object getParameterValue(String name) {
		return payload.getParameterValue(name);
	}

	public void setErrorMessage(String errorMessage) {
		payload.putValue("error-message", errorMessage);
	}

	@Override
	public String toString() {
		return "WorkflowMessage[uid=" + messageUID + ", key=" + key + ", type=" + type + ", payload=" + payload + "]";
	}
}
