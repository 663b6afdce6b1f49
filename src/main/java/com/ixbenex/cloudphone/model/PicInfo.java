package com.ixbenex.cloudphone.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片信息
 * One picture: its id, local file, network address and thumbnail, and whether it is selected in
 * a picker. Parcelable so that picture lists can travel in intents.
 */
public class PicInfo implements Parcelable {

	private String id;
	private String pic_localPath;
	private String pic_netPath;
	private String thumbPath;
	private boolean selected;

	public PicInfo() {
	}

	private PicInfo(Parcel in) {
		id = in.readString();
		pic_localPath = in.readString();
		pic_netPath = in.readString();
		thumbPath = in.readString();
		selected = in.readByte() != 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPic_localPath() {
		return pic_localPath;
	}

	public void setPic_localPath(String pic_localPath) {
		this.pic_localPath = pic_localPath;
	}

	public String getPic_netPath() {
		return pic_netPath;
	}

	public void setPic_netPath(String pic_netPath) {
		this.pic_netPath = pic_netPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Same order as the Parcel constructor reads them.
		dest.writeString(id);
		dest.writeString(pic_localPath);
		dest.writeString(pic_netPath);
		dest.writeString(thumbPath);
		dest.writeByte((byte) (selected ? 1 : 0));
	}

	public static final Parcelable.Creator<PicInfo> CREATOR = new Parcelable.Creator<PicInfo>() {

		@Override
		public PicInfo createFromParcel(Parcel source) {
			return new PicInfo(source);
		}

		@Override
		public PicInfo[] newArray(int size) {
			return new PicInfo[size];
		}
	};
}
