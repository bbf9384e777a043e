package com.lanvilio.common.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Parameters for placing or joining a call, passed between components as a Parcelable.
 */
public class CallParams implements Parcelable {
    /**
     * The constant CALL_TYPE_AUTO.
     */
    public static final int CALL_TYPE_AUTO = 0;
    /**
     * The constant CALL_TYPE_CLOUD.
     */
    public static final int CALL_TYPE_CLOUD = 1;
    /**
     * The constant CALL_TYPE_SIP_H323.
     */
    public static final int CALL_TYPE_SIP_H323 = 2;
    /**
     * The constant CALL_TYPE_CREATE_MEETING.
     */
    public static final int CALL_TYPE_CREATE_MEETING = 3;
    /**
     * The constant CALL_TYPE_JOIN_MEETING.
     */
    public static final int CALL_TYPE_JOIN_MEETING = 4;
    /**
     * The constant CALL_TYPE_JOIN_MEETING_BY_ID.
     */
    public static final int CALL_TYPE_JOIN_MEETING_BY_ID = 5;
    /**
     * The constant PROTOCOL_H323.
     */
    public static final int PROTOCOL_H323 = 1;
    /**
     * The constant PROTOCOL_SIP.
     */
    public static final int PROTOCOL_SIP = 2;
    /**
     * The constant PROTOCOL_AUTO.
     */
    public static final int PROTOCOL_AUTO = 3;

    /**
     * 要呼叫的号码
     */
    private String number = "";
    /**
     * 呼叫类型：0 自动，1 云视通，2 SIP/H323。默认值 0
     */
    private int callType = CALL_TYPE_AUTO;
    /**
     * 业务平台Server信息
     */
    private String server;
    /**
     * 呼叫协议类型：1 H323，2 SIP，3 自动决定。默认值 3
     */
    private int protocol = PROTOCOL_AUTO;
    /**
     * 是否是回拨
     */
    private boolean isRecall = false;
    /**
     * 呼叫使用的帐号。-1 不使用帐号。默认值 -1
     */
    private int accountId = -1;
    /**
     * 是否视频呼叫
     */
    private boolean isVideoCall = true;
    /**
     * 是否是自己发起的呼叫
     */
    private boolean isMakeByMe = true;

    private String uri;

    private String subject;

    private List<Contact> memberList;

    private String meetingId;

    private String nickName;

    private String password;

    private String serverType;

    private boolean openCamera;

    private boolean openMic;

    /**
     * Instantiates a new Call params.
     *
     * @param number      the number
     * @param callType    the call type
     * @param protocol    the protocol
     * @param isRecall    the is recall
     * @param accountId   the account id
     * @param isVideoCall the is video call
     * @param isMakeByMe  the is make by me
     * @param server      the server
     */
    public CallParams(String number, int callType, int protocol, boolean isRecall, int accountId, boolean isVideoCall, boolean isMakeByMe, String server) {
        // Fields not taken here, such as uri, subject, memberList, meetingId, nickName, password
        // and serverType, stay null. openCamera and openMic stay false.
        this.number = number;
        this.callType = callType;
        this.protocol = protocol;
        this.isRecall = isRecall;
        this.accountId = accountId;
        this.isVideoCall = isVideoCall;
        this.isMakeByMe = isMakeByMe;
        this.server = server;
    }

    /**
     * Instantiates a new Call params with default values.
     */
    private CallParams() {
    }

    /**
     * Create call params.
     *
     * @param number      the number
     * @param callType    the call type
     * @param protocol    the protocol
     * @param isRecall    the is recall
     * @param accountId   the account id
     * @param isVideoCall the is video call
     * @param isMakeByMe  the is make by me
     * @param server      the server
     * @return the call params
     */
    public static CallParams create(String number, int callType, int protocol, boolean isRecall, int accountId, boolean isVideoCall, boolean isMakeByMe, String server) {
        // Equivalent to calling the public constructor. The meeting-related fields stay unset.
        return new CallParams(number, callType, protocol, isRecall, accountId, isVideoCall, isMakeByMe, server);
    }

    /**
     * Create call params.
     *
     * @return the call params
     */
    public static CallParams create() {
        // Returns field defaults: number "", callType 0, protocol 3 (PROTOCOL_AUTO), accountId -1
        // (no account), video call and self-initiated true, camera and mic false.
        return new CallParams();
    }

    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Gets log.
     *
     * @return the log
     */
    public String getLog() {
        // Intended for logging. It leaves out password, nickName, meetingId, subject, uri,
        // memberList and the camera and mic flags.
        return "{" +
                "number:" + number + "," +
                "callType:" + callType + "," +
                "protocol:" + protocol + "," +
                "isRecall:" + isRecall + "," +
                "accountId:" + accountId + "," +
                "isVideoCall:" + isVideoCall + "," +
                "isMakeByMe:" + isMakeByMe + "," +
                "server:" + server + "," +
                "serverType:" + serverType +
                "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match createFromParcel exactly. Adding, removing or reordering a field
        // here requires the same change there.
        dest.writeString(number);
        dest.writeInt(callType);
        dest.writeInt(protocol);
        // Booleans are written as ints, 1 for true and 0 for false.
        dest.writeInt(isRecall ? 1 : 0);
        dest.writeInt(accountId);
        dest.writeInt(isVideoCall ? 1 : 0);
        dest.writeInt(isMakeByMe ? 1 : 0);

        dest.writeString(server);
        // serverType is written right after server and before memberList. The reader expects it in
        // that position.
        dest.writeString(serverType);

        dest.writeTypedList(memberList);
        dest.writeString(uri);
        dest.writeString(subject);
        dest.writeString(meetingId);

        dest.writeString(nickName);
        dest.writeString(password);
        dest.writeInt(openCamera ? 1 : 0);
        dest.writeInt(openMic ? 1 : 0);
    }

    /**
     * The constant CREATOR.
     */
    public static final Parcelable.Creator<CallParams> CREATOR = new Parcelable.Creator<CallParams>() {
        @Override
        public CallParams createFromParcel(Parcel source) {
            // Starts from the private constructor's defaults, and every field is then overwritten
            // from the parcel in write order.
            CallParams params = new CallParams();
            params.setNumber(source.readString());
            params.setCallType(source.readInt());
            params.setProtocol(source.readInt());
            // Any int other than 1 reads as false.
            params.setRecall(source.readInt() == 1);
            params.setAccountId(source.readInt());
            params.setVideoCall(source.readInt() == 1);
            params.setMakeByMe(source.readInt() == 1);

            params.setServer(source.readString());
            params.setServerType(source.readString());
            // A fresh list is installed before reading, so memberList is never null after
            // unparceling.
            params.setMemberList(new ArrayList<Contact>());
            source.readTypedList(params.getMemberList(), Contact.CREATOR);
            params.setUri(source.readString());
            params.setSubject(source.readString());
            params.setMeetingId(source.readString());
            params.setNickName(source.readString());
            params.setPassword(source.readString());
            params.setOpenCamera(source.readInt()==1);
            params.setOpenMic(source.readInt()==1);
            return params;
        }

        @Override
        public CallParams[] newArray(int size) {
            return new CallParams[size];
        }
    };

    /**
     * Gets number.
     *
     * @return the number
     */
    public String getNumber() {
        return number;
    }

    /**
     * Gets call type.
     *
     * @return the call type
     */
    public int getCallType() {
        return callType;
    }

    /**
     * Gets protocol.
     *
     * @return the protocol
     */
    public int getProtocol() {
        return protocol;
    }

    /**
     * Is recall boolean.
     *
     * @return the boolean
     */
    public boolean isRecall() {
        return isRecall;
    }

    /**
     * Gets account id.
     *
     * @return the account id
     */
    public int getAccountId() {
        return accountId;
    }

    /**
     * Is video call boolean.
     *
     * @return the boolean
     */
    public boolean isVideoCall() {
        return isVideoCall;
    }

    /**
     * Is make by me boolean.
     *
     * @return the boolean
     */
    public boolean isMakeByMe() {
        return isMakeByMe;
    }

    /**
     * Gets server.
     *
     * @return the server
     */
    public String getServer() {
        return server;
    }

    /**
     * Gets uri.
     *
     * @return the uri
     */
    public String getUri() {
        return uri;
    }

    /**
     * Sets uri.
     *
     * @param uri the uri
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * The core setters return this so calls can be chained. The setters for subject, meetingId,
     * nickName, password, camera, mic, memberList, uri and serverType return void, so a chain must
     * end before them.
     */
    public CallParams setNumber(String number) {
        this.number = number;
        return this;
    }

    public CallParams setCallType(int callType) {
        this.callType = callType;
        return this;
    }

    public CallParams setProtocol(int protocol) {
        this.protocol = protocol;
        return this;
    }

    public CallParams setRecall(boolean isRecall) {
        this.isRecall = isRecall;
        return this;
    }

    public CallParams setAccountId(int accountId) {
        this.accountId = accountId;
        return this;
    }

    public CallParams setVideoCall(boolean isVideoCall) {
        this.isVideoCall = isVideoCall;
        return this;
    }

    public CallParams setMakeByMe(boolean isMakeByMe) {
        this.isMakeByMe = isMakeByMe;
        return this;
    }

    public CallParams setServer(String server) {
        this.server = server;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<Contact> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<Contact> memberList) {
        this.memberList = memberList;
    }

    public String getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(String meetingId) {
        this.meetingId = meetingId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isOpenCamera() {
        return openCamera;
    }

    public void setOpenCamera(boolean openCamera) {
        this.openCamera = openCamera;
    }

    public boolean isOpenMic() {
        return openMic;
    }

    public void setOpenMic(boolean openMic) {
        this.openMic = openMic;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }
}
