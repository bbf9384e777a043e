// Stand-in for the native engine (nortaDex), which cannot be had: its calls. The far end is played
// by the run through the public static control calls below; nothing is sent anywhere.
package standin;

import android.text.TextUtils;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import nortaDex.LogicInterface;
import nortaDex.TalkData;
import nortaDex.TalkLogicEvent;
import nortaDex.TalkStatistics;

/**
 * Each call keeps its state in a TalkData (m_iCallState follows TalkData.CS_*); the listeners get
 * a copy taken when the event happened, on the main looper. An outgoing call gets its id before
 * any event, then connecting and ring-back; the far end answers, fails it with an error code or
 * hangs up. Calls go out on account 1 when placed through the cloud, else on account 0, over
 * H.323 when only the H.323 account is registered, else over SIP. An ended call stays readable
 * (getCallData) until the reset; it is written to the call log (CallLogs, which tells of a missed
 * one).
 */
public final class Calls {
    /** The stand-in's one audio codec and its rate in kbit/s; video takes the rest of the bandwidth. */
    private static final String AUDIO_CODEC = "OPUS-FB(48KHZ)";
    private static final int AUDIO_RATE = 64;
    private static final int AUDIO_SAMPLE_RATE = 48000;
    /** 20 ms audio frames, one packet each; one video packet a frame. */
    private static final int AUDIO_PACKETS = 50;
    private static final String VIDEO_CODEC = "H264HP";
    private static final int FRAME_RATE = 30;
    /** Call bandwidth in kbit/s while the configuration sets none (video quality 1). */
    private static final int DEFAULT_BANDWIDTH = 1280;
    /** The screen the far end shares, and its frame rate; it comes in the downlink's video rate. */
    private static final int SHARE_WIDTH = 1920;
    private static final int SHARE_HEIGHT = 1080;
    private static final int SHARE_FRAME_RATE = 15;

    private static final int TYPE_OUTGOING = 1;
    private static final int TYPE_INCOMING = 2;
    private static final int TYPE_MISSCALL = 4;
    private static final int TYPE_CONFERENCE = 8;

    private static final class Call {
        final TalkData data = new TalkData();
        /** The call-log type it is written as (outgoing or conference; incoming ones at the end). */
        int logType;
        boolean videoOffered;
        boolean videoMuted;
        long bornMillis;
        long establishedMillis;
        String server = "";
        String subject = "";
        String uri = "";
        /** Packet loss (percent) and jitter (ms) on the path, as the run plays them. */
        int loss;
        int jitter;
        final StringBuilder digits = new StringBuilder();
        /** The far end shares its screen on the call. */
        boolean sharing;
    }

    private static final Map<Integer, Call> calls = new HashMap<>();
    private static int lastId;
    private static int volume;
    private static int audioMode;
    private static boolean noiseBlock;
    private static final StringBuilder tones = new StringBuilder();
    /** The view each stream kind is shown in (setLayout). */
    private static final Map<Integer, Object> views = new HashMap<>();

    private Calls() {
    }

    static synchronized void reset() {
        calls.clear();
        lastId = 0;
        volume = 0;
        audioMode = 0;
        noiseBlock = false;
        tones.setLength(0);
        views.clear();
    }

    // ---- the far end (control calls of the run)

    /** A call rings in from number (name is its display name); returns its id. */
    public static synchronized int ringIn(String number, String name, boolean video) {
        Call call = newCall(0, autoProtocol(), number, video);
        call.data.m_strRemoteDisplayName = name;
        call.data.m_bSupportVideo = video;
        call.data.m_iCallState = TalkData.CS_RINGING;
        final TalkData data = copy(call.data);
        fire(TalkLogicEvent.CallInEvent.class, lsnr -> lsnr.OnIncomingCall(data));
        return call.data.m_iCallID;
    }

    /** The far end answers an outgoing call; false when it is not ringing there. */
    public static synchronized boolean answer(int callId) {
        Call call = calls.get(callId);
        if (call == null || call.data.m_iCallState != TalkData.CS_CONNECTING
                && call.data.m_iCallState != TalkData.CS_RINGBACK) {
            return false;
        }
        establish(call, call.videoOffered);
        return true;
    }

    /** The far end declines the call, or it fails, with the error code; false when it has ended. */
    public static synchronized boolean fail(int callId, int errorCode) {
        Call call = live(callId);
        if (call == null) {
            return false;
        }
        end(call, false, errorCode, true, call.data.m_iCallState == TalkData.CS_RINGING);
        return true;
    }

    /** The far end hangs up; an incoming call that was never answered is missed. */
    public static synchronized boolean hangUp(int callId) {
        Call call = live(callId);
        if (call == null) {
            return false;
        }
        end(call, false, 0, false, call.data.m_iCallState == TalkData.CS_RINGING);
        return true;
    }

    /** The packet loss (percent) and jitter (ms) the call's path shows from now on. */
    public static synchronized void setNetwork(int callId, int loss, int jitter) {
        Call call = calls.get(callId);
        if (call != null) {
            call.loss = loss;
            call.jitter = jitter;
        }
    }

    /**
     * The far end starts or stops sharing its screen on a talking call (OnScreenShareReceived and
     * the shared screen's size, or OnScreenShareStop); false when it is not talking or already does.
     */
    public static synchronized boolean shareScreen(final int callId, boolean share) {
        Call call = live(callId);
        if (call == null || call.data.m_iCallState != TalkData.CS_TALKING || call.sharing == share) {
            return false;
        }
        call.sharing = share;
        if (share) {
            fire(TalkLogicEvent.ScreenShareEvent.class, lsnr -> lsnr.OnScreenShareReceived(callId));
            fire(TalkLogicEvent.VideoSizeEvent.class,
                    lsnr -> lsnr.OnVideoSizeChanged(callId, LogicInterface.VT_SHARE_RECV, (double) SHARE_WIDTH / SHARE_HEIGHT));
        } else {
            fire(TalkLogicEvent.ScreenShareEvent.class, lsnr -> lsnr.OnScreenShareStop(callId));
        }
        return true;
    }

    /** The view the engine was last given to show a stream kind in: 1 local camera, 2 far end, 4 shared screen. */
    public static synchronized Object view(int kind) {
        return views.get(kind);
    }

    /** The DTMF digits the far end has received on the call. */
    public static synchronized String digits(int callId) {
        Call call = calls.get(callId);
        return call == null ? "" : call.digits.toString();
    }

    /** The DTMF tones played on this device. */
    public static synchronized String tones() {
        return tones.toString();
    }

    public static synchronized int volume() {
        return volume;
    }

    public static synchronized int audioMode() {
        return audioMode;
    }

    public static synchronized boolean noiseBlock() {
        return noiseBlock;
    }

    // ---- placing calls

    /** callType: 0 auto, 1 cloud, 2 SIP/H.323; -1 without a number. */
    static int makeCall(int callType, boolean video, String uri) {
        return callType == 1 ? dial(Engine.CLOUD_ACCOUNT, LogicInterface.PROTOCOL_SIP, video, uri, null)
                : dial(0, autoProtocol(), video, uri, null);
    }

    static int sipRedial(boolean video, int accountId, String number) {
        return dial(accountId, LogicInterface.PROTOCOL_SIP, video, number, null);
    }

    static int h323Redial(boolean video, String number, String server) {
        return dial(0, LogicInterface.PROTOCOL_H323, video, number, server);
    }

    private static synchronized int dial(int account, int protocol, boolean video, String number, String server) {
        if (TextUtils.isEmpty(number)) {
            return -1;
        }
        Call call = newCall(account, protocol, number, video);
        call.logType = TYPE_OUTGOING;
        if (!TextUtils.isEmpty(server)) {
            call.server = server;
        }
        ringOut(call);
        return call.data.m_iCallID;
    }

    private static void ringOut(Call call) {
        call.data.m_iCallState = TalkData.CS_CONNECTING;
        final TalkData connecting = copy(call.data);
        fire(TalkLogicEvent.CallOutEvent.class, lsnr -> lsnr.OnConnecting(connecting));
        call.data.m_iCallState = TalkData.CS_RINGBACK;
        final TalkData ringBack = copy(call.data);
        fire(TalkLogicEvent.CallOutEvent.class, lsnr -> lsnr.OnRingBack(ringBack));
    }

    private static Call newCall(int account, int protocol, String number, boolean video) {
        Call call = new Call();
        call.data.m_iCallID = ++lastId;
        call.data.m_iAccountID = account;
        call.data.m_iProtocol = protocol;
        call.data.m_strRemoteUserName = number;
        call.data.m_strRemoteDisplayName = "";
        call.videoOffered = video;
        call.data.m_isVideoTalking = video;
        call.data.m_isAudioTalking = !video;
        call.bornMillis = System.currentTimeMillis();
        call.server = protocol == LogicInterface.PROTOCOL_H323
                ? Engine.getConfig("GkServer", "GkServer1", "accounth323.cfg")
                : Engine.getConfig("Account" + account, "Server", "account.cfg");
        calls.put(call.data.m_iCallID, call);
        return call;
    }

    /** H.323 when only the H.323 account is registered, else SIP. */
    private static int autoProtocol() {
        boolean sip = "2".equals(Engine.getConfig("Account0", "State", "account.cfg"));
        boolean h323 = "2".equals(Engine.getConfig("AccountH323", "State", "default.cfg"));
        return h323 && !sip ? LogicInterface.PROTOCOL_H323 : LogicInterface.PROTOCOL_SIP;
    }

    // ---- this side's natives

    /** Answers a ringing call, with video when the caller offered it. */
    static synchronized boolean answerCall(int callId, boolean video) {
        Call call = calls.get(callId);
        if (call == null || call.data.m_iCallState != TalkData.CS_RINGING) {
            return false;
        }
        establish(call, video && call.videoOffered);
        return true;
    }

    static synchronized boolean refuseCall(int callId) {
        Call call = calls.get(callId);
        if (call == null || call.data.m_iCallState != TalkData.CS_RINGING) {
            return false;
        }
        end(call, true, 0, false, false);
        return true;
    }

    static synchronized void hangup(int callId) {
        Call call = live(callId);
        if (call != null) {
            end(call, true, 0, false, false);
        }
    }

    static synchronized void setMute(int callId, boolean mute) {
        Call call = live(callId);
        if (call != null) {
            call.data.m_bMute = mute;
        }
    }

    /** Video mute of the call's camera; call 0 mutes the camera alone. */
    static synchronized void setVideoMute(int callId, boolean mute) {
        Call call = live(callId);
        if (call != null) {
            call.videoMuted = mute;
        }
        Engine.setCameraMuted(mute);
    }

    static synchronized void sendDTMF(int callId, int dtmf) {
        Call call = live(callId);
        if (call != null && call.data.m_iCallState == TalkData.CS_TALKING) {
            call.digits.append((char) dtmf);
        }
    }

    static synchronized void playDTMF(int dtmf) {
        tones.append((char) dtmf);
    }

    static synchronized void setVolumn(int value) {
        volume = value;
    }

    static synchronized void setAudioMode(int mode) {
        audioMode = mode;
    }

    static synchronized void setNoiseBlock(boolean enable) {
        noiseBlock = enable;
    }

    static synchronized void setLayout(int kind, Object view) {
        views.put(kind, view);
    }

    static synchronized TalkData getCallData(int callId) {
        Call call = calls.get(callId);
        return call == null ? null : copy(call.data);
    }

    // ---- events

    private static Call live(int callId) {
        Call call = calls.get(callId);
        return call == null || call.data.m_iCallState == TalkData.CS_FINISHED ? null : call;
    }

    private static void establish(Call call, boolean video) {
        call.data.m_iCallState = TalkData.CS_TALKING;
        call.data.m_isTalking = true;
        call.data.m_isVideoTalking = video;
        call.data.m_isAudioTalking = !video;
        call.establishedMillis = System.currentTimeMillis();
        final TalkData data = copy(call.data);
        fire(TalkLogicEvent.CallEstablishEvent.class, lsnr -> lsnr.OnCallEstablish(data));
    }

    /**
     * Ends the call: failed reports OnCallFailed, else OnCallFinish; an incoming call is logged as
     * missed or as incoming.
     */
    private static void end(Call call, boolean local, final int errorCode, boolean failed, boolean missed) {
        final int id = call.data.m_iCallID;
        final int protocol = call.data.m_iProtocol;
        boolean wasTalking = call.data.m_iCallState == TalkData.CS_TALKING;
        call.data.m_iCallState = TalkData.CS_FINISHED;
        call.data.m_isTalking = false;
        call.data.m_bShutdownByLocal = local;
        if (call.logType == 0) {
            call.logType = missed ? TYPE_MISSCALL : TYPE_INCOMING;
        }
        CallLogs.add(callLog(call, wasTalking));
        if (failed) {
            fire(TalkLogicEvent.CallFinishEvent.class, lsnr -> lsnr.OnCallFailed(id, errorCode, 0, protocol));
        } else {
            fire(TalkLogicEvent.CallFinishEvent.class, lsnr -> lsnr.OnCallFinish(id, errorCode, 0, protocol));
        }
        if (call.videoMuted) {
            call.videoMuted = false;
            Engine.setCameraMuted(false);
        }
    }

    private static nortaDex.dataCallLog callLog(Call call, boolean wasTalking) {
        nortaDex.dataCallLog log = new nortaDex.dataCallLog();
        log.m_iType = call.logType;
        log.m_tickBorn = call.bornMillis / 1000;
        log.m_nDuration = wasTalking ? (int) ((System.currentTimeMillis() - call.establishedMillis) / 1000) : 0;
        log.m_iStreamType = call.videoOffered ? 2 : 1;
        log.m_uProtocol = call.data.m_iProtocol;
        log.m_nAccountId = call.data.m_iAccountID;
        log.m_bCloudCallLog = call.data.m_iAccountID == Engine.CLOUD_ACCOUNT;
        log.m_strNumber = call.data.m_strRemoteUserName;
        log.m_strName = call.data.m_strRemoteDisplayName;
        log.m_strServer = call.server;
        log.m_strUri = call.uri;
        log.m_strSubject = call.subject;
        log.m_strConferenceNumber = call.logType == TYPE_CONFERENCE ? call.data.m_strRemoteUserName : "";
        return log;
    }

    private static <T> void fire(final Class<T> kind, final Consumer<T> event) {
        Engine.post(() -> {
            T lsnr = Engine.listener(kind);
            if (lsnr != null) {
                event.accept(lsnr);
            }
        });
    }

    private static TalkData copy(TalkData from) {
        TalkData to = new TalkData();
        try {
            for (Field field : TalkData.class.getFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.set(to, field.get(from));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return to;
    }

    // ---- statistics

    /**
     * Null unless the call is talking. Audio flows both ways (this side's unless muted), video both
     * ways on a video call (while this side's camera is muted, the still picture that stands for it)
     * in the configured bandwidth less the audio, and the far end's shared screen while it shares;
     * what arrives is what was sent less the path's loss, which also counts the packets lost since
     * the call was answered.
     */
    static synchronized TalkStatistics getCallStatistics(int callId) {
        Call call = calls.get(callId);
        if (call == null || call.data.m_iCallState != TalkData.CS_TALKING) {
            return null;
        }
        TalkData d = call.data;
        boolean h323 = d.m_iProtocol == LogicInterface.PROTOCOL_H323;
        int seconds = (int) ((System.currentTimeMillis() - call.establishedMillis) / 1000);
        int kept = 100 - call.loss;
        boolean audioOut = !d.m_bMute;
        boolean videoIn = d.m_isVideoTalking;
        int up = bandwidth("UplinkBandwidth") - AUDIO_RATE;
        int down = bandwidth("DownlinkBandwidth") - AUDIO_RATE;

        TalkStatistics s = new TalkStatistics();
        s.m_strName = d.m_strRemoteDisplayName;
        s.m_strNumber = d.m_strRemoteUserName;
        s.m_strProtocol = h323 ? "H.323" : "SIP";
        s.m_strUserAgent = Engine.getConfig(h323 ? "H323" : "Sip", "UserAgentPrefix", "default.cfg");

        s.m_strAudioCodecRecv = AUDIO_CODEC;
        s.m_strAudioCodecSend = audioOut ? AUDIO_CODEC : "";
        s.m_iAudioSampleRateRecv = AUDIO_SAMPLE_RATE;
        s.m_iAudioSampleRateSend = audioOut ? AUDIO_SAMPLE_RATE : 0;
        s.m_iAudioBandwidthRecv = AUDIO_RATE * kept / 100;
        s.m_iAudioBandwidthSend = audioOut ? AUDIO_RATE : 0;
        s.m_iAudioLostPercentRecv = call.loss;
        s.m_iAudioLostPercentSend = audioOut ? call.loss : 0;
        s.m_iAudioTotalLostRecv = seconds * AUDIO_PACKETS * call.loss / 100;
        s.m_iAudioTotalLostSend = audioOut ? s.m_iAudioTotalLostRecv : 0;
        s.m_iAudioJitterRecv = call.jitter;
        s.m_iAudioJitterSend = audioOut ? call.jitter : 0;

        if (videoIn) {
            s.m_strVideoCodecRecv = VIDEO_CODEC;
            s.m_strVideoResolutionRecv = resolution(down);
            s.m_iVideoBandwidthRecv = down * kept / 100;
            s.m_iVideoFrameRateRecv = FRAME_RATE * kept / 100;
            s.m_iVideoLostPercentRecv = call.loss;
            s.m_iVideoTotalLostRecv = seconds * FRAME_RATE * call.loss / 100;
            s.m_iVideoJitterRecv = call.jitter;
        }
        if (videoIn) {
            s.m_strVideoCodecSend = VIDEO_CODEC;
            s.m_strVideoResolutionSend = resolution(up);
            s.m_iVideoBandwidthSend = up;
            s.m_iVideoFrameRateSend = FRAME_RATE;
            s.m_iVideoLostPercentSend = call.loss;
            s.m_iVideoTotalLostSend = seconds * FRAME_RATE * call.loss / 100;
            s.m_iVideoJitterSend = call.jitter;
        }
        if (call.sharing) {
            s.m_strShareCodecRecv = VIDEO_CODEC;
            s.m_strShareResolutionRecv = SHARE_WIDTH + "x" + SHARE_HEIGHT;
            s.m_iShareBandWidthRecv = down * kept / 100;
            s.m_iShareFrameRateRecv = SHARE_FRAME_RATE * kept / 100;
            s.m_iShareLostPercentRecv = call.loss;
            s.m_iShareTotalLostRecv = seconds * SHARE_FRAME_RATE * call.loss / 100;
            s.m_iShareJitterRecv = call.jitter;
        }
        s.m_iTotalBandwidthRecv = s.m_iAudioBandwidthRecv + s.m_iVideoBandwidthRecv + s.m_iShareBandWidthRecv;
        s.m_iTotalBandwidthSend = s.m_iAudioBandwidthSend + s.m_iVideoBandwidthSend;
        return s;
    }

    private static int bandwidth(String key) {
        String value = Engine.getConfig("AdvanceCall", key, "user.cfg");
        int kbps = TextUtils.isEmpty(value) ? 0 : Integer.parseInt(value);
        return kbps > 0 ? kbps : DEFAULT_BANDWIDTH;
    }

    private static String resolution(int kbps) {
        return kbps >= 1900 ? "1920x1080" : kbps >= 1200 ? "1280x720" : "640x360";
    }

    // ---- JSON requests (Rpc)

    /** A call into a conference (Conference) of that number: the subject names it, it is logged as a conference. */
    static synchronized int conferenceCall(String number, String subject, String uri, boolean video) {
        Call call = newCall(0, LogicInterface.PROTOCOL_SIP, number, video);
        call.logType = TYPE_CONFERENCE;
        call.subject = subject;
        call.uri = uri;
        call.data.m_strRemoteDisplayName = subject;
        ringOut(call);
        return call.data.m_iCallID;
    }

    /** Answers a ringing call, with video or not. */
    static Object answerChannelCall(JsonObject param) {
        return answerCall(Rpc.integer(param, "iCallId"), Rpc.bool(param, "bVideo")) ? new JsonObject() : null;
    }

    /** Refuses a call that rings while another is on: it is missed. */
    static Object refuseIncomingCall(JsonObject param) {
        synchronized (Calls.class) {
            Call call = calls.get(Rpc.integer(param, "iCallId"));
            if (call == null || call.data.m_iCallState != TalkData.CS_RINGING) {
                return null;
            }
            end(call, true, 0, false, true);
            return new JsonObject();
        }
    }

    /** The conference server takes the call over under a new id (Conference, an upgrade): it is a conference now. */
    static synchronized int replaceId(int callId) {
        Call call = calls.remove(callId);
        call.data.m_iCallID = ++lastId;
        call.logType = TYPE_CONFERENCE;
        calls.put(call.data.m_iCallID, call);
        return call.data.m_iCallID;
    }
}
