/*
 * Mutable profile of a conference host, with validate() reporting whether every field is filled
 * and the host may create conferences.
 */
package com.elravo.conferencedriver;

/**
 * Conference host's profile structure.
 */
public class ConferenceHost {
	
	private int hostId;
	private String name;
	private String mobilePhone;
	private String enterpriseNumber;
	private boolean canCreateConference;
		
	public int getHostId() {
		return hostId;
	}
	
	public void setHostId(int hostId) {
		this.hostId = hostId;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getMobilePhone() {
		return mobilePhone;
	}
	
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	
	public String getEnterpriseNumber() {
		return enterpriseNumber;
	}
	
	public void setEnterpriseNumber(String enterpriseNumber) {
		this.enterpriseNumber = enterpriseNumber;
	}
	
	public boolean isCanCreateConference() {
		return canCreateConference;
	}
	
	public void setCanCreateConference(boolean canCreateConference) {
		this.canCreateConference = canCreateConference;
	}
	

	/**
	 * Includes super.toString(), so the output starts with Object's class-name and hash form
	 * before the field list.
	 */
	public String toString() {
		return "ConferenceHost =" + super.toString()
			+ ", [hostId=" + hostId + ", name=" + name + 
			", mobilePhone=" + mobilePhone + ", enterpriseNumber=" + enterpriseNumber
			+ " and canCreateConference=" + canCreateConference + "]";
	}
	
	/**
	 * Validate conference host profile information.
	 */
	public boolean validate() {
		boolean _result = true;
		
		// Fails on a hostId of 0 or below, on any null or empty string field, or when
		// canCreateConference is false; a whitespace-only name such as " " still passes. The empty
		// if-branch leaves _result true.
		if(this.hostId > 0 && this.name != null && !"".equalsIgnoreCase(this.name)
			&& this.mobilePhone != null
			&& !"".equalsIgnoreCase(this.mobilePhone) && this.enterpriseNumber != null
			&& !"".equalsIgnoreCase(this.enterpriseNumber) 
			&& this.canCreateConference) {
			
		} else {
			_result =false;
		}
		
		return _result;
	}
	
}
