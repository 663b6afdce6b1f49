/*
 * A serializable holder for one work group: id, name, admin id, creation date, modify and type
 * codes, status and a checked flag. There is no logic. Values pass through setters unchanged,
 * unset ints read 0, check reads false, and the member list is only ever read back as it stands.
 */
package com.ixbenex.cloudphone.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 工作组
 * One work group of the group lists. Serializable so that adapters can hand it out as a list
 * item. childsArrayList, the members, stays null: nothing fills it.
 */
public class WorkGroup implements Serializable {

	/**
	 * Declared explicitly so that adding or removing fields does not, by itself, change the
	 * serialization id that Java would otherwise compute from the class's shape.
	 */
	private static final long serialVersionUID = 1L;

	private String groupId;
	private String groupName;
	private String admin_id;
	private String create_date;
	private int modify;
	private int groupType;
	private int status;
	/**
	 * Starts false and changes only through setCheck. Being a normal field, it is written with the
	 * bean when serialized.
	 */
	private boolean check;
	/**
	 * Serialization writes this field too. While it is null only a null is written, but a non-null
	 * list needs Depart to be Serializable or writing fails with NotSerializableException.
	 */
	private ArrayList<Depart> childsArrayList;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getAdmin_id() {
		return admin_id;
	}

	public void setAdmin_id(String admin_id) {
		this.admin_id = admin_id;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}

	public int getModify() {
		return modify;
	}

	public void setModify(int modify) {
		this.modify = modify;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	/**
	 * Returns the field itself, not a copy, so callers get null here and must check before
	 * iterating.
	 */
	public ArrayList<Depart> getChildsArrayList() {
		return childsArrayList;
	}
}
