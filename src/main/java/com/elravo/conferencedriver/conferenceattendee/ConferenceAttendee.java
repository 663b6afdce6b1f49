/*
 * Holds one conference attendee and converts it to and from the server's JSON form, using the keys
 * in ConferenceAttendeeParamAttribute. parseConferenceAttendee fills the plain fields from JSON
 * and stores the employee flag and the status as extension attributes through
 * ConferenceAttendeeUtils. JSONObject writes the fields back and takes the conference id from the
 * extension array. ConferenceAttendeeUtils keys that shared SparseArray by enum ordinal, so the
 * two classes must agree on those keys.
 */
package com.elravo.conferencedriver.conferenceattendee;

import android.util.Log;
import android.util.SparseArray;

import com.elravo.conferencedriver.external.JSONUtils;

import org.json.JSONObject;

public class ConferenceAttendee {
	private static final String LOG_TAG = ConferenceAttendee.class.getCanonicalName();
	
	/**
	 * The attendee's id
	 * Note : the attendee id is '0' if the attendee is the external
	 */
	protected int attendeeId;

	/**
	 * The attendee's mobile phone number
	 */
	protected String mobilePhone;

	/**
	 * The attendee's access type
	 */
	protected ConfAttendeeAccessType accessType = ConfAttendeeAccessType.CONFATTENDEE_ACCESS_PSTN;

	/**
	 * The attendee's access phone number
	 */
	protected String accessPhone;

	/**
	 * The attendee's access role
	 */
	protected ConfAttendeeRole role = ConfAttendeeRole.CONFATTENDEE_ROLE_NORMAL;
	
	/**
	 * Is a value indicating whether the attendee is V-Network employee
	 */
	protected boolean isEmployee = true;
	
	/**
	 * The attendee's extension attributes
	 */
	private SparseArray<?> extension = new SparseArray<Object>();
	
	public int getAttendeeId() {
		return attendeeId;
	}

	public void setAttendeeId(int attendeeId) {
		this.attendeeId = attendeeId;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public ConfAttendeeAccessType getAccessType() {
		return accessType;
	}

	public void setAccessType(ConfAttendeeAccessType accessType) {
		this.accessType = accessType;
	}
	
	public String getAccessPhone() {
		return accessPhone;
	}
	
	public void setAccessPhone(String accessPhone) {
		this.accessPhone = accessPhone;
	}

	public ConfAttendeeRole getRole() {
		return role;
	}

	public void setRole(ConfAttendeeRole role) {
		this.role = role;
	}

	public boolean isEmployee() {
		return isEmployee;
	}

	public void setEmployee(boolean isEmployee) {
		this.isEmployee = isEmployee;
	}

	/**
	 * Returns the field itself rather than a copy; ConferenceAttendeeUtils writes into the array
	 * through this getter, so its changes show on this attendee.
	 */
	public SparseArray<?> getExtension() {
		return extension;
	}
	
	@Override
	public String toString() {
		return ("ConferenceAttendee=" + super.toString() + ", ["
				+ "attendeeId=" + this.attendeeId
				+ ", mobilePhone=" + this.mobilePhone
				+ ", accessType=" + this.accessType
				+ ", accessPhone=" + this.accessPhone
				+ ", role=" + this.role
				+ ", isEmployee=" + this.isEmployee
				+ " and extension=" + this.extension + "]");
	}
	
	/**
	 * The id is written as a string only when isEmployee is true and as "" otherwise; type and
	 * role go out as their integer values.
	 */
	public JSONObject JSONObject() {
		JSONObject _conferenceAttendeeInfo = new JSONObject();
		
		JSONUtils.setValue2JSONObject(_conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_ATTENDEEID, (this.isEmployee) ? String.valueOf(this.attendeeId) : "");
		JSONUtils.setValue2JSONObject(_conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_MOBILEPHONE, (this.mobilePhone != null) ? this.mobilePhone : "");
		JSONUtils.setValue2JSONObject(_conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_TYPE, this.accessType.getValue());
		JSONUtils.setValue2JSONObject(_conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_ROLE, this.role.getValue());
		
		// VoIP attendees get no extra keys, while every other access type gets empty short-number
		// and SIP IP entries.
		switch (this.accessType) {
			case CONFATTENDEE_ACCESS_VOIP:
				break;
			default:
				JSONUtils.setValue2JSONObject(_conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_EXTNUMBER, "");
				JSONUtils.setValue2JSONObject(_conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_SIPIP, "");
				break;
		}
		
		//conference id
		for (int _index = 0; _index < this.extension.size(); _index++) {
			// Key 0 is the ordinal of CONFERENCEATTENDEE_EXT_CONFERENCEID in
			// ConferenceAttendeeUtils, so only a conference id set through setConferenceId is
			// written and other extension entries are skipped.
			if (this.extension.keyAt(_index) == 0) {
				JSONUtils.setValue2JSONObject(_conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_CONFID, this.extension.valueAt(_index));
			}
		}
		
		return _conferenceAttendeeInfo;
	}
	
	/**
	 * Returns null for null input. Otherwise, fields missing from the JSON keep their defaults:
	 * PSTN, the normal role and id 0. Values may arrive as strings or numbers, so each numeric
	 * field is converted to Integer before lookup.
	 */
	public static ConferenceAttendee parseConferenceAttendee(JSONObject conferenceAttendeeInfo) {
		ConferenceAttendee _attendee = null;
		
		if (conferenceAttendeeInfo != null) {
			_attendee = new ConferenceAttendee();
			
			Object _attendeeId = JSONUtils.getObjectFromJSONObject(conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_ATTENDEEID);
			if (_attendeeId != null) {
				// A numeric string such as "1024" becomes 1024, and a non-numeric one such as ""
				// becomes 0, which later marks the attendee as a non-employee.
				if (_attendeeId instanceof String) {
					try {
						_attendeeId = Integer.parseInt((String) _attendeeId);
					} catch (NumberFormatException exception) {
						_attendeeId = 0;
					}
				}
				_attendee.attendeeId = (Integer) _attendeeId;
			}

			_attendee.mobilePhone = JSONUtils.getStringFromJSONObject(conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_MOBILEPHONE);
			
			Object _type = JSONUtils.getObjectFromJSONObject(conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_TYPE);
			if (_type != null) {
				if (_type instanceof String) {
					_type = Integer.parseInt((String) _type);
				}
				_attendee.accessType = ConfAttendeeAccessType.getAccessType((Integer) _type);
			}
			
			// Non-VoIP attendees take their access phone from the same userphone key as
			// mobilePhone.
			switch (_attendee.accessType) {
		    	case CONFATTENDEE_ACCESS_VOIP:
		    		break;
		    	default:
		    		_attendee.accessPhone = JSONUtils.getStringFromJSONObject(conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_MOBILEPHONE);
		    		break;
			}
			
			Object _role = JSONUtils.getObjectFromJSONObject(conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_ROLE);
			if (_role != null) {
				if (_role instanceof String) {
					_role = Integer.parseInt((String) _role);
				}
				_attendee.role = ConfAttendeeRole.getRole((Integer) _role);
			}
			
			// Derived from the id rather than from a JSON flag: id 0, including an empty or
			// unparsable id, means not an employee.
			_attendee.isEmployee = (_attendee.attendeeId != 0);
			
			// An isvnetwork value of "0" becomes false and any other number becomes true; the
			// result goes to the extension attribute, not to isEmployee.
			Object _isEmployee = JSONUtils.getObjectFromJSONObject(conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_ISVNETWORKEMPLOYEE);
			if (_isEmployee != null) {
				if (_isEmployee instanceof String) {
					_isEmployee = (Integer.parseInt((String) _isEmployee) == 0) ? false : true;
				}
				ConferenceAttendeeUtils.setVNetworkUser(_attendee, (Boolean) _isEmployee);
			}
			
			// The status is kept only in the extension array, as its integer value, through
			// ConferenceAttendeeUtils.setStatus.
			Object _status = JSONUtils.getObjectFromJSONObject(conferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_STATUS);
			if (_status != null) {
				if (_status instanceof String) {
					_status = Integer.parseInt((String) _status);
				}
				ConferenceAttendeeUtils.setStatus(_attendee, ConfAttendeeStatus.getStatus((Integer) _status));
			}
		} else {
			Log.d(ConferenceAttendee.LOG_TAG, "parse the conference attendee info error, the info is nil");
		}
		
		return _attendee;
	}
}
