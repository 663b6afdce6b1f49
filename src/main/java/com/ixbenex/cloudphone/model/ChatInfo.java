/*
 * Small mutable holder pairing a person id with a VoIP number, a department and a special marker,
 * each exposed through an unchecked getter and setter; the id reads 0 and the strings read null
 * until they are set.
 */
package com.ixbenex.cloudphone.model;

public class ChatInfo {
	private String special;
	private String depart;
	private int person_id;/*其实就是contact_id*/
	private String voip;/*服务器的sip_number*/
	
	public String getVoip() {
		return voip;
	}
	public void setVoip(String voip) {
		this.voip = voip;
	}
	public String getDepart() {
		return depart;
	}
	public void setDepart(String depart) {
		this.depart = depart;
	}
	public int getPerson_id() {
		return person_id;
	}
	public void setPerson_id(int person_id) {
		this.person_id = person_id;
	}
	public String getSpecial() {
		return special;
	}
	public void setSpecial(String special) {
		this.special = special;
	}
	
}
