/*
 * Callbacks reporting that the item at a given position was checked or unchecked.
 */
package com.ixbenex.cloudphone.myInterface;

public interface OnCheckedListener {
	 public void checked(int position);
	 public void unChecked(int position);
}
