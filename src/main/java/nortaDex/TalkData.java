/*
 * Holds a snapshot of one call's state — its IDs, remote names, media and mute flags, call state
 * and protocol — and can be sent as a Parcelable. The Parcel constructor and writeToParcel must
 * keep exactly the same field order and encoding. CREATOR is how the framework rebuilds instances
 * from that encoding. The CS_ constants are the values used for m_iCallState.
 */
package nortaDex;

import android.os.Parcel;
import android.os.Parcelable;

public class TalkData implements Parcelable {
	/**
	 * Call-state codes from -1 to 5. RINGING is 5 even though it is listed after FINISHED.
	 */
	public final static int CS_UNKNOWN    = -1;
	public final static int CS_UNPLACED    = 0;
	public final static int CS_CONNECTING  = 1;
	public final static int CS_RINGBACK    = 2;
	public final static int CS_TALKING     = 3;
	public final static int CS_FINISHED    = 4;
    public final static int CS_RINGING     = 5;

	public int m_iCallID;
	public String m_strRemoteUserName;
	public String m_strRemoteDisplayName;
    public int m_iAccountID;
    public boolean m_isTalking;
	public boolean m_isVideoTalking;
	public boolean m_isAudioTalking;
	public boolean m_isCallEncrypt;
	public boolean m_bMute;
	public boolean m_bHold;
	public boolean m_bDND;
	public boolean m_bSupportVideo;
	public boolean m_bAudioConfMute;       // 混音状态下, 头一路话机接入, 自身哑音
	public boolean m_bFarMute;             // 混音状态下, 别人把自己的音频静音
	public boolean m_bApolloConf;
    public int     m_iCallState;
	public int     m_iProtocol;
    public boolean m_bShutdownByLocal;

	/**
	 * Logs at verbose level. It does not include m_iProtocol or m_bShutdownByLocal.
	 */
	public void Print()
	{
		YlLog.v("TalkData", "callID:" + m_iCallID + " CallState:" + m_iCallState);
		YlLog.v("TalkData", "RemoteUserName:" + m_strRemoteUserName + " RemoteDisplayName:" + m_strRemoteDisplayName);
		YlLog.v("TalkData", "AccountID:" + m_iAccountID + " isTalking:" +m_isTalking);
		YlLog.v("TalkData", "isVideoTalking:" + m_isVideoTalking + " isAudioTalking:" + m_isAudioTalking);
		YlLog.v("TalkData", "isCallEncrypt:"+m_isCallEncrypt + " bMute:"+m_bMute);
		YlLog.v("TalkData", "bHold:"+m_bHold + " bDND:" + m_bDND);
		YlLog.v("TalkData", "bSupportVideo:" + m_bSupportVideo + " bAudioConfMute:" + m_bAudioConfMute);
        YlLog.v("TalkData", "bFarMute:" + m_bFarMute + " bApolloConf:" + m_bApolloConf);
	}

	/** Construct a talk data instance parse from c layer. */
	public TalkData() {
	}

	/**
	 * Reads fields in the same order writeToParcel writes them. A field added in only one of the
	 * two places shifts every later value, for example turning a boolean byte into part of
	 * m_iCallState.
	 */
	public TalkData(Parcel in) {
		m_iCallID = in.readInt();
		m_strRemoteUserName = in.readString();
		m_strRemoteDisplayName = in.readString();
		m_iAccountID = in.readInt();

		// Any nonzero byte reads as true. Booleans are stored as single bytes.
		m_isTalking = (in.readByte() != 0);
		m_isVideoTalking = (in.readByte() != 0);
		m_isAudioTalking = (in.readByte() != 0);
		m_isCallEncrypt = (in.readByte() != 0);
		m_bMute = (in.readByte() != 0);
		m_bHold = (in.readByte() != 0);
		m_bDND = (in.readByte() != 0);
		m_bSupportVideo = (in.readByte() != 0);
		m_bAudioConfMute  = (in.readByte() != 0);
		m_bFarMute        = (in.readByte() != 0);
		m_bApolloConf     = (in.readByte() != 0);
		m_iCallState = in.readInt();
		m_iProtocol = in.readInt();
		m_bShutdownByLocal = (in.readByte() != 0);
	}

	@Override
	public int describeContents() {
		// Returns 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(m_iCallID);
		dest.writeString(m_strRemoteUserName);
		dest.writeString(m_strRemoteDisplayName);
		dest.writeInt(m_iAccountID);

		// Each boolean is written as a 1 or 0 byte so that the constructor's nonzero test restores
		// it.
		dest.writeByte((byte)(m_isTalking?1:0));
		dest.writeByte((byte)(m_isVideoTalking?1:0));
		dest.writeByte((byte)(m_isAudioTalking?1:0));
		dest.writeByte((byte)(m_isCallEncrypt?1:0));
		dest.writeByte((byte)(m_bMute?1:0));
		dest.writeByte((byte)(m_bHold?1:0));
		dest.writeByte((byte)(m_bDND?1:0));
		dest.writeByte((byte)(m_bSupportVideo?1:0));
		dest.writeByte((byte)(m_bAudioConfMute?1:0));
		dest.writeByte((byte)(m_bFarMute?1:0));
		dest.writeByte((byte)(m_bApolloConf?1:0));
		dest.writeInt(m_iCallState);
		dest.writeInt(m_iProtocol);
		dest.writeByte((byte)(m_bShutdownByLocal?1:0));
	}

	/**
	 * Parcelable requires this static CREATOR field to rebuild objects. newArray lets typed arrays
	 * of TalkData be unparceled.
	 */
	public static final Parcelable.Creator<TalkData> CREATOR = new Parcelable.Creator<TalkData>() {

		public TalkData createFromParcel(Parcel in) {
			return new TalkData(in);
		}

		public TalkData[] newArray(int size) {
			return new TalkData[size];
		}
	};
}
