/*
 * A pair of callbacks with no arguments, send and cancel, neither returning a value.
 */
package com.ixbenex.cloudphone.myInterface;

public interface OnCustomDialogClickListener {
	 public void send();
	 public void cancel();
}
