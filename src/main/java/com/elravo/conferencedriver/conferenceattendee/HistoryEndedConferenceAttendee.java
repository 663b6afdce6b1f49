/*
 * Describes an attendee of a conference that has already ended.
 * parseHistoryEndedConferenceAttendee parses the JSON through ConferenceAttendee, copies the plain
 * fields with the copy constructor, then caches the V-Network flag and the status in its own
 * fields. toString and JSONObject print and write those cached fields, while getStatus and
 * isVNetworkUser refresh them from this object's own extension array.
 */
package com.elravo.conferencedriver.conferenceattendee;

import com.elravo.conferencedriver.external.JSONUtils;

import org.json.JSONObject;

public class HistoryEndedConferenceAttendee extends ConferenceAttendee {
	private boolean isVNetworkUser = true;
	
	private ConfAttendeeStatus status;
	
	public static ConferenceAttendee parseConferenceAttendee(JSONObject historyEndedConferenceAttendeeInfo) {
		return HistoryEndedConferenceAttendee.parseHistoryEndedConferenceAttendee(historyEndedConferenceAttendeeInfo);
	}
	
	public HistoryEndedConferenceAttendee() {
	}
	
	/**
	 * The extension array is not copied, so extension attributes stay on the source attendee.
	 * parseHistoryEndedConferenceAttendee therefore reads them from the source.
	 */
	public HistoryEndedConferenceAttendee(ConferenceAttendee conferenceAttendee) {
		this();
		
		this.attendeeId = conferenceAttendee.getAttendeeId();
		this.mobilePhone = conferenceAttendee.getMobilePhone();
		this.accessType = conferenceAttendee.getAccessType();
		this.accessPhone = conferenceAttendee.getAccessPhone();
		this.role = conferenceAttendee.getRole();
		this.isEmployee = conferenceAttendee.isEmployee();
	}
	
	public boolean isVNetworkUser() {
		this.isVNetworkUser = ConferenceAttendeeUtils.isVNetworkUser(this);
		return this.isVNetworkUser;
	}

	/**
	 * Turns live states into final ones: DIALING becomes DISCONNECTED, and CONNECTED and MUTED
	 * become HANGUP. NORMAL, HANGUP and DISCONNECTED pass through unchanged, and the result
	 * replaces the cached status.
	 */
	public ConfAttendeeStatus getStatus() {
		ConfAttendeeStatus _status = ConferenceAttendeeUtils.getStatus(this);
		
		switch (_status) {
			case CONFATTENDEE_STATUS_DIALING:
				_status = ConfAttendeeStatus.CONFATTENDEE_STATUS_DISCONNECTED;
				break;
			case CONFATTENDEE_STATUS_CONNECTED:
			case CONFATTENDEE_STATUS_MUTED:
				_status = ConfAttendeeStatus.CONFATTENDEE_STATUS_HANGUP;	
				break;
			default:
				break;
		}
		
		this.status = _status;
		
		return _status;
	}
	
	@Override
	public String toString() {
		return ("HistoryEndedConferenceAttendee=" + super.toString() + ", ["
				+ "isVNetworkUser=" + this.isVNetworkUser
				+ ", status=" + this.status + "]");
	}
	
	@Override
	public JSONObject JSONObject() {
		// Adds isvnetwork as a boolean and the status as its integer value on top of the keys the
		// base class writes.
		JSONObject _historyEndedConferenceAttendeeInfo = super.JSONObject();
		
		JSONUtils.setValue2JSONObject(_historyEndedConferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_ISVNETWORKEMPLOYEE, this.isVNetworkUser);
		JSONUtils.setValue2JSONObject(_historyEndedConferenceAttendeeInfo, ConferenceAttendeeParamAttribute.CONFERENCEATTENDEEPARAM_ATTRIBUTE_STATUS, this.status.getValue());
		
		return _historyEndedConferenceAttendeeInfo;
	}
	
	public static HistoryEndedConferenceAttendee parseHistoryEndedConferenceAttendee(JSONObject historyEndedConferenceAttendeeInfo) {
		ConferenceAttendee _conferenceAttendee = ConferenceAttendee.parseConferenceAttendee(historyEndedConferenceAttendeeInfo);
		
		HistoryEndedConferenceAttendee _historyEndedConferenceAttendee = new HistoryEndedConferenceAttendee(_conferenceAttendee);
		
		// Both values are read from the parsed attendee rather than from this object, whose
		// extension array is still empty at this point.
		_historyEndedConferenceAttendee.isVNetworkUser = ConferenceAttendeeUtils.isVNetworkUser(_conferenceAttendee);
		_historyEndedConferenceAttendee.status = ConferenceAttendeeUtils.getStatus(_conferenceAttendee);
		
		return _historyEndedConferenceAttendee;
	}
}
