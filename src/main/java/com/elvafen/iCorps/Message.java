package com.elvafen.iCorps;

/**
 * One private message of a conversation: its text and whether this user sent it.
 */
public class Message {

	private final String message;
	private final boolean isMine;

	public Message(String message, boolean isMine) {
		this.message = message;
		this.isMine = isMine;
	}

	public String getMessage() {
		return message;
	}

	public boolean isMine() {
		return isMine;
	}
}
