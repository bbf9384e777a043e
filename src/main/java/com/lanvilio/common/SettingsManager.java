/*
 * Wraps the native settings store and logic layer behind one lazily created singleton that reads
 * and writes call, network, SIP, H.323, codec and cloud settings, converting between native values
 * and the data objects used by callers. Many readers and writers first check
 * NativeInit.isInited(); when it is false, object getters return null and setters return false
 * without writing anything. Building the instance registers it with TalkListenerManager, so
 * account-state and network-change events from native code arrive here and are passed on to
 * registered AccountStateListeners, CloudManager and NetworkNotifier. A few flags are kept in
 * Android SharedPreferences instead of the native store.
 */
package com.lanvilio.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lanvilio.common.data.CallSetting;
import com.lanvilio.common.data.CloudProfile;
import com.lanvilio.common.data.CodecSetting;
import com.lanvilio.common.data.H323Profile;
import com.lanvilio.common.data.SipProfile;
import com.lanvilio.common.notifier.NetworkNotifier;
import com.lanvilio.utils.NetworkUtils;
import com.lanvilio.utils.PerformanceTrack;
import com.lanvilio.vcm.logic.response.GetSipLineStateResponse;
import com.lanvilio.vcm.logic.util.LogicManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nortaDex.CloudAccountProfile;
import nortaDex.LogicInterface;
import nortaDex.TalkListenerManager;
import nortaDex.TalkLogicEvent;
import nortaDex.YlLog;

public class SettingsManager implements TalkLogicEvent.AccountEvent, TalkLogicEvent.NetworkChangedEvent {
    public static final int NatStatusOff = 0;
    public static final int NatStunReady = 1;
    public static final int NatTurnReady = 2;
    /**
     * Preference key for the mobile-traffic prompt flag, kept in the default SharedPreferences
     * rather than in the native settings store.
     */
    private static final String KEY_PROMPT_MOBILE_TRAFFIC = "KEY_PROMPT_MOBILE_TRAFFIC";
    private static final String TAG = SettingsManager.class.getSimpleName();
    /**
     * Created on the first getInstance() call; the synchronized accessor keeps two threads from
     * building two instances, which would register event listeners twice.
     */
    private static SettingsManager sInstance;
    /**
     * Copy-on-write list so native callbacks can iterate it while other threads register or
     * unregister listeners, without a ConcurrentModificationException.
     */
    private List<AccountStateListener> mLsnrs;

    /**
     * Private so construction goes through getInstance(). Registering this object as account and
     * network listener here means native account and network events only reach this class once the
     * singleton exists.
     */
    private SettingsManager() {
        mLsnrs = new CopyOnWriteArrayList<>();
        TalkListenerManager.setAccountEventListener(this);
        TalkListenerManager.setNetworkChangeListener(this);
    }

    public synchronized static SettingsManager getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsManager();
        }
        return sInstance;
    }

    /**
     * Defaults to true, so the prompt counts as wanted until setPromptMobileTraffic(false) has
     * been stored.
     */
    public boolean shouldPromptMobileTraffic() {
        return PreferenceManager.getDefaultSharedPreferences(AppWrapper.getApp())
                .getBoolean(KEY_PROMPT_MOBILE_TRAFFIC, true);
    }

    public void setPromptMobileTraffic(boolean prompt) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppWrapper.getApp());
        // commit() blocks until the value is written to disk instead of queuing the write.
        preferences.edit().putBoolean(KEY_PROMPT_MOBILE_TRAFFIC, prompt).commit();
    }

    public String getLocalIp() {
        String ip = "";
        // Returns the empty string when native code is not ready, so callers get a non-null value
        // either way.
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "getLocalIp:native init is not finished!");
            return ip;
        }
        PerformanceTrack.startTrack("getLocalIp");
        ip = LogicInterface.getLocalIP();
        PerformanceTrack.endTrackWithWarning("getLocalIp");
        return ip;
    }

    public void setUserAgentVersion(String versionName) {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "setUserAgentVersion:native init is not finished!");
            return;
        }
        PerformanceTrack.startTrack("setUserAgentVersion");
        String userAgentName = Settings.System.Apps.getUserAgentName();
        // SIP and H.323 get the same prefix, the user agent name and the version joined by one
        // space; for example "App" and "2.1" give "App 2.1".
        Settings.Default.Sip.setUserAgentPrefix(userAgentName + " " + versionName);
        Settings.Default.H323.setUserAgentPrefix(userAgentName + " " + versionName);
        PerformanceTrack.endTrackWithWarning("setUserAgentVersion");
    }

    /**
     * Returns null, not a default object, when native init has not finished.
     */
    public CallSetting getCallSetting() {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "getCallSetting:native init is not finished!");
            return null;
        }
        PerformanceTrack.startTrack("getCallSetting");
        // call setting
        CallSetting setting = new CallSetting();
        // Bandwidths are whatever was last stored, which setCallSetting may have replaced with a
        // preset for the chosen video quality.
        setting.downlinkBandwidth = Settings.User.AdvanceCall.getDownlinkBandwidth();
        setting.uplinkBandwidth = Settings.User.AdvanceCall.getUplinkBandwidth();
        setting.downlinkBandwidth3G = Settings.User.AdvanceCall.get3GDownlinkBandwidth();
        setting.uplinkBandwidth3G = Settings.User.AdvanceCall.get3GUplinkBandwidth();
        setting.callType = Settings.User.AdvanceCall.getCallType();
        setting.siteName = Settings.Default.Setting.getSiteName();
        setting.videoQualityMode = Settings.User.AdvanceCall.getVideoQuality();
        PerformanceTrack.endTrackWithWarning("getCallSetting");
        return setting;
    }

    /**
     * Mutates the passed object: for video quality modes 0, 1 and 2 the four bandwidth fields are
     * overwritten before storing, so the caller sees the preset afterwards. Any other mode keeps
     * the caller's bandwidths.
     */
    public boolean setCallSetting(CallSetting cs) {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "setCallSetting:native init is not finished!");
            return false;
        }
        PerformanceTrack.startTrack("setCallSetting");
        // call setting
        switch (cs.videoQualityMode) {
            // Example: videoQualityMode 1 sets downlink, uplink and both 3G values to 1280
            // whatever the caller passed; each preset uses one value for normal and 3G links
            // alike.
            case 0:
                cs.downlinkBandwidth = 768;
                cs.uplinkBandwidth = 768;
                cs.downlinkBandwidth3G = 768;
                cs.uplinkBandwidth3G = 768;
                break;
            case 1:
                cs.downlinkBandwidth = 1280;
                cs.uplinkBandwidth = 1280;
                cs.downlinkBandwidth3G = 1280;
                cs.uplinkBandwidth3G = 1280;
                break;
            case 2:
                cs.downlinkBandwidth = 2000;
                cs.uplinkBandwidth = 2000;
                cs.downlinkBandwidth3G = 2000;
                cs.uplinkBandwidth3G = 2000;
                break;
        }
        Settings.User.AdvanceCall.setDownlinkBandwidth(cs.downlinkBandwidth);
        Settings.User.AdvanceCall.setUplinkBandwidth(cs.uplinkBandwidth);
        Settings.User.AdvanceCall.set3GDownlinkBandwidth(cs.downlinkBandwidth3G);
        Settings.User.AdvanceCall.set3GUplinkBandwidth(cs.uplinkBandwidth3G);
        Settings.User.AdvanceCall.setVideoQuality(cs.videoQualityMode);
        Settings.User.AdvanceCall.setCallType(cs.callType);
        // The site name is kept in the default settings group, not in the per-user advanced call
        // group used for the fields above.
        Settings.Default.Setting.setSiteName(cs.siteName);
        PerformanceTrack.endTrackWithWarning("setCallSetting");
        return true;
    }

    public NetworkSetting getNetworkSetting() {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "getNetworkSetting:native init is not finished!");
            return null;
        }

        PerformanceTrack.startTrack("getNetworkSetting");
        NetworkSetting setting = new NetworkSetting();
        // mode and manualNatAddress are user input, while realAddress comes from
        // StaticNat.getAddress(), the same address OnNetworkChanged reports as the public IP.
        setting.mode = Settings.Network.StaticNat.getMode();
        setting.manualNatAddress = Settings.Network.StaticNat.getManualNatAddress();
        setting.realAddress = Settings.Network.StaticNat.getAddress();
        setting.udpStartPort = Settings.System.Network.getUdpStartPort();
        setting.udpEndPort = Settings.System.Network.getUdpEndPort();
        setting.tcpStartPort = Settings.System.Network.getTcpStartPort();
        setting.tcpEndPort = Settings.System.Network.getTcpEndPort();
        setting.isNetPacketEnabled = Settings.Network.NetworkSetting.getPacketCaptureEnabled();
        PerformanceTrack.endTrackWithWarning("getNetworkSetting");
        return setting;
    }

    public boolean setNetworkSetting(NetworkSetting ns) {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "setNetworkSetting:native init is not finished!");
            return false;
        }

        PerformanceTrack.startTrack("setNetworkSetting");
        // realAddress is not written back; only the static NAT mode and manual address are stored,
        // plus packet capture and the UDP and TCP port ranges.
        Settings.Network.StaticNat.setMode(ns.mode);
        Settings.Network.StaticNat.setManualNatAddress(ns.manualNatAddress);
        Settings.Network.NetworkSetting.setPacketCaptureEnabled(ns.isNetPacketEnabled);
        Settings.System.Network.setUdpStartPort(ns.udpStartPort);
        Settings.System.Network.setUdpEndPort(ns.udpEndPort);
        Settings.System.Network.setTcpStartPort(ns.tcpStartPort);
        Settings.System.Network.setTcpEndPort(ns.tcpEndPort);
        PerformanceTrack.endTrackWithWarning("setNetworkSetting");
        return true;
    }

    /**
     * account selects the native account slot; the same index is passed to every per-account
     * getter below.
     */
    public SipProfile getSipProfile(int account) {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "getSipProfile:native init is not finished!");
            return null;
        }

        PerformanceTrack.startTrack("getSipProfile");
        SipProfile profile = new SipProfile();
        profile.isEnabled = Settings.Account.isEnabled(account);
        profile.isEnableOutbound = Settings.Account.isEnableOutbound(account);
        profile.outboundPort = Settings.Account.getOutBoundPort(account);
        profile.outboundServer = Settings.Account.getOutBoundServer(account);
        profile.password = Settings.Account.getPassword(account);
        profile.port = Settings.Account.getPort(account);
        profile.registerName = Settings.Account.getAuthName(account);
        profile.server = Settings.Account.getServer(account);
        profile.state = Settings.Account.getState(account);
        profile.transPort = Settings.Account.getTransPort(account);
        profile.userName = Settings.Account.getUserName(account);
        profile.natTraversalType = Settings.Account.getNatTraversalType(account);
        // STUN fields come from global SIP settings, not from the account, so every account's
        // profile shows the same STUN values; setSipProfile does not store them, setSipStun does.
        profile.isStunEnabled = Settings.Sip.NatStun.isEnabled();
        profile.stunServer = Settings.Sip.NatStun.getServer();
        profile.stunPort = Settings.Sip.NatStun.getPort();
        profile.srtpType = Settings.Account.getSrtpType(account);
        profile.dtmfType = Settings.Account.getDtmfType(account);
        profile.dtmfInfoType = Settings.Account.getDtmfInfoType(account);
        profile.isBFCPEnabled = Settings.Account.isBfcpEnabled(account);
        profile.dtmfPayLoad = Settings.Account.getDtmfPayLoad(account);
        profile.isRPortEnabled = Settings.Account.isNatRportEnabled(account);
        PerformanceTrack.endTrackWithWarning("getSipProfile");
        return profile;
    }

    /**
     * Always returns nine entries, for native codec slots 1 to 9 in slot order. Each name comes
     * from convertIndexToName.
     */
    public List<CodecSetting> getAudioCodecSettings(int account) {
        // When native is not ready this returns null instead of the nine-entry list, so callers
        // must check for null.
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "getAudioCodecSettings:native init is not finished!");
            return null;
        }

        PerformanceTrack.startTrack("getAudioCodecSettings");
        List<CodecSetting> codecSettings = new ArrayList<>();
        // The loop index is zero-based while native slots start at 1, hence i + 1 in every call;
        // for example i = 7 reads slot 8, named OPUS-FB(48KHZ).
        for (int i = 0; i < 9; ++i) {
            CodecSetting codecSetting = new CodecSetting();
            codecSetting.enable = Settings.Account.isAudioCodecEnable(account, i + 1);
            codecSetting.priority = Settings.Account.getAudioCodecPriority(account, i + 1);
            codecSetting.payloadType = Settings.Account.getAudioCodecPayloadType(account, i + 1);
            codecSetting.para = Settings.Account.getAudioCodecPara(account, i + 1);
            codecSetting.sampleRate = Settings.Account.getAudioCodecSampleRate(account, i + 1);
            codecSetting.name = convertIndexToName(true, i + 1);
            codecSettings.add(codecSetting);
        }
        PerformanceTrack.endTrackWithWarning("getAudioCodecSettings");
        return codecSettings;
    }

    /**
     * Entries are matched to slots by name, not by list position, so the order and count of the
     * list do not matter; a name outside the table maps to slot 0 and is written there.
     */
    public boolean setAudioCodecSettings(int account, List<CodecSetting> codecSettings) {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "setAudioCodecSettings:native init is not finished!");
            return false;
        }

        PerformanceTrack.startTrack("setAudioCodecSettings");
        int index;
        for (CodecSetting codecSetting : codecSettings) {
            index = convertNameToIndex(true, codecSetting.name);
            Settings.Account.setAudioCodecEnable(account, index, codecSetting.enable);
            Settings.Account.setAudioCodecPriority(account, index, codecSetting.priority);
            // A null para leaves the stored parameter unchanged instead of overwriting it.
            if (null != codecSetting.para) {
                Settings.Account.setAudioCodecPara(account, index, codecSetting.para);
            }

            // Account 0 also drives the H.323 audio codec table, which takes no account argument,
            // so the same enable flag, priority and para are mirrored there.
            if (account == 0) {
                Settings.AccountH323.Audio.setAudioCodecEnable(index, codecSetting.enable);
                Settings.AccountH323.Audio.setAudioCodecPriority(index, codecSetting.priority);
                if (null != codecSetting.para) {
                    Settings.AccountH323.Audio.setAudioCodecPara(index, codecSetting.para);
                }
            }
        }
        PerformanceTrack.endTrackWithWarning("setAudioCodecSettings");
        return true;
    }

    /**
     * Inverse of convertIndexToName for the names it knows; anything unmatched, including null,
     * yields 0. Audio slots run from 1 to 9 and video slots from 2 to 4.
     */
    private int convertNameToIndex(boolean isAudioType, String name) {
        int index = 0;

        if (isAudioType) {
            // ARES is tested first but maps to the last slot, 9; the order of the tests does not
            // change results because every name is distinct.
            if ("ARES".equals(name))
                index = 9;
            else if ("G.722.1C(48kb/s)".equals(name))
                index = 1;
            else if ("G.722.1C(32kb/s)".equals(name))
                index = 2;
            else if ("G.722.1C(24kb/s)".equals(name))
                index = 3;
            else if ("G.722.1(24kb/s)".equals(name))
                index = 4;
            else if ("G722".equals(name))
                index = 5;
            else if ("PCMU".equals(name))
                index = 6;
            else if ("PCMA".equals(name))
                index = 7;
            else if ("OPUS-FB(48KHZ)".equals(name))
                index = 8;
        } else {
            // Video has no name for slot 1; setVideoCodecSettings writes slot 1 together with
            // H264BP instead.
            if ("H264BP".equals(name))
                index = 2;
            else if ("H264HP".equals(name))
                index = 3;
            else if ("H263".equals(name))
                index = 4;
        }
        return index;
    }

    /**
     * Indices outside the table leave name at its initial value, for example video index 1 or
     * audio index 0.
     */
    private String convertIndexToName(boolean isAudioType, int index) {
        String name = "";

        if (isAudioType) {
            switch (index) {
                case 1:
                    name = "G.722.1C(48kb/s)";
                    break;
                case 2:
                    name = "G.722.1C(32kb/s)";
                    break;
                case 3:
                    name = "G.722.1C(24kb/s)";
                    break;
                case 4:
                    name = "G.722.1(24kb/s)";
                    break;
                case 5:
                    name = "G722";
                    break;
                case 6:
                    name = "PCMU";
                    break;
                case 7:
                    name = "PCMA";
                    break;
                case 8:
                    name = "OPUS-FB(48KHZ)";
                    break;
                case 9:
                    name = "ARES";
                    break;
            }
        } else {
            switch (index) {
                case 2:
                    name = "H264BP";
                    break;
                case 3:
                    name = "H264HP";
                    break;
                case 4:
                    name = "H263";
                    break;
            }
        }
        return name;
    }

    public List<CodecSetting> getVideoCodecSettings(int account) {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "getVideoCodecSettings:native init is not finished!");
            return null;
        }

        PerformanceTrack.startTrack("getVideoCodecSettings");
        List<CodecSetting> codecSettings = new ArrayList<>();
        // Starting at i = 1 means slots 2, 3 and 4 are read, named H264BP, H264HP and H263; slot 1
        // is never returned, so the list always has three entries.
        for (int i = 1; i < 4; ++i) {
            CodecSetting codecSetting = new CodecSetting();
            codecSetting.enable = Settings.Account.isVideoCodecEnable(account, i + 1);
            codecSetting.priority = Settings.Account.getVideoCodecPriority(account, i + 1);
            codecSetting.name = convertIndexToName(false, i + 1);
            codecSettings.add(codecSetting);
        }
        PerformanceTrack.endTrackWithWarning("getVideoCodecSettings");
        return codecSettings;
    }

    /**
     * Entries are matched by name like the audio setter; an unknown name maps to slot 0 and is
     * still written there.
     */
    public boolean setVideoCodecSettings(int account, List<CodecSetting> codecSettings) {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "setAudioCodecSettings:native init is not finished!");
            return false;
        }

        PerformanceTrack.startTrack("setAudioCodecSettings");
        int index;
        for (CodecSetting codecSetting : codecSettings) {
            index = convertNameToIndex(false, codecSetting.name);
            // Video slot 1 has no name of its own, so whenever H264BP (slot 2) is written, slot 1
            // gets the same enable flag and a priority one higher; for example H264BP priority 2
            // puts slot 1 at 3.
            if (index == 2) {
                Settings.Account.setVideoCodecEnable(account, 1, codecSetting.enable);
                Settings.Account.setVideoCodecPriority(account, 1, codecSetting.priority + 1);
            }
            Settings.Account.setVideoCodecEnable(account, index, codecSetting.enable);
            Settings.Account.setVideoCodecPriority(account, index, codecSetting.priority);

            // Only account 0 is mirrored into the H.323 video table, and without the extra slot 1
            // write done above.
            if (account == 0) {
                Settings.AccountH323.Video.setVideoCodecEnable(index, codecSetting.enable);
                Settings.AccountH323.Video.setVideoCodecPriority(index, codecSetting.priority);
            }
        }
        PerformanceTrack.endTrackWithWarning("setAudioCodecSettings");
        return true;
    }

    /**
     * The STUN fields of from are ignored here; setSipStun stores them.
     */
    public boolean setSipProfile(int account, SipProfile from) {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "setSipProfile:native init is not finished!");
            return false;
        }

        PerformanceTrack.startTrack("setSipProfile");
        // sip
        Settings.Account.setAuthName(account, from.registerName);
        Settings.Account.setEnabled(account, from.isEnabled);
        // Account 16 also drives the direct IP call feature flag, so enabling or disabling that
        // account toggles the feature too.
        if (16 == account) {
            Settings.Default.Features.setDirectIpCallEnable(from.isEnabled);
        }
        Settings.Account.setEnableOutbound(account, from.isEnableOutbound);
        Settings.Account.setOutBoundPort(account, from.outboundPort);
        Settings.Account.setOutBoundServer(account, from.outboundServer);
        Settings.Account.setPassword(account, from.password);
        Settings.Account.setPort(account, from.port);
        Settings.Account.setServer(account, from.server);
        Settings.Account.setState(account, from.state);
        Settings.Account.setTransPort(account, from.transPort);
        Settings.Account.setUserName(account, from.userName);
        Settings.Account.setNatTraversalType(account, from.natTraversalType);
        Settings.Account.setSrtpType(account, from.srtpType);
        Settings.Account.setDtmfType(account, from.dtmfType);
        Settings.Account.setDtmfInfoType(account, from.dtmfInfoType);
        Settings.Account.setBfcpEnabled(account, from.isBFCPEnabled);
        Settings.Account.setDtmfPayLoad(account, from.dtmfPayLoad);
        Settings.Account.setNatRportEnabled(account, from.isRPortEnabled);
        PerformanceTrack.endTrackWithWarning("setSipProfile");
        return true;
    }

    /**
     * Asks the logic layer directly instead of the settings store and has no native-init check; -1
     * is returned when the request did not succeed.
     */
    public int getSipState(int account) {
        int state = -1;
        GetSipLineStateResponse response = LogicManager.getSipLineState(account);
        if (ModelUtil.isSuccess(response)) {
            state = response.getBody().getIAccountState();
        }
        return state;
    }

    /**
     * Writes only the three global STUN fields of from; all account-specific fields are ignored.
     */
    public boolean setSipStun(SipProfile from) {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "setSipProfile:native init is not finished!");
            return false;
        }

        PerformanceTrack.startTrack("setSipStun");
        Settings.Sip.NatStun.setEnabled(from.isStunEnabled);
        Settings.Sip.NatStun.setServer(from.stunServer);
        Settings.Sip.NatStun.setPort(from.stunPort);
        PerformanceTrack.endTrackWithWarning("setSipStun");
        return true;
    }

    /**
     * Only account 0 is considered: true when its stored state is 2 and its enabled flag is set,
     * false when native is not ready and getSipProfile returns null.
     */
    public boolean isSipEnable() {
        SipProfile profile = getSipProfile(0);
        if (profile == null) {
            return false;
        } else {
            return (profile.state == 2) && profile.isEnabled;
        }
    }

    public H323Profile getH323Profile() {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "getH323Profile:native init is not finished!");
            return null;
        }
        PerformanceTrack.startTrack("getH323Profile");
        H323Profile profile = new H323Profile();
        // Fields come from three groups, Default.AccountH323, the AccountH323 gatekeeper and H.460
        // sub-groups, and H323.UserCap for DTMF; setH323Profile writes back to the same groups.
        profile.extension = Settings.Default.AccountH323.getExtension();
        profile.gatekeeperPassword = Settings.Default.AccountH323.getGkPassword();
        profile.gatekeeperServer1 = Settings.AccountH323.GkServer.getGkServer1();
        profile.gatekeeperServer1Port = Settings.AccountH323.GkServer.getGkServer1Port();
        profile.gatekeeperUsername = Settings.Default.AccountH323.getGkUserName();
        profile.gatekeeperVerify = Settings.AccountH323.GkAuth.getGkVerify();
        profile.h323Name = Settings.Default.AccountH323.getH323Name();
        profile.isEnabled = Settings.Default.AccountH323.getEnable();
        profile.isH460Active = Settings.AccountH323.H460.getH460Active();
        profile.isH235EncryptEnabled = Settings.Default.AccountH323.isH235EncryptEnabled();
        profile.state = Settings.Default.AccountH323.getState();
        profile.dtmfType = Settings.H323.UserCap.getDtmfType();
        PerformanceTrack.endTrackWithWarning("getH323Profile");
        return profile;
    }

    /**
     * Same rule as isSipEnable: state 2 and enabled, false when the profile is null.
     */
    public boolean isH323Enable() {
        H323Profile profile = getH323Profile();
        if (profile == null) {
            return false;
        } else if (profile.state == 2 && profile.isEnabled) {
            return true;
        } else {
            return false;
        }
    }

    public boolean setH323Profile(H323Profile from) {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "setH323Profile:native init is not finished!");
            return false;
        }

        PerformanceTrack.startTrack("setH323Profile");
        Settings.Default.AccountH323.setExtension(from.extension);
        Settings.Default.AccountH323.setGkPassword(from.gatekeeperPassword);
        Settings.AccountH323.GkServer.setGkServer1(from.gatekeeperServer1);
        Settings.AccountH323.GkServer.setGkServer1Port(from.gatekeeperServer1Port);
        Settings.Default.AccountH323.setGkUserName(from.gatekeeperUsername);
        Settings.AccountH323.GkAuth.setGkVerify(from.gatekeeperVerify);
        Settings.Default.AccountH323.setH323Name(from.h323Name);
        Settings.Default.AccountH323.setEnable(from.isEnabled);
        Settings.AccountH323.H460.setH460Active(from.isH460Active);
        Settings.Default.AccountH323.setH235EncryptEnabled(from.isH235EncryptEnabled);
        Settings.Default.AccountH323.setState(from.state);
        Settings.H323.UserCap.setDtmfType(from.dtmfType);
        PerformanceTrack.endTrackWithWarning("setH323Profile");
        return true;
    }

    public CloudProfile getCloudProfile() {
        PerformanceTrack.startTrack("getCloudProfile-1");
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "getCloudProfile:native init is not finished!");
            return null;
        }
        PerformanceTrack.startTrack("getCloudProfile");
        // State, user name and error text come from the logic layer, while isEnabled comes from
        // system settings, so a profile can carry a state even when the cloud switch is off.
        CloudAccountProfile ap = LogicInterface.getCloudProfile();
        PerformanceTrack.endTrack("getCloudProfile");
        if (ap != null) {
            CloudProfile profile = new CloudProfile();
            profile.state = ap.m_iState;
            profile.userNumber = ap.m_strUserName;
            profile.errorMsg = ap.m_strErrorMsg;
            profile.isEnabled = Settings.System.Cloud.getEnable();
            DebugLog.i(TAG, "getCloudProfile:" + profile.toString());
            PerformanceTrack.endTrack("getCloudProfile-1");
            return profile;
        } else {
            // A null result from the logic layer gives null, the same as the not-ready case, so
            // callers cannot tell the two apart.
            return null;
        }
    }

    /**
     * Logged in means state 2 with the cloud switch on, the same rule used for SIP and H.323.
     */
    public boolean isCloudLogin() {
        CloudProfile profile = getCloudProfile();
        if (profile == null) {
            return false;
        } else if (profile.state == 2 && profile.isEnabled) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isUsingYMSAccount() {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "isUsingYMSAccount:native init is not finished!");
            return false;
        }

        return LogicInterface.isUsingYMSAccount();
    }

    /**
     * 是否显示预约
     */
    public boolean isShowMeetingTab() {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "isShowMeetingTab Native is not Init");
            return false;
        }
        return YmsConferenceManager.getInstance().isSupportSchedule();
    }

    @Override
    public void OnNetworkChanged(String arg0) {
        // Uses the singleton's getLocalIp, so the reported local IP is empty if native init has
        // not finished; the NAT address and mode are read straight from settings.
        String ip = SettingsManager.getInstance().getLocalIp();
        String natIp = Settings.Network.StaticNat.getAddress();
        // NetworkNotifier receives the local IP first, then the NAT mode together with the public
        // address.
        NetworkNotifier.getInstance().updateIp(ip);
        NetworkNotifier.getInstance().updateNatState(Settings.Network.StaticNat.getMode(), natIp);
        DebugLog.i(TAG, "OnNetworkChanged ip:" + ip + " public ip:" + natIp);
    }

    /**
     * synchronized makes the contains-then-add pair atomic, so the same listener is never added
     * twice.
     */
    public synchronized void registerAccountListener(AccountStateListener lsnr) {
        if (!mLsnrs.contains(lsnr)) {
            mLsnrs.add(lsnr);
        }
    }

    public synchronized void unregisterAccountListener(AccountStateListener lsnr) {
        mLsnrs.remove(lsnr);
    }

    @Override
    public void OnAccountStateChaned(int account, int stateCode, int protocol) {
        // One try block wraps the whole loop, so an exception from one listener skips the
        // remaining listeners and the CloudManager update; null entries are skipped.
        try {
            PerformanceTrack.startTrack("OnAccountStateChaned");
            DebugLog.i(TAG, "OnAccountStateChaned account:" + account + " state:" + stateCode + " protocol:" + protocol);
            for (AccountStateListener lsnr : mLsnrs) {
                if (lsnr != null) {
                    lsnr.onAccountStateChanged(account, stateCode, protocol);
                }
            }
            // CloudManager is told after all listeners, with the same account, state and protocol
            // values.
            CloudManager.getInstance().accountChange(account, stateCode, protocol);
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.e(TAG, "exception:OnAccountStateChaned " + e.getLocalizedMessage());
        }
        // The tracking end runs even after an exception because it sits outside the try block.
        PerformanceTrack.endTrackWithWarning("OnAccountStateChaned");
    }

    @Override
    public void OnAccountNatInfoChaned(int account, int info) {
        // Each listener gets its own try, so one failing listener does not stop the others, unlike
        // in OnAccountStateChaned.
        for (AccountStateListener lsnr : mLsnrs) {
            try {
                lsnr.onAccountNatInfoChaned(account, info);
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.e(TAG, "exception:OnAccountNatInfoChaned " + e.getLocalizedMessage());
            }
        }
    }

    public void update3GNetworkState() {
        if (!NativeInit.isInited()) {
            DebugLog.e(TAG, "update3GNetworkState:native init is not finished!");
            return;
        }

        // Stores in the advance-call settings whether the device is currently on a mobile network;
        // the call settings hold separate 3G bandwidths next to it.
        boolean isUsing3G = NetworkUtils.isUsingMobileNetwork(AppWrapper.getApp());
        Settings.User.AdvanceCall.setIsUsing3GNetwork(isUsing3G);
    }

    public void setCloudEnable(boolean bEnable) {
        Settings.System.Cloud.setEnable(bEnable);
    }

    public boolean getCloudEnable() {
        return Settings.System.Cloud.getEnable();
    }

    public int getCloudContactShowLastTime() {
        return Settings.User.ContactRemember.getCloudContactShowLastTime();
    }

    public boolean setCloudContactShowLastTime(int lastTab) {
        return Settings.User.ContactRemember.setCloudContactShowLastTime(lastTab);
    }

    public void setCallFeatureWlan(boolean custom) {
        Settings.User.CallFeature.setWlanCustom(custom);
    }

    public boolean isCallFeatureWlan() {
        return Settings.User.CallFeature.isWlanCustom();
    }

    public void setCallFeatureMobile(boolean custom) {
        Settings.User.CallFeature.setMobileCustom(custom);
    }

    public boolean isCallFeatureMobile() {
        return Settings.User.CallFeature.isMobileCustom();
    }

    public boolean setNoiceBlockEnable(boolean enable) {
        return Settings.User.AdvanceCall.setNoiceBlock(enable);
    }

    public boolean isNoiceBlockEnable() {
        return Settings.User.AdvanceCall.isNoiceBlock();
    }

    ///多进程时，存取多进程标志
    public boolean isQuit(String process, Context context) {
        // Reads the flag through another package's context so separate processes share one
        // preference file; if that package is not found, the caller's own context is used instead.
        try {
            context = context.createPackageContext(process, Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // MODE_MULTI_PROCESS makes Android recheck the file when getSharedPreferences is called,
        // so a value committed by another process can be seen.
        SharedPreferences sp = context.getSharedPreferences("multi_process_setting", Context.MODE_MULTI_PROCESS);
        return sp.getBoolean("quit", false);
    }

    @SuppressLint("ApplySharedPref")
    public void setQuit(Context context, boolean isQuit) {
        SharedPreferences sp = context.getSharedPreferences("multi_process_setting", Context.MODE_MULTI_PROCESS);
        // commit() writes the flag to disk before returning, so another process reading the file
        // afterwards sees it; the lint suppression above covers this choice.
        sp.edit().putBoolean("quit", isQuit).commit();
    }

    /**
     * 判断设备型号是否在不支持UDP的设备列表中（逗号分隔）
     */

    public boolean isNotSupportUdpDev(String devModel) {
        String notSupportUdp = Settings.System.ModelAdaptation.getNotSupportUdpDevs();
        boolean result = false;
        if (!TextUtils.isEmpty(notSupportUdp)) {
            // Entries are compared exactly and case-sensitively after splitting on commas, so "A,
            // B" lists "A" and " B"; an empty or null setting means no model is listed.
            String models[] = notSupportUdp.split(",");
            for (String model : models) {
                if (model.equals(devModel)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isExistCrashForReport() {
        boolean result = false;
        if (NativeInit.isInited()) {
            // result stays false; it is only returned on the path where native is not ready.
            return LogicInterface.isExistCrashForReport();
        } else {
            YlLog.e(TAG, "isExistCrashForReport, Native not Init");
        }
        return result;
    }

    public void disposeCrashReports() {
        if (NativeInit.isInited()) {
            LogicInterface.disposeCrashReports();
            // Queries the crash state again after disposing, only so it can be logged.
            DebugLog.d(TAG, "current state：" + isExistCrashForReport());
        } else {
            YlLog.e(TAG, "disposeCrashReports, Native not Init");
        }
    }

    public boolean isCameraOpen() {
        return Settings.Default.Setting.isCameraOpen();
    }

    public void setCameraOpen(boolean value) {
        Settings.Default.Setting.setCameraOpen(value);
    }

    public boolean isAudioOpen() {
        return Settings.Default.Setting.isAudioOpen();
    }

    public void setAudioOpen(boolean value) {
        Settings.Default.Setting.setAudioOpen(value);
    }

    public boolean getSdkEnable() {
        return Settings.System.Sdk.getEnable();
    }

    public boolean setDevelopEnable(boolean value) {
        return Settings.System.Sdk.setDevelopEnable(value);
    }

    public boolean getDevelopEnable() {
        return Settings.System.Sdk.getDevelopEnable();
    }

    public boolean setOnHook(boolean value) {
        return Settings.System.Sdk.setOnHook(value);
    }

    public boolean getOnHook() {
        return Settings.System.Sdk.getOnHook();
    }

    ///获取buildinAec，读取失败时为false
    public boolean isUseBuildinAec() {
        try {
            // Any failure, including a missing or non-numeric value, is caught and reported as
            // false; only a value parsing to 1 gives true.
            String val = LogicInterface.getTuneDeviceInfo("buildin_aec");
            int intVal = Integer.valueOf(val);
            return intVal == 1;
        } catch (Exception e) {
            DebugLog.e(TAG, "isUseBuildinAec FAILED", e);
        }
        return false;
    }

    /**
     * Implemented by callers of registerAccountListener; both methods receive the arguments of the
     * matching native event unchanged.
     */
    public interface AccountStateListener {
        void onAccountStateChanged(int account, int state, int protocol);

        void onAccountNatInfoChaned(int account, int info);
    }
}
