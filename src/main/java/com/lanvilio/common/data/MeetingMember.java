/*
 * Holds one participant of a meeting: a role string, a name and an id. Meeting keeps a list of
 * these, and Meeting's own Parcel code writes and rebuilds that list with CREATOR. The fields are
 * public and also have getters and setters.
 */
package com.lanvilio.common.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 会议信息对应的成员
 */
public class MeetingMember implements Parcelable {

    /**
     * Values for mRole; nothing in the class checks that mRole is one of them.
     */
    public static final String ROLE_ORGANIZER = "organizer";
    public static final String ROLE_PRESENTER = "presenter";
    public static final String ROLE_ATTEND = "attendee";
    public static final String ROLE_CASTVIEWER = "castviewer";

    public String mRole;
    public String mName;
    public String mId;

    public String getRole() {
        return mRole;
    }

    public void setRole(String role) {
        mRole = role;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public static final Creator<MeetingMember> CREATOR = new Creator<MeetingMember>() {
        @Override
        public MeetingMember createFromParcel(Parcel in) {
            return new MeetingMember(in);
        }

        @Override
        public MeetingMember[] newArray(int size) {
            return new MeetingMember[size];
        }
    };

    public MeetingMember() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as role, name, id; the Parcel constructor must read them back in that
        // same order.
        dest.writeString(this.mRole);
        dest.writeString(this.mName);
        dest.writeString(this.mId);
    }

    protected MeetingMember(Parcel in) {
        this.mRole = in.readString();
        this.mName = in.readString();
        this.mId = in.readString();
    }
}
