/*
 * Static, typed getters and setters over the engine's key-value configuration in
 * nortaDex.LogicInterface. Every public accessor goes through one of six private helpers, which
 * supply the file, section and key plus the value kind. Reads turn the returned text into an int,
 * a boolean or a non-null String; writes turn the value into text. Nothing is cached, so each
 * getter asks the engine again and each setter writes straight through. Most setters drop the
 * engine's success flag; the few that return a boolean pass it on unchanged.
 */
package com.lanvilio.common;

import nortaDex.LogicInterface;

/**
 * The engine's configuration. Each nested class is a section of the file named after its
 * top-level group (Account -> "account.cfg", section "Account0" for account 0;
 * User.AdvanceCall -> "user.cfg", section "AdvanceCall"), and each property is a key of the
 * same name. Numbers and flags are CKT_INT values (a flag is 1 or 0), texts CKT_STR. A key
 * the configuration lacks reads as 0, false or "".
 */
public class Settings {

    /**
     * A null from the engine becomes "", so callers never get null, whether the key is missing or
     * empty.
     */
    private static String getStr(String file, String section, String key) {
        String value = LogicInterface.getConfig(section, key, LogicInterface.CKT_STR, file);
        return value == null ? "" : value;
    }

    /**
     * Returns 0 whenever the text is not a plain decimal int, so 0 cannot be told apart from a
     * missing or bad value.
     */
    private static int getInt(String file, String section, String key) {
        String value = LogicInterface.getConfig(section, key, LogicInterface.CKT_INT, file);
        try {
            // parseInt rejects surrounding spaces, so " 42 " is trimmed to "42" and gives 42.
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            // Covers both cases: a null value makes trim throw NullPointerException, and text like
            // "abc", "" or a value outside the int range, such as "3000000000", makes parseInt
            // throw NumberFormatException. Each yields 0.
            return 0;
        }
    }

    /**
     * Any non-zero number is true: "2" and "-1" give true, while "0", "" or unreadable text give
     * false.
     */
    private static boolean getBool(String file, String section, String key) {
        return getInt(file, section, key) != 0;
    }

    private static boolean setStr(String file, String section, String key, String value) {
        // A null value is stored as "", so a later getStr returns "" either way.
        return LogicInterface.setConfig(section, key, LogicInterface.CKT_STR, file, value == null ? "" : value);
    }

    private static boolean setInt(String file, String section, String key, int value) {
        // The value is written as decimal text, for example -5 becomes "-5", which getInt reads
        // back.
        return LogicInterface.setConfig(section, key, LogicInterface.CKT_INT, file, String.valueOf(value));
    }

    private static boolean setBool(String file, String section, String key, boolean value) {
        // true is stored as 1 and false as 0, the two values getBool reads as true and false.
        return setInt(file, section, key, value ? 1 : 0);
    }

    /**
     * Per-account settings: each accessor takes an account index and builds the section name from
     * it, so accounts never share keys.
     */
    public static class Account {
        private static final String FILE = "account.cfg";

        /**
         * For example, account 2 gives "Account2". There is no range check, so -1 gives
         * "Account-1".
         */
        private static String section(int account) {
            return "Account" + account;
        }

        public static boolean isEnabled(int account) {
            return getBool(FILE, section(account), "Enabled");
        }

        public static void setEnabled(int account, boolean value) {
            // The result of setBool is dropped, so a failed write is not visible to the caller.
            setBool(FILE, section(account), "Enabled", value);
        }

        public static boolean isEnableOutbound(int account) {
            return getBool(FILE, section(account), "EnableOutbound");
        }

        public static void setEnableOutbound(int account, boolean value) {
            setBool(FILE, section(account), "EnableOutbound", value);
        }

        public static int getOutBoundPort(int account) {
            return getInt(FILE, section(account), "OutBoundPort");
        }

        public static void setOutBoundPort(int account, int value) {
            setInt(FILE, section(account), "OutBoundPort", value);
        }

        public static String getOutBoundServer(int account) {
            return getStr(FILE, section(account), "OutBoundServer");
        }

        public static void setOutBoundServer(int account, String value) {
            setStr(FILE, section(account), "OutBoundServer", value);
        }

        public static String getPassword(int account) {
            return getStr(FILE, section(account), "Password");
        }

        public static void setPassword(int account, String value) {
            setStr(FILE, section(account), "Password", value);
        }

        public static int getPort(int account) {
            return getInt(FILE, section(account), "Port");
        }

        public static void setPort(int account, int value) {
            setInt(FILE, section(account), "Port", value);
        }

        public static String getAuthName(int account) {
            return getStr(FILE, section(account), "AuthName");
        }

        public static void setAuthName(int account, String value) {
            setStr(FILE, section(account), "AuthName", value);
        }

        public static String getServer(int account) {
            return getStr(FILE, section(account), "Server");
        }

        public static void setServer(int account, String value) {
            setStr(FILE, section(account), "Server", value);
        }

        public static int getState(int account) {
            return getInt(FILE, section(account), "State");
        }

        public static void setState(int account, int value) {
            setInt(FILE, section(account), "State", value);
        }

        public static int getTransPort(int account) {
            return getInt(FILE, section(account), "TransPort");
        }

        public static void setTransPort(int account, int value) {
            setInt(FILE, section(account), "TransPort", value);
        }

        public static String getUserName(int account) {
            return getStr(FILE, section(account), "UserName");
        }

        public static void setUserName(int account, String value) {
            setStr(FILE, section(account), "UserName", value);
        }

        public static int getNatTraversalType(int account) {
            return getInt(FILE, section(account), "NatTraversalType");
        }

        public static void setNatTraversalType(int account, int value) {
            setInt(FILE, section(account), "NatTraversalType", value);
        }

        public static int getSrtpType(int account) {
            return getInt(FILE, section(account), "SrtpType");
        }

        public static void setSrtpType(int account, int value) {
            setInt(FILE, section(account), "SrtpType", value);
        }

        public static int getDtmfType(int account) {
            return getInt(FILE, section(account), "DtmfType");
        }

        public static void setDtmfType(int account, int value) {
            setInt(FILE, section(account), "DtmfType", value);
        }

        public static int getDtmfInfoType(int account) {
            return getInt(FILE, section(account), "DtmfInfoType");
        }

        public static void setDtmfInfoType(int account, int value) {
            setInt(FILE, section(account), "DtmfInfoType", value);
        }

        public static boolean isBfcpEnabled(int account) {
            return getBool(FILE, section(account), "BfcpEnabled");
        }

        public static void setBfcpEnabled(int account, boolean value) {
            setBool(FILE, section(account), "BfcpEnabled", value);
        }

        public static int getDtmfPayLoad(int account) {
            return getInt(FILE, section(account), "DtmfPayLoad");
        }

        public static void setDtmfPayLoad(int account, int value) {
            setInt(FILE, section(account), "DtmfPayLoad", value);
        }

        public static boolean isNatRportEnabled(int account) {
            return getBool(FILE, section(account), "NatRportEnabled");
        }

        public static void setNatRportEnabled(int account, boolean value) {
            setBool(FILE, section(account), "NatRportEnabled", value);
        }

        /**
         * The slot number is part of the key, for example slot 3 gives "AudioCodec3Enable". Slots
         * are not bounded here.
         */
        public static boolean isAudioCodecEnable(int account, int slot) {
            return getBool(FILE, section(account), "AudioCodec" + slot + "Enable");
        }

        public static void setAudioCodecEnable(int account, int slot, boolean value) {
            setBool(FILE, section(account), "AudioCodec" + slot + "Enable", value);
        }

        public static int getAudioCodecPriority(int account, int slot) {
            return getInt(FILE, section(account), "AudioCodec" + slot + "Priority");
        }

        public static void setAudioCodecPriority(int account, int slot, int value) {
            setInt(FILE, section(account), "AudioCodec" + slot + "Priority", value);
        }

        /**
         * PayloadType and SampleRate have getters only; nothing in this class writes them.
         */
        public static int getAudioCodecPayloadType(int account, int slot) {
            return getInt(FILE, section(account), "AudioCodec" + slot + "PayloadType");
        }

        public static String getAudioCodecPara(int account, int slot) {
            return getStr(FILE, section(account), "AudioCodec" + slot + "Para");
        }

        public static void setAudioCodecPara(int account, int slot, String value) {
            setStr(FILE, section(account), "AudioCodec" + slot + "Para", value);
        }

        public static int getAudioCodecSampleRate(int account, int slot) {
            return getInt(FILE, section(account), "AudioCodec" + slot + "SampleRate");
        }

        public static boolean isVideoCodecEnable(int account, int slot) {
            return getBool(FILE, section(account), "VideoCodec" + slot + "Enable");
        }

        public static void setVideoCodecEnable(int account, int slot, boolean value) {
            setBool(FILE, section(account), "VideoCodec" + slot + "Enable", value);
        }

        public static int getVideoCodecPriority(int account, int slot) {
            return getInt(FILE, section(account), "VideoCodec" + slot + "Priority");
        }

        public static void setVideoCodecPriority(int account, int slot, int value) {
            setInt(FILE, section(account), "VideoCodec" + slot + "Priority", value);
        }
    }

    /**
     * Settings that are not per account, in fixed sections of accounth323.cfg. Audio and Video
     * have setters only, with slot-numbered keys built the same way as in Account.
     */
    public static class AccountH323 {
        private static final String FILE = "accounth323.cfg";

        public static class Audio {
            private static final String SECTION = "Audio";

            public static void setAudioCodecEnable(int slot, boolean value) {
                setBool(FILE, SECTION, "AudioCodec" + slot + "Enable", value);
            }

            public static void setAudioCodecPriority(int slot, int value) {
                setInt(FILE, SECTION, "AudioCodec" + slot + "Priority", value);
            }

            public static void setAudioCodecPara(int slot, String value) {
                setStr(FILE, SECTION, "AudioCodec" + slot + "Para", value);
            }
        }

        public static class Video {
            private static final String SECTION = "Video";

            public static void setVideoCodecEnable(int slot, boolean value) {
                setBool(FILE, SECTION, "VideoCodec" + slot + "Enable", value);
            }

            public static void setVideoCodecPriority(int slot, int value) {
                setInt(FILE, SECTION, "VideoCodec" + slot + "Priority", value);
            }
        }

        public static class GkAuth {
            private static final String SECTION = "GkAuth";

            /**
             * A flag read through getBool despite the get prefix, so any non-zero stored value is
             * true.
             */
            public static boolean getGkVerify() {
                return getBool(FILE, SECTION, "GkVerify");
            }

            public static void setGkVerify(boolean value) {
                setBool(FILE, SECTION, "GkVerify", value);
            }
        }

        public static class GkServer {
            private static final String SECTION = "GkServer";

            public static String getGkServer1() {
                return getStr(FILE, SECTION, "GkServer1");
            }

            public static void setGkServer1(String value) {
                setStr(FILE, SECTION, "GkServer1", value);
            }

            public static int getGkServer1Port() {
                return getInt(FILE, SECTION, "GkServer1Port");
            }

            public static void setGkServer1Port(int value) {
                setInt(FILE, SECTION, "GkServer1Port", value);
            }
        }

        public static class H460 {
            private static final String SECTION = "H460";

            public static boolean getH460Active() {
                return getBool(FILE, SECTION, "H460Active");
            }

            public static void setH460Active(boolean value) {
                setBool(FILE, SECTION, "H460Active", value);
            }
        }
    }

    /**
     * Sections of default.cfg. Default.AccountH323 writes section "AccountH323" of this file,
     * which is a different store from the top-level AccountH323 class and its accounth323.cfg.
     */
    public static class Default {
        private static final String FILE = "default.cfg";

        public static class AccountH323 {
            private static final String SECTION = "AccountH323";

            public static boolean getEnable() {
                return getBool(FILE, SECTION, "Enable");
            }

            public static void setEnable(boolean value) {
                setBool(FILE, SECTION, "Enable", value);
            }

            public static String getExtension() {
                return getStr(FILE, SECTION, "Extension");
            }

            public static void setExtension(String value) {
                setStr(FILE, SECTION, "Extension", value);
            }

            public static String getGkPassword() {
                return getStr(FILE, SECTION, "GkPassword");
            }

            public static void setGkPassword(String value) {
                setStr(FILE, SECTION, "GkPassword", value);
            }

            public static String getGkUserName() {
                return getStr(FILE, SECTION, "GkUserName");
            }

            public static void setGkUserName(String value) {
                setStr(FILE, SECTION, "GkUserName", value);
            }

            public static String getH323Name() {
                return getStr(FILE, SECTION, "H323Name");
            }

            public static void setH323Name(String value) {
                setStr(FILE, SECTION, "H323Name", value);
            }

            public static boolean isH235EncryptEnabled() {
                return getBool(FILE, SECTION, "H235EncryptEnabled");
            }

            public static void setH235EncryptEnabled(boolean value) {
                setBool(FILE, SECTION, "H235EncryptEnabled", value);
            }

            public static int getState() {
                return getInt(FILE, SECTION, "State");
            }

            public static void setState(int value) {
                setInt(FILE, SECTION, "State", value);
            }
        }

        public static class Features {
            private static final String SECTION = "Features";

            public static void setDirectIpCallEnable(boolean value) {
                setBool(FILE, SECTION, "DirectIpCallEnable", value);
            }
        }

        public static class H323 {
            private static final String SECTION = "H323";

            /**
             * Key UserAgentPrefix in section "H323"; Default.Sip writes the same key name in
             * section "Sip", and the two values stay independent.
             */
            public static void setUserAgentPrefix(String value) {
                setStr(FILE, SECTION, "UserAgentPrefix", value);
            }
        }

        public static class Sip {
            private static final String SECTION = "Sip";

            public static void setUserAgentPrefix(String value) {
                setStr(FILE, SECTION, "UserAgentPrefix", value);
            }
        }

        public static class Setting {
            private static final String SECTION = "Setting";

            public static String getSiteName() {
                return getStr(FILE, SECTION, "SiteName");
            }

            public static void setSiteName(String value) {
                setStr(FILE, SECTION, "SiteName", value);
            }

            public static boolean isCameraOpen() {
                return getBool(FILE, SECTION, "CameraOpen");
            }

            public static void setCameraOpen(boolean value) {
                setBool(FILE, SECTION, "CameraOpen", value);
            }

            public static boolean isAudioOpen() {
                return getBool(FILE, SECTION, "AudioOpen");
            }

            public static void setAudioOpen(boolean value) {
                setBool(FILE, SECTION, "AudioOpen", value);
            }
        }
    }

    /**
     * h323.cfg, one section; its DtmfType key is separate from the per-account DtmfType in
     * account.cfg.
     */
    public static class H323 {
        private static final String FILE = "h323.cfg";

        public static class UserCap {
            private static final String SECTION = "UserCap";

            public static int getDtmfType() {
                return getInt(FILE, SECTION, "DtmfType");
            }

            public static void setDtmfType(int value) {
                setInt(FILE, SECTION, "DtmfType", value);
            }
        }
    }

    public static class Network {
        private static final String FILE = "network.cfg";

        /**
         * Inside Settings.Network, an unqualified NetworkSetting means this nested class, not
         * com.lanvilio.common.NetworkSetting.
         */
        public static class NetworkSetting {
            private static final String SECTION = "NetworkSetting";

            public static boolean getPacketCaptureEnabled() {
                return getBool(FILE, SECTION, "PacketCaptureEnabled");
            }

            public static void setPacketCaptureEnabled(boolean value) {
                setBool(FILE, SECTION, "PacketCaptureEnabled", value);
            }
        }

        /**
         * Static NAT section of network.cfg; Mode and ManualNatAddress can be read and written.
         */
        public static class StaticNat {
            private static final String SECTION = "StaticNat";

            public static int getMode() {
                return getInt(FILE, SECTION, "Mode");
            }

            public static void setMode(int value) {
                setInt(FILE, SECTION, "Mode", value);
            }

            public static String getManualNatAddress() {
                return getStr(FILE, SECTION, "ManualNatAddress");
            }

            public static void setManualNatAddress(String value) {
                setStr(FILE, SECTION, "ManualNatAddress", value);
            }

            /**
             * Read-only here; no setter in this class writes Address.
             */
            public static String getAddress() {
                return getStr(FILE, SECTION, "Address");
            }
        }
    }

    public static class Sip {
        private static final String FILE = "sip.cfg";

        public static class NatStun {
            private static final String SECTION = "NatStun";

            public static boolean isEnabled() {
                return getBool(FILE, SECTION, "Enabled");
            }

            public static void setEnabled(boolean value) {
                setBool(FILE, SECTION, "Enabled", value);
            }

            public static String getServer() {
                return getStr(FILE, SECTION, "Server");
            }

            public static void setServer(String value) {
                setStr(FILE, SECTION, "Server", value);
            }

            public static int getPort() {
                return getInt(FILE, SECTION, "Port");
            }

            public static void setPort(int value) {
                setInt(FILE, SECTION, "Port", value);
            }
        }
    }

    /**
     * Inside Settings, an unqualified System means this nested class, so java.lang.System must be
     * named in full there.
     */
    public static class System {
        private static final String FILE = "system.cfg";

        public static class Apps {
            private static final String SECTION = "Apps";

            public static String getUserAgentName() {
                return getStr(FILE, SECTION, "UserAgentName");
            }
        }

        public static class Cloud {
            private static final String SECTION = "Cloud";

            public static boolean getEnable() {
                return getBool(FILE, SECTION, "Enable");
            }

            public static void setEnable(boolean value) {
                setBool(FILE, SECTION, "Enable", value);
            }
        }

        public static class ModelAdaptation {
            private static final String SECTION = "ModelAdaptation";

            /**
             * Returned as raw text; no parsing happens here.
             */
            public static String getNotSupportUdpDevs() {
                return getStr(FILE, SECTION, "NotSupportUdpDevs");
            }
        }

        /**
         * The port ranges live in system.cfg, not in the top-level Network class's network.cfg.
         */
        public static class Network {
            private static final String SECTION = "Network";

            /**
             * Start and end are separate keys, and nothing here checks that start is not above
             * end.
             */
            public static int getUdpStartPort() {
                return getInt(FILE, SECTION, "UdpStartPort");
            }

            public static void setUdpStartPort(int value) {
                setInt(FILE, SECTION, "UdpStartPort", value);
            }

            public static int getUdpEndPort() {
                return getInt(FILE, SECTION, "UdpEndPort");
            }

            public static void setUdpEndPort(int value) {
                setInt(FILE, SECTION, "UdpEndPort", value);
            }

            public static int getTcpStartPort() {
                return getInt(FILE, SECTION, "TcpStartPort");
            }

            public static void setTcpStartPort(int value) {
                setInt(FILE, SECTION, "TcpStartPort", value);
            }

            public static int getTcpEndPort() {
                return getInt(FILE, SECTION, "TcpEndPort");
            }

            public static void setTcpEndPort(int value) {
                setInt(FILE, SECTION, "TcpEndPort", value);
            }
        }

        public static class Sdk {
            private static final String SECTION = "Sdk";

            public static boolean getEnable() {
                return getBool(FILE, SECTION, "Enable");
            }

            public static boolean getDevelopEnable() {
                return getBool(FILE, SECTION, "DevelopEnable");
            }

            /**
             * Returns the engine's success flag from setConfig, unlike most setters here.
             */
            public static boolean setDevelopEnable(boolean value) {
                return setBool(FILE, SECTION, "DevelopEnable", value);
            }

            public static boolean getOnHook() {
                return getBool(FILE, SECTION, "OnHook");
            }

            /**
             * Also returns the write's result, so the caller can react to a failed write.
             */
            public static boolean setOnHook(boolean value) {
                return setBool(FILE, SECTION, "OnHook", value);
            }
        }
    }

    public static class User {
        private static final String FILE = "user.cfg";

        /**
         * Call settings in user.cfg. The 3G bandwidth pair is kept under its own keys, apart from
         * the plain Downlink and Uplink pair.
         */
        public static class AdvanceCall {
            private static final String SECTION = "AdvanceCall";

            public static int getDownlinkBandwidth() {
                return getInt(FILE, SECTION, "DownlinkBandwidth");
            }

            public static void setDownlinkBandwidth(int value) {
                setInt(FILE, SECTION, "DownlinkBandwidth", value);
            }

            public static int getUplinkBandwidth() {
                return getInt(FILE, SECTION, "UplinkBandwidth");
            }

            public static void setUplinkBandwidth(int value) {
                setInt(FILE, SECTION, "UplinkBandwidth", value);
            }

            /**
             * The key starts with a digit; it is passed through as plain text like any other key.
             */
            public static int get3GDownlinkBandwidth() {
                return getInt(FILE, SECTION, "3GDownlinkBandwidth");
            }

            public static void set3GDownlinkBandwidth(int value) {
                setInt(FILE, SECTION, "3GDownlinkBandwidth", value);
            }

            public static int get3GUplinkBandwidth() {
                return getInt(FILE, SECTION, "3GUplinkBandwidth");
            }

            public static void set3GUplinkBandwidth(int value) {
                setInt(FILE, SECTION, "3GUplinkBandwidth", value);
            }

            public static int getCallType() {
                return getInt(FILE, SECTION, "CallType");
            }

            public static void setCallType(int value) {
                setInt(FILE, SECTION, "CallType", value);
            }

            public static int getVideoQuality() {
                return getInt(FILE, SECTION, "VideoQuality");
            }

            public static void setVideoQuality(int value) {
                setInt(FILE, SECTION, "VideoQuality", value);
            }

            /**
             * Write-only here; no getter reads IsUsing3GNetwork.
             */
            public static void setIsUsing3GNetwork(boolean value) {
                setBool(FILE, SECTION, "IsUsing3GNetwork", value);
            }

            /**
             * Key "NoiceBlock" is used as written by both the getter and the setter, so both reach
             * the same entry.
             */
            public static boolean isNoiceBlock() {
                return getBool(FILE, SECTION, "NoiceBlock");
            }

            public static boolean setNoiceBlock(boolean value) {
                return setBool(FILE, SECTION, "NoiceBlock", value);
            }
        }

        public static class CallFeature {
            private static final String SECTION = "CallFeature";

            public static boolean isWlanCustom() {
                return getBool(FILE, SECTION, "WlanCustom");
            }

            public static void setWlanCustom(boolean value) {
                setBool(FILE, SECTION, "WlanCustom", value);
            }

            public static boolean isMobileCustom() {
                return getBool(FILE, SECTION, "MobileCustom");
            }

            public static void setMobileCustom(boolean value) {
                setBool(FILE, SECTION, "MobileCustom", value);
            }
        }

        public static class ContactRemember {
            private static final String SECTION = "ContactRemember";

            public static int getCloudContactShowLastTime() {
                return getInt(FILE, SECTION, "CloudContactShowLastTime");
            }

            /**
             * Returns the write's success flag; the value is stored as decimal text and read back
             * with getInt.
             */
            public static boolean setCloudContactShowLastTime(int value) {
                return setInt(FILE, SECTION, "CloudContactShowLastTime", value);
            }
        }
    }
}
