package com.ixbenex.cloudphone.model;

/**
 * 联系人号码
 * One phone number of a phone-book contact: the contact id, name, number and the label of the
 * number's type.
 */
public class PersonDetail {

	private int person_id;
	private String name;
	private String type;
	private String number;

	public void setPerson_id(int person_id) {
		this.person_id = person_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
