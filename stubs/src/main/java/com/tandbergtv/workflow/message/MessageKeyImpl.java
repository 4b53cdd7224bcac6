package com.tandbergtv.workflow.message;

/**
 * Stand-in: a message key holding its text.
 */
public class MessageKeyImpl implements IMessageKey {

	private final String key;

	public MessageKeyImpl(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return key;
	}
}
