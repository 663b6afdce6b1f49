/*
 * Mutable record of one conference participant that can pass between Android components inside a
 * Parcel. writeToParcel writes ten values, and the private Parcel constructor, reached through
 * CREATOR, reads them back in the same order. isMute, state and practicaltimelength are not
 * written, so a copy rebuilt from a Parcel has false, 0 and null in those fields.
 */
package com.ixbenex.cloudphone.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConferenceMember implements Parcelable{
	private String conferenceId;
	private String userId;
	private String memberNumber;
	private int userFrom;
	/**
	 * A new instance starts at 2; an instance rebuilt from a Parcel takes the value that was
	 * written instead.
	 */
	private int autor = 2;/*0是代表普通成员，1代表讲话人，2代表只听*/
	private String name;
	private String remark1;
	private String remark2;
	private boolean isMute;
	private int state;/*0：表示未开始，1：表示开始，2：表示退出会议*/
	private String practicaltimelength;/*表示实际通话时长*/
	private boolean showShadow;/*在讲座模式中表示是否显示正在讲话的高亮阴影效果*/
	private String photoPath;
	
	public String getConferenceId() {
		return conferenceId;
	}

	public void setConferenceId(String conferenceId) {
		this.conferenceId = conferenceId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getMemberNumber() {
		return memberNumber;
	}

	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}

	public int getUserFrom() {
		return userFrom;
	}

	public void setUserFrom(int userFrom) {
		this.userFrom = userFrom;
	}

	public int getAutor() {
		return autor;
	}

	public void setAutor(int autor) {
		this.autor = autor;
	}

	public String getRemark1() {
		return remark1;
	}

	public void setRemark1(String remark1) {
		this.remark1 = remark1;
	}

	public String getRemark2() {
		return remark2;
	}

	public void setRemark2(String remark2) {
		this.remark2 = remark2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	/**
	 * Android finds this public static field by the name CREATOR to rebuild instances;
	 * createFromParcel delegates to the private constructor and newArray only allocates an empty
	 * array.
	 */
	public static final Parcelable.Creator<ConferenceMember> CREATOR = new Creator<ConferenceMember>() {

		@Override
		public ConferenceMember[] newArray(int size) {
            return new ConferenceMember[size];
		}

		@Override
		public ConferenceMember createFromParcel(Parcel source) {
            return new ConferenceMember(source);
		}
		
	};

	/**
	 * Leaves every field at its default except autor, which starts at 2.
	 */
	public ConferenceMember(){
		
	};
	/**
	 * 0 means the Parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * This write order is the contract with the private constructor: adding, removing or
	 * reordering a value on one side only shifts every later read, so swapping name and remark2
	 * here would put remark2 into the copy's name. showShadow goes as an int, 1 for true and 0 for
	 * false.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(conferenceId);
		dest.writeString(userId);
		dest.writeString(memberNumber);
		dest.writeInt(userFrom);
		dest.writeInt(autor);
		
		dest.writeString(remark1);
		dest.writeString(remark2);
		dest.writeString(name);
		dest.writeString(photoPath);
		dest.writeInt(showShadow?1:0);
	}
	
	/**
	 * Reads in exactly the order writeToParcel wrote; showShadow becomes true only when the int
	 * read is 1.
	 */
	private ConferenceMember(Parcel source) {
		this.conferenceId=source.readString();
		this.userId=source.readString();
		this.memberNumber=source.readString();
		this.userFrom=source.readInt();
		this.autor=source.readInt();
		this.remark1=source.readString();
		this.remark2=source.readString();
		this.name=source.readString();
		this.photoPath=source.readString();
		this.showShadow=source.readInt()==1;
	}

	public boolean isMute() {
		return isMute;
	}

	public void setMute(boolean isMute) {
		this.isMute = isMute;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getPracticaltimelength() {
		return practicaltimelength;
	}

	public void setPracticaltimelength(String practicaltimelength) {
		this.practicaltimelength = practicaltimelength;
	}

	public boolean isShowShadow() {
		return showShadow;
	}

	public void setShowShadow(boolean showShadow) {
		this.showShadow = showShadow;
	}

}
