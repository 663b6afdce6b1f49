/*
 * Holds one meeting record and can be passed between Android components through a Parcel.
 * writeToParcel writes four strings, four ints and three flag bytes in a fixed order, and the
 * private Parcel constructor, reached through CREATOR, reads them back in that same order. The
 * public no-arg constructor leaves every field at its default for filling through setters.
 */
package com.ixbenex.cloudphone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MeetingRecordItem implements Parcelable {
    private String id;
    private String theme;
    private String createDdate;
    /**
     * Read and written through getOrderDate and setOrderDate rather than through accessors named
     * after the field.
     */
    private String date;
    private int meeting_status;
    private int meeting_type;
    private int meeting_duration;
    private int peopleCount;
    private boolean isModerator;
	private boolean isSendMSG;
	private boolean isAotuCall;
    
    
    
    
	public boolean isSendMSG() {
		return isSendMSG;
	}

	public void setSendMSG(boolean isSendMSG) {
		this.isSendMSG = isSendMSG;
	}

	public boolean isAotuCall() {
		return isAotuCall;
	}

	public void setAotuCall(boolean isAotuCall) {
		this.isAotuCall = isAotuCall;
	}

	public MeetingRecordItem() {
    	
    }
    public  int getPeopleCount() {
		return peopleCount;
	}

	public  void setPeopleCount(int peopleCount) {
		this.peopleCount = peopleCount;
	}
    
    public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public int getMeeting_type() {
		return meeting_type;
	}

	public void setMeeting_type(int meeting_type) {
		this.meeting_type = meeting_type;
	}

	public int getMeeting_duration() {
		return meeting_duration;
	}

	public void setMeeting_duration(int meeting_duration) {
		this.meeting_duration = meeting_duration;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	
	public String getOrderDate() {
		return date;
	}

	public void setOrderDate(String date) {
		this.date = date;
	}

	
	public int getMeeting_status() {
		return meeting_status;
	}

	public void setMeeting_status(int meeting_status) {
		this.meeting_status = meeting_status;
	}

	
	public String getCreateDate() {
		return createDdate;
	}

	public void setCreateDate(String createDdate) {
		this.createDdate = createDdate;
	}




	/**
	 * Returns 0 because no file descriptors are written into the parcel.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of writes here must match the reads in the Parcel constructor exactly; a new field
	 * has to be added at the same position in both places, or every later value is read into the
	 * wrong field.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeString(this.theme);
		dest.writeString(this.createDdate);
		dest.writeString(this.date);
		dest.writeInt(this.meeting_status);
		dest.writeInt( this.meeting_type);
		dest.writeInt(this.meeting_duration);
		dest.writeInt(this.peopleCount);
		// Each boolean goes in as one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (this.isModerator ? 1 : 0) );
		dest.writeByte((byte) (this.isSendMSG ? 1 : 0) );
		dest.writeByte((byte) (this.isAotuCall ? 1 : 0) );
	}
	public boolean isModerator() {
		return isModerator;
	}
	public void setModerator(boolean isModerator) {
		this.isModerator = isModerator;
	}
	/**
	 * Used by the Android framework to rebuild instances from a Parcel and to allocate typed
	 * arrays of them.
	 */
	public static final Creator<MeetingRecordItem> CREATOR = new Creator<MeetingRecordItem>() {
		@Override
		public MeetingRecordItem createFromParcel(Parcel source) {
			return new MeetingRecordItem(source);
		}

		@Override
		public MeetingRecordItem[] newArray(int size ) {
			return new MeetingRecordItem[size];
		}
	};
	
	private MeetingRecordItem(Parcel in) {
		this.id = in.readString();
		this.theme = in.readString();
		this.createDdate = in.readString();
		this.date= in.readString();
		this.meeting_status =in.readInt();
		this.meeting_type=in.readInt();
		this.meeting_duration=in.readInt();
		this.peopleCount=in.readInt();
		byte select=in.readByte ();
		// Only a byte of exactly 1 becomes true; any other value, such as 0, reads as false.
		this.isModerator = (select == 1) ? true : false;
		byte select1=in.readByte ();
		this.isSendMSG = (select1 == 1) ? true : false;
		byte select2=in.readByte ();
		this.isAotuCall = (select2 == 1) ? true : false;
	}
}
