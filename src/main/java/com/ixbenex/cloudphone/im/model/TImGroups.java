/*
 * Pairs a group list with a member list. getGroup may return null, while getGroupMember
 * substitutes an empty list.
 */
package com.ixbenex.cloudphone.im.model;

import java.util.ArrayList;
import java.util.List;

public class TImGroups {
	private List<TImGroup> group;
	private List<TImGroupMember> groupMember;
	public List<TImGroup> getGroup() {
		return group;
	}
	public void setGroup(List<TImGroup> group) {
		this.group = group;
	}
	
	public List<TImGroupMember> getGroupMember() {
		if (groupMember == null) {
			// The fresh list is not stored, so anything added to it is lost.
			return new ArrayList<TImGroupMember>();
		}
		return groupMember;
	}
	
	public void setGroupMember(List<TImGroupMember> groupMember) {
		this.groupMember = groupMember;
	}

}
