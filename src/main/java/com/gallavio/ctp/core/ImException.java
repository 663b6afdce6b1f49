/*
 * Checked exception that carries only a text message and no cause.
 */
package com.gallavio.ctp.core;

/**
 * Ctp异常
 */
public class ImException extends Exception {

	public ImException(String msg){
		super(msg);
	}
	
}
