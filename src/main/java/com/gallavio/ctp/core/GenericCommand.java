package com.gallavio.ctp.core;

/**
 * 消息结构体: the command that a Message carries. Message.deepequals compares two commands
 * through deepequals, and Message.toString prints the command's toString.
 */
public abstract class GenericCommand {

	/**
	 * 比较是否相等,相等返回true
	 * @param obj
	 * @return
	 */
	public abstract boolean deepequals(Object obj);
}
