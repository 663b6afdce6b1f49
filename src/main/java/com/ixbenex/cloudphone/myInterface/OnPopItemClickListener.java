/*
 * Callbacks that pass the chosen number string on item click, or signal cancel.
 */
package com.ixbenex.cloudphone.myInterface;

public interface OnPopItemClickListener {
	public void OnItemClickListener(String number);
	public void OnCancelListener();
}
