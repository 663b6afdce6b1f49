/*
 * Wraps one protocol message: a protocol version string, a GenericCommand payload, a command name
 * and a session message id. deepequals decides equality from the version and the payload, handing
 * the payload comparison to the command's own deepequals; cmdName and sessionMessageId play no
 * part. toString joins the version and the command's text with one space.
 */
package com.gallavio.ctp.core;

/**
 * 消息实体命令
 */
public class Message {

	/**
	 * 有参构造函数
	 * @param protocolVersion 版本号
	 * @param command 消息结构体
	 */
	public Message(String protocolVersion, GenericCommand command){
		this.protocolVersion = protocolVersion;
		this.command = command;
	}
	
	/**
	 * 无参构造函数
	 */
	public Message(){
		
	}

	private String cmdName;
	private String protocolVersion;
	private GenericCommand command;

	private String sessionMessageId;
	
	/**
	 * 设置版本号
	 * @param protocolVersion
	 */

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
	
	/**
	 * 返回版本号
	 * @return
	 */
	
	public String getProtocolVersion() {
		return protocolVersion;
	}
	
	/**
	 * 设置消息结构体
	 * @param command
	 */
	
	public void setCommand(GenericCommand command) {
		this.command = command;
	}
	
	/**
	 * 返回消息结构
	 * @return
	 */
	
	public GenericCommand getCommand() {
		return command;
	}
	
	/**
	 * 返回消息ID
	 * @return
	 */

	public String getSessionMessageId() {
		return sessionMessageId;
	}

	/**
	 * 设置消息ID
	 * @param sessionMessageId
	 */
	
	public void setSessionMessageId(String sessionMessageId) {
		this.sessionMessageId = sessionMessageId;
	}

	/**
	 * 返回消息名称
	 * @return
	 */
	
	public String getCmdName() {
		return cmdName;
	}

	/**
	 * 设置消息名称
	 * @param cmdName
	 */
	
	public void setCmdName(String cmdName) {
		this.cmdName = cmdName;
	}
	
	/**
	 * 比较是否相等,相等返回true
	 * @param obj
	 * @return
	 */
	
	public boolean deepequals(Object obj) {
		if (this == obj)
			return true;

		if (obj instanceof Message) {
			Message msg = (Message) obj;
			// The versions must be both null or both set; a mismatch here returns false before any
			// command is compared.
			if ((msg.getProtocolVersion() == null && getProtocolVersion() != null)
					|| (msg.getProtocolVersion() != null && getProtocolVersion() == null)) {
				return false;
			}
			if (msg.getProtocolVersion() != null && !msg.getProtocolVersion().equals(getProtocolVersion())) {
				return false;
			} else {
				// With versions equal or both null, two commands decide through deepequals, two
				// null commands match, and one null command fails. Example: version "1.0" on both
				// sides with null commands gives true.
				if (msg.getCommand() != null && getCommand() != null) {
					return msg.getCommand().deepequals(getCommand());
				} else {
					if (msg.getCommand() == null && getCommand() == null) {
						return true;
					} else {
						return false;
					}
				}
			}
		} else {
			return false;
		}
	}
	
	/**
	 * 重写toString方法
	 */
	
	public String toString() {
		// The command must be non-null, since its toString is called directly; a null version is
		// printed as "null" by string concatenation.
		return "" + getProtocolVersion() + " " + getCommand().toString();
	}
}
