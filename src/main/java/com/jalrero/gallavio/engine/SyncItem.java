package com.jalrero.gallavio.engine;

/**
 * 同步项: one item handed to a SyncSourceListener. key is the item's key on the server, state
 * 'N' for a new item and 'U' for an updated one, content the item's UTF-8 JSON.
 */
public class SyncItem {
	private String key;
	private char state;
	private byte[] content;

	public SyncItem(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setState(char state) {
		this.state = state;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}
}
