/*
 * Holds only nested callback interfaces, twenty in all. Nothing in this class calls them; each one
 * is passed to its matching TalkListenerManager setter. Most callbacks carry just a call id, a few
 * codes or a TalkData, so a listener that needs more detail asks the engine afterwards. For
 * example, after OnConfUserUpdate it can call YMSConferenceAPI.getConfCallProperty with that call
 * id.
 */
package nortaDex;

/**
 * The callbacks of the native engine. Each kind has one listener, set through
 * TalkListenerManager; the engine calls it on its own thread.
 */
public class TalkLogicEvent {

    public interface NativeInitEvent {
        void OnInitFinish();

        void OnNativeError(int errorCode);
    }

    public interface CallEstablishEvent {
        void OnCallEstablish(TalkData data);
    }

    public interface CallFinishEvent {
        void OnCallFailed(int callId, int errorCode, int extraCode, int protocal);

        /**
         * Takes the same four codes as OnCallFailed, so one handler can serve both callbacks.
         */
        void OnCallFinish(int callId, int errorCode, int extraCode, int protocal);
    }

    public interface CallOutEvent {
        void OnConnecting(TalkData data);

        void OnRingBack(TalkData data);
    }

    public interface CallInEvent {
        void OnIncomingCall(TalkData data);

        void OnAutoAnswerCall(TalkData data);

        /**
         * Carries only a count, not a TalkData, so the listener cannot tell from it which call was
         * missed.
         */
        void OnMissCall(int count);
    }

    public interface ScreenShareEvent {
        void OnScreenShareReceived(int screenShareId);

        void OnScreenShareStop(int screenShareId);

        /**
         * Unlike the two callbacks above, this one takes a call id, not a screen-share id.
         */
        void OnScreenShareReset(int callId);
    }

    public interface VideoSizeEvent {
        void OnVideoSizeChanged(int callId, int videoType, double ratio);
    }

    public interface CameraStateEvent {
        void OnCameraStateChanged(int state);
    }

    public interface RemoteHoldChangedEvent {
        void OnRemoteHoldChanged(TalkData data);
    }

    public interface FarMuteEvent {
        void OnFarMuteChanged(TalkData data);
    }

    public interface CallDataChangedEvent {
        void OnCallDataChanged(int callId);
    }

    public interface ConferenceEvent {
        /**
         * The new id comes first and the old id second; a listener that keys state by call id must
         * move that state from oldId to newId.
         */
        void OnConfCallIDReplaced(int newId, int oldId);

        void OnConfDescriptUpdate(int callid);

        void OnConfUserUpdate(int callID, int confUserUpdateResult);

        void OnConfUserConnected(boolean confUserConnected);

        void OnConfInviteUserFailed(int confInviteFailedCode, String confInviteMember);

        void OnConfAudioMuteFailed(int callID, boolean confAudioMuteFailed, int errorCode, String userId);

        void OnConfCancelJoin(int callID, int cancelJoinCallId);

        void OnConfDeleteFailed(int callId, int failedCode, String strConfReason);
    }

    public interface AudioEvent {
        void OnAudioEchocancFailed(int micMode);
    }

    public interface StreamPackLostEvent {
        void OnStreamPackLost();
    }

    public interface PhoneBookEvent {
        void OnPhoneBookChanged();
    }

    public interface CloudPhoneBookEvent {
        void OnCloudPhoneBookChanged(boolean hasChange);

        void OnCloudPhoneBookEnableChanged(boolean bEnable);
    }

    /**
     * Account 0 is SIP (and H.323), account 1 the cloud/YMS account. States: -1 unknown,
     * 0 disabled, 1 registering, 2 registered, 3 failed, 4 unregistering, 5 unregistered,
     * 6 registering at startup. info is the protocol.
     */
    public interface AccountEvent {
        /**
         * Both method names here are spelled "Chaned"; an implementing class must use that exact
         * spelling, or its method does not implement the interface.
         */
        void OnAccountStateChaned(int account, int stateCode, int info);

        void OnAccountNatInfoChaned(int account, int info);
    }

    public interface NetworkChangedEvent {
        void OnNetworkChanged(String arg0);
    }

    public interface YMSMeetingChangedEvent {
        void OnYMSMeetingChanged(String msgID, String meetID, String scheduleID);
    }

    public interface RpcNotifyEvent {
        /**
         * strName names the notification, and strJson carries its payload as a JSON string.
         */
        void OnNotify(String strName, String strJson);
    }
}
