/*
 * Represents one call-history entry and carries it between Android components as a Parcelable. The
 * type constants are bit flags that combine into TYPE_ALL, while protocol and stream type are
 * plain codes. Each display-name getter resolves a name once from ContactManager's caches, falls
 * back to the stored name and then the number, and keeps the result for later calls. writeToParcel
 * and the Parcel constructor list the fields in the same order, and the two cached display names
 * are not parcelled.
 */
package com.lanvilio.common.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanvilio.common.ContactManager;

public class Calllog implements Parcelable {

	public static final int TYPE_UNKNOW = 0x0;
	public static final int TYPE_OUTGOING = 0x1;
	public static final int TYPE_INCOMING = 0x2;
	public static final int TYPE_MISSCALL = 0x4;
    public static final int TYPE_CONFERENCE = 0x8;
	/**
	 * TYPE_ALL is 0xF (1|2|4|8). TYPE_UNKNOW, being 0, adds no bit.
	 */
	public static final int TYPE_ALL = TYPE_OUTGOING | TYPE_INCOMING | TYPE_MISSCALL | TYPE_CONFERENCE;

	public static final int PROTOCOL_H323 = 0x1;
	public static final int PROTOCOL_SIP = 0x2;
	/**
	 * PROTOCOL_AUTO equals PROTOCOL_H323 | PROTOCOL_SIP.
	 */
	public static final int PROTOCOL_AUTO = 0x3;

    public static final int STREAM_TYPE_UNKNOW = 0;
	public static final int STREAM_TYPE_AUDIO = 1;
	public static final int STREAM_TYPE_VIDEO = 2;

	public int type;
	public int protocol;
	public int streamType;
	public int duration;
    public long createTime;
    public String number;
	public String name;
	public long mId;
	public Contact mContact;
	public boolean cloudCallLog;
	public int accountId;
	public String cloudName;
	public String server;

	public String displayCloudName;	// 云呼叫记录显示名称
	public String displayLocalName;	// 本地呼叫记录显示名称

	public String mConferenceNumber;
	public String mUri;
	public String mSubject;	// 会议主题
	public String mEntity;

	public long getId() {
		return mId;
	}



	public String getDisplayName(boolean cloud) {
		return cloud ? getCloudDisplayName() : getLocalDisplayName();
	}

	public String getCloudDisplayName() {
		// The lookup runs only while the cached field is null or empty. Once it is set, later
		// contact cache changes are not seen by this object.
		if (TextUtils.isEmpty(displayCloudName)) {
			String cacheName = ContactManager.getInstance().getCachedName(number);
			// A cached name equal to the number counts as no name. For example, cache "1001" for
			// number "1001" falls back to name, and to "1001" itself if name is empty.
			if (TextUtils.isEmpty(cacheName) || cacheName.equals(number)) {
				cacheName = name;
			}
			if (TextUtils.isEmpty(cacheName)) {
				cacheName = number;
			}
			displayCloudName = cacheName;
		}
		return displayCloudName;
	}

	public String getLocalDisplayName() {
		if (TextUtils.isEmpty(displayLocalName)) {
			// Uses the same resolution as getCloudDisplayName, but against the local-contact cache
			// and its own cached field.
			String cacheName = ContactManager.getInstance().getLocalCacheName(number);
			if (TextUtils.isEmpty(cacheName) || cacheName.equals(number)) {
				cacheName = name;
			}
			if (TextUtils.isEmpty(cacheName)) {
				cacheName = number;
			}
			displayLocalName = cacheName;
		}
		return displayLocalName;
	}

	public boolean isVideoTalk() {
		return streamType == STREAM_TYPE_VIDEO;
	}

	@Override
	public String toString() {
		return "com.lanvilio.videophone.common.wrapper.Calllog{" +
				"type=" + type +
				", protocol=" + protocol +
				", streamType=" + streamType +
				", duration=" + duration +
				", createTime=" + createTime +
				", number='" + number + '\'' +
				", name='" + name + '\'' +
				", mId=" + mId +
				", mContact=" + mContact +
				", cloudCallLog=" + cloudCallLog +
				", accountId=" + accountId +
				", cloudName='" + cloudName + '\'' +
				", server='" + server + '\'' +
				", displayCloudName='" + displayCloudName + '\'' +
				", mConferenceNumber='" + mConferenceNumber + '\'' +
				", mUri='" + mUri + '\'' +
				", mSubject='" + mSubject + '\'' +
				", mEntity='" + mEntity + '\'' +
				'}';
	}

	public void setName(String name) {
		this.name = name;
	}

	public Calllog() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.type);
		dest.writeInt(this.protocol);
		dest.writeInt(this.streamType);
		dest.writeInt(this.duration);
		dest.writeLong(this.createTime);
		dest.writeString(this.number);
		dest.writeString(this.name);
		dest.writeLong(this.mId);
		dest.writeParcelable(this.mContact, flags);
		// The boolean is written as one byte and read back as true for any nonzero value.
		dest.writeByte(this.cloudCallLog ? (byte) 1 : (byte) 0);
		dest.writeInt(this.accountId);
		dest.writeString(this.cloudName);
		dest.writeString(this.server);
		dest.writeString(this.mConferenceNumber);
		dest.writeString(this.mUri);
		dest.writeString(this.mSubject);
		dest.writeString(this.mEntity);
	}

	protected Calllog(Parcel in) {
		this.type = in.readInt();
		this.protocol = in.readInt();
		this.streamType = in.readInt();
		this.duration = in.readInt();
		this.createTime = in.readLong();
		this.number = in.readString();
		this.name = in.readString();
		this.mId = in.readLong();
		// Contact's class loader lets the nested Contact be instantiated. The read order here must
		// mirror writeToParcel exactly, or every later field is misread.
		this.mContact = in.readParcelable(Contact.class.getClassLoader());
		this.cloudCallLog = in.readByte() != 0;
		this.accountId = in.readInt();
		this.cloudName = in.readString();
		this.server = in.readString();
		this.mConferenceNumber = in.readString();
		this.mUri = in.readString();
		this.mSubject = in.readString();
		this.mEntity = in.readString();
	}

	public static final Parcelable.Creator<Calllog> CREATOR = new Parcelable.Creator<Calllog>() {
		@Override
		public Calllog createFromParcel(Parcel source) {
			return new Calllog(source);
		}

		@Override
		public Calllog[] newArray(int size) {
			return new Calllog[size];
		}
	};
}
