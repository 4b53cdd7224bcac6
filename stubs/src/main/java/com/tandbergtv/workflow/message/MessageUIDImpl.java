package com.tandbergtv.workflow.message;

/**
 * Stand-in: a message UID; its name is the UID itself.
 */
public class MessageUIDImpl implements IMessageUID {

	private final String uid;

	public MessageUIDImpl(String uid) {
		this.uid = uid;
	}

	@Override
	public String getUID() {
		return uid;
	}

	@Override
	public String getName() {
		return uid;
	}

	@Override
	public String toString() {
		return uid;
	}
}
