/*
 * Immutable holder for one SMS message's time text, body and type code.
 */
package com.nearme.sync.model;

/**
 * Single message of an sms conversation
 */
public class DetialsSmsEntity {
	private String time;

	private String messageBody;

	/**
	 * The details adapter shows 1 as a received message and every other value as sent.
	 */
	private int type;

	public DetialsSmsEntity(String time, String messageBody, int type) {
		this.time = time;
		this.messageBody = messageBody;
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public String getBody() {
		return messageBody;
	}

	public int getType() {
		return type;
	}
}
