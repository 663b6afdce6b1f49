/*
 * A single callback that receives the keyword string for a contact search.
 */
package com.ixbenex.cloudphone.myInterface;

public interface OnSearchContactListener {
	public abstract void OnSearchContact(String key_word);
}
