// Stand-in for the native engine (nortaDex), which cannot be had: the engine keeps the one
// listener of each kind that TalkListenerManager hands it.
package standin;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import nortaDex.TalkListenerManager;
import nortaDex.TalkLogicEvent;

/**
 * Every setter files its listener with Engine under the listener's event interface as the key.
 * Only the native-init setter does more: it then passes the same listener to
 * Engine.startWhenLoaded.
 */
@Implements(TalkListenerManager.class)
public class ShadowTalkListenerManager {

    @Implementation
    protected static void setNativeInitEventListener(TalkLogicEvent.NativeInitEvent lsnr) {
        Engine.setListener(TalkLogicEvent.NativeInitEvent.class, lsnr);
        Engine.startWhenLoaded(lsnr);
    }

    @Implementation
    protected static void setCallEstablish(TalkLogicEvent.CallEstablishEvent lsnr) {
        Engine.setListener(TalkLogicEvent.CallEstablishEvent.class, lsnr);
    }

    @Implementation
    protected static void setCallFinish(TalkLogicEvent.CallFinishEvent lsnr) {
        Engine.setListener(TalkLogicEvent.CallFinishEvent.class, lsnr);
    }

    @Implementation
    protected static void setCallOutEventListener(TalkLogicEvent.CallOutEvent lsnr) {
        Engine.setListener(TalkLogicEvent.CallOutEvent.class, lsnr);
    }

    @Implementation
    protected static void setIncomingCallListener(TalkLogicEvent.CallInEvent lsnr) {
        Engine.setListener(TalkLogicEvent.CallInEvent.class, lsnr);
    }

    @Implementation
    protected static void setScreenShareEventListener(TalkLogicEvent.ScreenShareEvent lsnr) {
        Engine.setListener(TalkLogicEvent.ScreenShareEvent.class, lsnr);
    }

    @Implementation
    protected static void setVideoSizeEventListener(TalkLogicEvent.VideoSizeEvent lsnr) {
        Engine.setListener(TalkLogicEvent.VideoSizeEvent.class, lsnr);
    }

    @Implementation
    protected static void setCameraStateListener(TalkLogicEvent.CameraStateEvent lsnr) {
        Engine.setListener(TalkLogicEvent.CameraStateEvent.class, lsnr);
    }

    @Implementation
    protected static void setRemoteHoldChangeListener(TalkLogicEvent.RemoteHoldChangedEvent lsnr) {
        Engine.setListener(TalkLogicEvent.RemoteHoldChangedEvent.class, lsnr);
    }

    @Implementation
    protected static void setFarMuteListener(TalkLogicEvent.FarMuteEvent lsnr) {
        Engine.setListener(TalkLogicEvent.FarMuteEvent.class, lsnr);
    }

    @Implementation
    protected static void setCallDataChangedListener(TalkLogicEvent.CallDataChangedEvent lsnr) {
        Engine.setListener(TalkLogicEvent.CallDataChangedEvent.class, lsnr);
    }

    @Implementation
    protected static void setConfCallIDReplacedListener(TalkLogicEvent.ConferenceEvent lsnr) {
        Engine.setListener(TalkLogicEvent.ConferenceEvent.class, lsnr);
    }

    @Implementation
    protected static void setAudioListener(TalkLogicEvent.AudioEvent lsnr) {
        Engine.setListener(TalkLogicEvent.AudioEvent.class, lsnr);
    }

    @Implementation
    protected static void setStreamPackLostEventListener(TalkLogicEvent.StreamPackLostEvent lsnr) {
        Engine.setListener(TalkLogicEvent.StreamPackLostEvent.class, lsnr);
    }

    @Implementation
    protected static void setPhoneBookEventListener(TalkLogicEvent.PhoneBookEvent lsnr) {
        Engine.setListener(TalkLogicEvent.PhoneBookEvent.class, lsnr);
    }

    @Implementation
    protected static void setCloudPhoneBookEventListener(TalkLogicEvent.CloudPhoneBookEvent lsnr) {
        Engine.setListener(TalkLogicEvent.CloudPhoneBookEvent.class, lsnr);
    }

    @Implementation
    protected static void setAccountEventListener(TalkLogicEvent.AccountEvent lsnr) {
        Engine.setListener(TalkLogicEvent.AccountEvent.class, lsnr);
    }

    @Implementation
    protected static void setNetworkChangeListener(TalkLogicEvent.NetworkChangedEvent lsnr) {
        Engine.setListener(TalkLogicEvent.NetworkChangedEvent.class, lsnr);
    }

    @Implementation
    protected static void setYMSMeetingChangeListener(TalkLogicEvent.YMSMeetingChangedEvent lsnr) {
        Engine.setListener(TalkLogicEvent.YMSMeetingChangedEvent.class, lsnr);
    }

    @Implementation
    protected static void setRpcNotifyListener(TalkLogicEvent.RpcNotifyEvent lsnr) {
        Engine.setListener(TalkLogicEvent.RpcNotifyEvent.class, lsnr);
    }
}
