/*
 * Parcelable holder for one grouped call history: a display name, its call log entries and its
 * numbers, with getters that return the first number or the first log entry.
 */
package com.lanvilio.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CallLogGroup implements Parcelable {
    public String mName;//分组对方姓名
    public List<Calllog> mCallLogList;//分组对方呼叫记录列表
    public List<String> mNumberList;//分组对方号码列表

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getNumber() {
        // Returns the first number, or an empty string when the list is null or empty.
        return mNumberList != null && mNumberList.size() > 0 ? mNumberList.get(0) : "";
    }

    /**
     * Returns the element at index 0, or null when the list is null or empty, so callers must
     * handle null.
     */
    public Calllog getLastCalllog() {
        if (mCallLogList == null || mCallLogList.size() == 0) {
            return null;
        }
        return mCallLogList.get(0);
    }

    public List<Calllog> getCallLogList() {
        return mCallLogList;
    }

    public void setCallLogList(List<Calllog> callLogList) {
        this.mCallLogList = callLogList;
    }

    public List<String> getNumberList() {
        return mNumberList;
    }

    public void setNumberList(List<String> numberList) {
        this.mNumberList = numberList;
    }
    public CallLogGroup() {

    }

    /**
     * Reads in exactly the order writeToParcel writes (name, log list, number list); changing one
     * side without the other corrupts the rebuilt object.
     */
    protected CallLogGroup(Parcel in) {
        mName = in.readString();
        // mCallLogList has no initializer, so it is null here and a fresh list is created to
        // receive the entries.
        if (mCallLogList == null){
            mCallLogList=new ArrayList<>();
        }
        in.readTypedList(mCallLogList, Calllog.CREATOR);
        mNumberList=new ArrayList<>();
        in.readStringList(mNumberList);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeTypedList(mCallLogList);
        dest.writeStringList(mNumberList);
    }

    public static final Creator<CallLogGroup> CREATOR = new Creator<CallLogGroup>() {
        @Override
        public CallLogGroup createFromParcel(Parcel in) {
            return new CallLogGroup(in);
        }

        @Override
        public CallLogGroup[] newArray(int size) {
            return new CallLogGroup[size];
        }
    };
}
