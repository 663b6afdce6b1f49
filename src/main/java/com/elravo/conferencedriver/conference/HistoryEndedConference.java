/*
 * Holds the summary of one ended conference and converts it to and from JSON, using the key names
 * in ConferenceParamAttribute. parseConference is the only path that fills the fields, since there
 * are no setters. It starts from the constructor defaults, overwrites each field whose key is
 * present (accepting either a string or a typed value), and resolves type and status codes through
 * their enums. It also marks the record as not moderated when the creator differs from the
 * engine's host, and recomputes the real start from the real end time and duration. JSONObject
 * writes the fields back out, with dates as millisecond timestamps.
 */
package com.elravo.conferencedriver.conference;

import android.util.Log;
import android.util.SparseArray;

import com.elravo.conferencedriver.ConferenceDriverEngine;
import com.elravo.conferencedriver.external.DateFormatterUtils;
import com.elravo.conferencedriver.external.JSONUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * 历史已结束会议，查询已经结束的会议概要信息
 */
public class HistoryEndedConference {

	private static final String LOG_TAG = HistoryEndedConference.class.getCanonicalName();
	//定义分钟和秒的乘积
	protected static final Integer SECONDS_PER_MINUTE = Integer.valueOf(60);
	
	private String conferenceId;
	private ConferenceType type;
	private String topic;
	private String description;
	private Date establishTime;
	private int duration;
	private int capacity;
	private ConferenceStatus status;
	private String enterpriseNumber;
	/**
	 * Starts empty and only changes when the parsed remark value is already a SparseArray; string
	 * remarks are not decoded.
	 */
	private SparseArray<?> extInfo;
	private Date createdTime;
	private int creatorId;
	/**
	 * True by default; parseConference sets it false when creatorId differs from the engine host's
	 * id.
	 */
	private boolean isModerator;
	private int operaterId;
	/**
	 * Set from the real start key, then replaced by the value derived from the real end time when
	 * that key is present.
	 */
	private Date realEstablishTime;
	private int realDuration;
	
	/**
	 * These are the defaults for any key missing from parsed JSON: moderator, instant type, the
	 * current time as start, unopened status and an empty extInfo. The other fields keep the Java
	 * defaults of null or 0.
	 */
	public HistoryEndedConference(){
		isModerator = true;
		type = ConferenceType.CONF_INSTANT;
		establishTime = new Date(System.currentTimeMillis());
		status = ConferenceStatus.CONF_STATUS_UNOPENED;
		extInfo = new SparseArray<Object>();
	}
	public String getConferenceId() {
		return conferenceId;
	}
	public ConferenceType getType() {
		return type;
	}
	public String getTopic() {
		return topic;
	}
	public String getDescription() {
		return description;
	}
	public Date getEstablishTime() {
		return establishTime;
	}
	public int getDuration() {
		return duration;
	}
	public int getCapacity() {
		return capacity;
	}
	public ConferenceStatus getStatus() {
		return status;
	}
	public String getEnterpriseNumber() {
		return enterpriseNumber;
	}
	public SparseArray<?> getExtInfo() {
		return extInfo;
	}
	public Date getCreatedTime() {
		return createdTime;
	}

	public boolean isModerator() {
		return isModerator;
	}
	public int getOperaterId() {
		return operaterId;
	}
	public Date getRealEstablishTime() {
		return realEstablishTime;
	}
	public int getRealDuration() {
		return realDuration;
	}
	/**
	 * creatorId has no getter, so this text and JSONObject are the only places it is exposed.
	 */
	@Override
	public String toString() {
		return "HistoryEndedConference [conferenceId=" + conferenceId
				+ ", type=" + type + ", topic=" + topic + ", description="
				+ description + ", establishTime=" + establishTime
				+ ", duration=" + duration + ", capacity=" + capacity
				+ ", status=" + status + ", enterpriseNumber="
				+ enterpriseNumber + ", createdTime=" + createdTime
				+ ", creatorId=" + creatorId + ", isModerator=" + isModerator
				+ ", operaterId=" + operaterId + ", realEstablishTime="
				+ realEstablishTime + ", realDuration=" + realDuration
				+ " and extInfo=" + extInfo + "]";
	}
	/**
	 * Covert to JSONObject
	 * @return the JSONObject after the object be covert
	 */
	public JSONObject JSONObject() {
		// Dates go out as epoch millisecond longs, which parseConference reads back through its
		// Long branches rather than the string date parsers.
		JSONObject _historyEndedConferenceInfo = new JSONObject();
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CONFID, conferenceId);
		// Enum fields are written as their integer codes; for example, CONF_BOOKED is written as
		// 1.
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_TYPE, type.getValue().intValue());
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_TOPIC, topic);
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_DESCRIPTION, description);
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_ESTABLISHTIME, establishTime.getTime());
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_DURATION, duration);
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CAPACITY, capacity);
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_STATUS, status.getValue().intValue());
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_ENTERPRISENUMBER, enterpriseNumber);
		// extInfo is written as its toString text. On parse, a string remark turns into a new
		// empty SparseArray, so its contents do not round-trip.
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_REMARK, extInfo.toString());
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CONFCREATEDTIME, createdTime.getTime());
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CREATORID, creatorId);
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CONFENDEDOPERATERID, operaterId);
		// The real start is optional and is left out of the object when null; the real end time is
		// never written.
		if (realEstablishTime != null) {
			JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CONFREALESTABLISHTIME, realEstablishTime.getTime());
		}
		JSONUtils.setValue2JSONObject(_historyEndedConferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CONFREALDURATION, realDuration);
		return _historyEndedConferenceInfo;
	}
	/**
	 * Parse the info info from JSONObject
	 * @param conferenceInfo the info info of JSONObject type
	 * @return HistoryEndedConference after parsed
	 */
	public static HistoryEndedConference parseConference(JSONObject conferenceInfo) {
		// A null input yields null after a debug log, so callers must check the result.
		HistoryEndedConference _historyEndedConference = null;
		if (conferenceInfo != null) {
			_historyEndedConference = new HistoryEndedConference();
			_historyEndedConference.conferenceId = JSONUtils.getStringFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CONFID);
			Object _confType = JSONUtils.getObjectFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_TYPE);
			if (_confType != null) {
				if (_confType instanceof String) {
					// String codes are parsed first; for example, "1" becomes 1 and then
					// CONF_BOOKED. A non-numeric string throws NumberFormatException out of this
					// method, and a non-string value must be an Integer for the cast.
					_confType = ConferenceType.getType(Integer.valueOf(Integer.parseInt((String) _confType)));
				} else {
					_confType = ConferenceType.getType((Integer)_confType);
				}
				_historyEndedConference.type = (ConferenceType)_confType;
			}
			_historyEndedConference.topic = JSONUtils.getStringFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_TOPIC);
			_historyEndedConference.description = JSONUtils.getStringFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_DESCRIPTION);
			Object _establishTime = JSONUtils.getObjectFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_ESTABLISHTIME);
			if (_establishTime != null) {
				if (_establishTime instanceof String) {
					// starttime is read at minute precision with parseHourMinuteDate; a Long is
					// taken as epoch milliseconds, and any other type is cast to Date as is.
					_establishTime = DateFormatterUtils.parseHourMinuteDate((String) _establishTime);
				} else if (_establishTime instanceof Long) {
					_establishTime = new Date(((Long)_establishTime).longValue());
				}
				_historyEndedConference.establishTime = (Date)_establishTime;
			}
			Object _duration = JSONUtils.getObjectFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_DURATION);
			if (_duration != null) {
				if (_duration instanceof String) {
					// Numeric strings such as "30" become 30, and the Integer result is unboxed
					// into the int field.
					_duration = Integer.valueOf(Integer.parseInt((String) _duration));
				}
				_historyEndedConference.duration = (Integer)_duration;
			}
			Object _capacity = JSONUtils.getObjectFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CAPACITY);
			if (_capacity != null) {
				if (_capacity instanceof String) {
					_capacity = Integer.valueOf(Integer.parseInt((String) _capacity));
				}
				_historyEndedConference.capacity = (Integer)_capacity;
			}
			Object _status = JSONUtils.getObjectFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_STATUS);
			if (_status != null) {
				if (_status instanceof String) {
					_status = ConferenceStatus.getStatus(Integer.valueOf(Integer.parseInt((String) _status)));
				} else {
					// A non-string status must be an Integer; a code such as 9 resolves to
					// CONF_STATUS_CANCELLED.
					_status = ConferenceStatus.getStatus((Integer)_status);
				}
				_historyEndedConference.status = (ConferenceStatus)_status;
			}
			_historyEndedConference.enterpriseNumber = JSONUtils.getStringFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_ENTERPRISENUMBER);
			Object _extInfo = JSONUtils.getObjectFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_REMARK);
			if (_extInfo != null) {
				if (_extInfo instanceof String) {
					// Only a string remark is handled here, and its text is discarded in favour of
					// an empty array.
					_extInfo = new SparseArray<Object>();
				}
				_historyEndedConference.extInfo = (SparseArray<?>)_extInfo;
			}
			Object _createdTime = JSONUtils.getObjectFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CONFCREATEDTIME);
			if (_createdTime != null) {
				if (_createdTime instanceof String) {
					// The created and real times use parseHourMinuteSecondDate to match their
					// second-precision format, unlike starttime.
					_createdTime = DateFormatterUtils.parseHourMinuteSecondDate((String) _createdTime);
				} else if (_createdTime instanceof Long) {
					_createdTime = new Date(((Long)_createdTime).longValue());
				}
				_historyEndedConference.createdTime = (Date)_createdTime;
			}
			Object _creatorId = JSONUtils.getObjectFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CREATORID);
			if (_creatorId != null) {
				if (_creatorId instanceof String) {
					_creatorId = Integer.valueOf(Integer.parseInt((String) _creatorId));
				}
				_historyEndedConference.creatorId = (Integer)_creatorId;
			}
			// This must run after creatorId is parsed. When the key is absent, creatorId stays 0
			// and is compared as 0 against the host id.
			if (ConferenceDriverEngine.getInstance().getHost().getHostId() != _historyEndedConference.creatorId) {
				_historyEndedConference.isModerator = false;
			}
			Object _operaterId = JSONUtils.getObjectFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CONFENDEDOPERATERID);
			if (_operaterId != null) {
				if (_operaterId instanceof String) {
					try {
						// Unlike the other numeric fields, a non-numeric operator id falls back to
						// 0 instead of throwing.
						_operaterId = Integer.parseInt((String) _operaterId);
					} catch (NumberFormatException e) {
						_operaterId = Integer.valueOf(0);
					}
				}
				_historyEndedConference.operaterId = (Integer)_operaterId;
			}
			Object _realEstablishTime = JSONUtils.getObjectFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CONFREALESTABLISHTIME);
			if (_realEstablishTime != null) {
				if (_realEstablishTime instanceof String) {
					_realEstablishTime = DateFormatterUtils.parseHourMinuteSecondDate((String) _realEstablishTime);
				} else if (_realEstablishTime instanceof Long) {
					_realEstablishTime = new Date(((Long)_realEstablishTime).longValue());
				}
				_historyEndedConference.realEstablishTime = (Date)_realEstablishTime;
			}
			// realDuration has to be parsed before the real end time below, since the derived real
			// start uses it.
			Object _realDuration = JSONUtils.getObjectFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CONFREALDURATION);
			if (_realDuration != null) {
				if (_realDuration instanceof String) {
					try {
						_realDuration = Integer.parseInt((String) _realDuration);
					} catch (NumberFormatException e) {
						// A non-numeric real duration becomes 0, which makes the derived real
						// start equal the real end time.
						_realDuration = Integer.valueOf(0);
					}
				}
				_historyEndedConference.realDuration = (Integer)_realDuration;
			}
			Object _realClosedTime = JSONUtils.getObjectFromJSONObject(conferenceInfo, ConferenceParamAttribute.CONFERENCEPARAM_ATTRIBUTE_CONFREALCLOSEDTIME);
			// Example: an end of 10:45:00 with a realDuration of 30 gives 30 * 60 * 1000 =
			// 1,800,000 ms, so the real start is 10:15:00. The 1000L literal keeps the product in
			// long arithmetic.
			if (_realClosedTime != null) {
				if (_realClosedTime instanceof String) {
					_realClosedTime = DateFormatterUtils.parseHourMinuteSecondDate((String) _realClosedTime);
				} else if (_realClosedTime instanceof Long) {
					_realClosedTime = new Date(((Long)_realClosedTime).longValue());
				}
				// real start = real end - real duration (minutes converted to milliseconds)
				_historyEndedConference.realEstablishTime = new Date(((Date)_realClosedTime).getTime() - (_historyEndedConference.realDuration * SECONDS_PER_MINUTE.intValue() * 1000L));
			}
		} else {
			Log.d(LOG_TAG, "parse the history ended conference info error, the info is nil");
		}
		return _historyEndedConference;
	}
}
