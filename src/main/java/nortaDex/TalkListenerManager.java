/*
 * Hands each callback interface declared in TalkLogicEvent to the engine through a static native
 * setter. There are twenty setters, one for each interface, and each takes that interface's type,
 * so a listener for one kind cannot be passed to another kind's setter. Register a listener before
 * the engine raises that kind of event, or that event has no Java object to reach.
 */
package nortaDex;

/**
 * Hands the listeners to the native engine, which keeps one listener of each kind.
 */
@SuppressWarnings("JniMissingFunction")
public class TalkListenerManager {
    public native static void setNativeInitEventListener(TalkLogicEvent.NativeInitEvent lsnr);

    public native static void setCallEstablish(TalkLogicEvent.CallEstablishEvent lsnr);

    public native static void setCallFinish(TalkLogicEvent.CallFinishEvent lsnr);

    public native static void setCallOutEventListener(TalkLogicEvent.CallOutEvent lsnr);

    /**
     * CallInEvent also carries auto-answered calls and the missed-call count, so this one listener
     * receives all three.
     */
    public native static void setIncomingCallListener(TalkLogicEvent.CallInEvent lsnr);

    public native static void setScreenShareEventListener(TalkLogicEvent.ScreenShareEvent lsnr);

    public native static void setVideoSizeEventListener(TalkLogicEvent.VideoSizeEvent lsnr);

    public native static void setCameraStateListener(TalkLogicEvent.CameraStateEvent lsnr);

    public native static void setRemoteHoldChangeListener(TalkLogicEvent.RemoteHoldChangedEvent lsnr);

    public native static void setFarMuteListener(TalkLogicEvent.FarMuteEvent lsnr);

    public native static void setCallDataChangedListener(TalkLogicEvent.CallDataChangedEvent lsnr);

    /**
     * Despite the name, this takes the whole ConferenceEvent, so the same listener also gets
     * description and user updates, invite, mute and delete failures, and cancelled joins.
     */
    public native static void setConfCallIDReplacedListener(TalkLogicEvent.ConferenceEvent lsnr);

    public native static void setAudioListener(TalkLogicEvent.AudioEvent lsnr);

    public native static void setStreamPackLostEventListener(TalkLogicEvent.StreamPackLostEvent lsnr);

    public native static void setPhoneBookEventListener(TalkLogicEvent.PhoneBookEvent lsnr);

    public native static void setCloudPhoneBookEventListener(TalkLogicEvent.CloudPhoneBookEvent lsnr);

    public native static void setAccountEventListener(TalkLogicEvent.AccountEvent lsnr);

    public native static void setNetworkChangeListener(TalkLogicEvent.NetworkChangedEvent lsnr);

    public native static void setYMSMeetingChangeListener(TalkLogicEvent.YMSMeetingChangedEvent lsnr);

    public native static void setRpcNotifyListener(TalkLogicEvent.RpcNotifyEvent lsnr);
}
