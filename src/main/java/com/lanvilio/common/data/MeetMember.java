/*
 * Describes one conference participant: identity, join state and role as strings, server-side and
 * local mute flags, sharing state and departments. isPresenter is the only logic, comparing role
 * with ROLE_PRESENTER.
 */
package com.lanvilio.common.data;

import java.util.ArrayList;

/**
 * 参会人员，可能包括授课人和听课人
 */
public class MeetMember extends SelectableModel {
	//签入与未签入
	public static final String JOIN_STATE_CONNECTED = "CJS_CONNECTED"; //已签入
	public static final String JOIN_STATE_DISCONNECTED = "CJS_DISCONNECTED";  //未签入
	public static final String JOIN_STATE_PREPARE = "CJS_PREPARE";  //准备中

	public static final String ROLE_PRESENTER = "CUR_PRESENTER";  //授课人
	public static final String ROLE_ATTENDEE = "CUR_ATTENDEE";  //听课人

    public String id; //会议成员id
	public String staffId; //用户staffId
	public String name;
	public String uri;
	public String number;
	public String staJoin;
	public String role;

	public boolean audioMute;//是否麦克被关
	public boolean muteVideoByServer;//是否视频被服务器关掉
	public boolean muteSpeakerByServer;//是否扬声器被服务器关掉
	public boolean audioMuteByServer;
	public boolean requestSpeak;
	public ArrayList<Department> depart;
	public boolean lecturer; //是否是老师
	public boolean dataMe; //数据会议中是否是自己
	public boolean shareSend;
	public boolean shareVideo;
	public boolean isTalking;  //发言人

    public int audioId;
    public int videoId;

	public boolean isPresenter() {
		// Calling equals on the constant keeps a null role from throwing and returns false for it.
		return ROLE_PRESENTER.equals(role);
	}

	/**
	 * One department entry, holding an i18n key alongside a display name.
	 */
	public static class Department{
	    public String i18nKey;
		public String name;
	}
}
