/*
 * A single callback, showMore, with no arguments and no return value.
 */
package com.ixbenex.cloudphone.myInterface;

public interface OnTopClickListener {
	
	public void showMore();
}
