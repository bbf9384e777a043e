/*
 * Holds the settings of a meeting service: feature switches, intranet and internet server and STUN
 * addresses, configuration and phonebook server logins, and the domains used for calling by
 * domain. The static covert method fills an existing instance from a
 * GetMeetingResourceInfoResponse and rebuilds its domain list as new Domain objects. Other code
 * then reads the values through plain getters. Setters store what they are given without checks,
 * and until covert or a setter runs, booleans are false and strings and the list are null.
 */
package com.lanvilio.common.data;

import com.lanvilio.common.DebugLog;
import com.lanvilio.vcm.logic.response.GetMeetingResourceInfoResponse;

import java.util.ArrayList;

public class ServicePropertiesInfo {
    /**
     * Intended values of Domain's type string, but nothing in this class compares against them or
     * checks them.
     */
    public static final String DOMAIN_TYPE_INTERNET = "internet";
    public static final String DOMAIN_TYPE_INTRANET = "intranet";

    private boolean bEnableConfSchedule;    // 会议预定功能开关
    private String strServerIntranetIP;     // 内网服务器IP地址
    private boolean bSupportH323;           // 是否支持H323
    private String strAutopPassword;        // 获取终端配置服务器密码
    private String strPhonebookUserName;    // 获取通讯录服务器用户名
    private String meetingRtmpUrl;          // 会议直播地址
    private String strUri;                  // 注册聚合IP

    private boolean bEnableMeetNow;                         // 预约会议、 即时会议功能开关
    private boolean bEnableAddRtmpUser;                     // 呼叫Rtmp服务器功能开关
    private boolean bEnableClientUseIce;                    // ICE功能开关
    private String strEgotiateUrl;                          // ICE协商地址
    private String strAutopUrl;                             // 获取终端配置服务器IP
    private String strServerIntranetStaticNat;              // 内网STUN地址
    private String strPhonebookPassword;                    // 获取通讯录服务器密码
    private String strPhonebookUrl;                         // 获取通讯录服务器地址
    private String strServerInternetIP;                     // 外网服务器IP地址
    private String strAutopUserName;                        // 获取终端配置服务器用户名
    private String strServerInternetStaticNat;              // 外网STUN地址
    private boolean bEnableApplicationShare;                // 是否支持APP 共享
    /**
     * Null until covert or setIpcallDomain runs; after a covert that passes its null checks it is
     * a list, possibly empty.
     */
    private ArrayList<Domain> listIpcallDomain;             // 域名呼叫的域名列表
    private boolean bEnableConfSfbInvite; // 是否支持通过sfb呼叫功能

    // sfb邀请开关
    public boolean isEnableConfSfbInvite() {
        return bEnableConfSfbInvite;
    }

    public void setEnableConfSfbInvite(boolean bEnableConfSfbInvite) {
        this.bEnableConfSfbInvite = bEnableConfSfbInvite;
    }

    // 域名呼叫的域名列表
    public ArrayList<Domain> getIpcallDomain() {
        // Returns the stored list itself, so callers that change it change this object; covert
        // relies on this to append entries.
        return listIpcallDomain;
    }

    public void setIpcallDomain(ArrayList<Domain> listIpcallDomain) {
        // Keeps the given reference, null included.
        this.listIpcallDomain = listIpcallDomain;
    }

    // 是否支持APP 共享
    public boolean isEnableApplicationShare() {
        return bEnableApplicationShare;
    }

    public void setEnableApplicationShare(boolean bEnableApplicationShare) {
        this.bEnableApplicationShare = bEnableApplicationShare;
    }

    // 获取终端配置服务器用户名
    public String getAutopUserName() {
        return strAutopUserName;
    }

    public void setAutopUserName(String strAutopUserName) {
        this.strAutopUserName = strAutopUserName;
    }

    // 外网STUN地址
    public String getServerInternetStaticNat() {
        return strServerInternetStaticNat;
    }

    public void setServerInternetStaticNat(String strServerInternetStaticNat) {
        this.strServerInternetStaticNat = strServerInternetStaticNat;
    }

    // 外网服务器IP地址
    public String getServerInternetIP() {
        return strServerInternetIP;
    }

    public void setServerInternetIP(String strServerInternetIP) {
        this.strServerInternetIP = strServerInternetIP;
    }

    // 获取通讯录服务器地址
    public String getPhonebookUrl() {
        return strPhonebookUrl;
    }

    public void setPhonebookUrl(String strPhonebookUrl) {
        this.strPhonebookUrl = strPhonebookUrl;
    }

    // 获取通讯录服务器密码
    public String getPhonebookPassword() {
        return strPhonebookPassword;
    }

    public void setPhonebookPassword(String strPhonebookPassword) {
        this.strPhonebookPassword = strPhonebookPassword;
    }

    // 内网STUN地址
    public String getServerIntranetStaticNat() {
        return strServerIntranetStaticNat;
    }

    public void setServerIntranetStaticNat(String strServerIntranetStaticNat) {
        this.strServerIntranetStaticNat = strServerIntranetStaticNat;
    }

    // 获取终端配置服务器地址
    public String getAutopUrl() {
        return strAutopUrl;
    }

    public void setAutopUrl(String strAutopUrl) {
        this.strAutopUrl = strAutopUrl;
    }

    // ICE协商地址
    public String getEgotiateUrl() {
        return strEgotiateUrl;
    }

    public void setEgotiateUrl(String strEgotiateUrl) {
        this.strEgotiateUrl = strEgotiateUrl;
    }

    // ICE功能开关
    public boolean isEnableClientUseIce() {
        return bEnableClientUseIce;
    }

    public void setEnableClientUseIce(boolean bEnableClientUseIce) {
        this.bEnableClientUseIce = bEnableClientUseIce;
    }

    // 呼叫Rtmp服务器功能开关
    public boolean isEnableAddRtmpUser() {
        return bEnableAddRtmpUser;
    }

    public void setEnableAddRtmpUser(boolean bEnableAddRtmpUser) {
        this.bEnableAddRtmpUser = bEnableAddRtmpUser;
    }

    // 预约会议、 即时会议功能开关
    public boolean isEnableMeetNow() {
        return bEnableMeetNow;
    }

    public void setEnableMeetNow(boolean bEnableMeetNow) {
        this.bEnableMeetNow = bEnableMeetNow;
    }

    // 注册聚合
    public String getStrUri() {
        return strUri;
    }

    public void setStrUri(String strUri) {
        this.strUri = strUri;
    }

    //会议直播地址
    public String getMeetingRtmpUrl() {
        return meetingRtmpUrl;
    }

    public void setMeetingRtmpUrl(String meetingRtmpUrl) {
        this.meetingRtmpUrl = meetingRtmpUrl;
    }

    // 会议预定功能开关
    public boolean isEnableConfSchedule() {
        return bEnableConfSchedule;
    }

    public void setEnableConfSchedule(boolean bEnableConfSchedule) {
        this.bEnableConfSchedule = bEnableConfSchedule;
    }

    /**
     * Intranet server address, the counterpart of getServerInternetIP.
     */
    public String getServerIntranetIP() {
        return strServerIntranetIP;
    }

    public void setServerIntranetIP(String strServerIntranetIP) {
        this.strServerIntranetIP = strServerIntranetIP;
    }

    // 是否支持H323
    public boolean isSupportH323() {
        return bSupportH323;
    }

    public void setSupportH323(boolean bSupportH323) {
        this.bSupportH323 = bSupportH323;
    }

    // 获取终端配置服务器密码
    public String getAutopPassword() {
        return strAutopPassword;
    }

    public void setAutopPassword(String strAutopPassword) {
        this.strAutopPassword = strAutopPassword;
    }

    // 获取通讯录服务器用户名
    public String getPhonebookUserName() {
        return strPhonebookUserName;
    }

    public void setPhonebookUserName(String strPhonebookUserName) {
        this.strPhonebookUserName = strPhonebookUserName;
    }

    /**
     * Overwrites every field of to with the values from the response's cloud resource info, so
     * anything the response leaves null or false replaces an earlier value. If the response, its
     * body or its cloud info is null, it only logs and returns, leaving to as it was. A null to
     * throws a NullPointerException at the first setter.
     */
    public static void covert(GetMeetingResourceInfoResponse from, ServicePropertiesInfo to) {
        if (from == null || from.getBody() == null || from.getBody().getCloudResourceInfo() == null) {
            DebugLog.e("YmsConferenceManager", "ServicePropertiesInfo Covert error!");
            return;
        }
        GetMeetingResourceInfoResponse.Body.CloudResourceInfo cloudResourceInfo = from.getBody().getCloudResourceInfo();
        to.setEnableConfSchedule(cloudResourceInfo.getBEnableConfSchedule());
        to.setServerIntranetIP(cloudResourceInfo.getStrServerIntranetIP());
        to.setSupportH323(cloudResourceInfo.getBSupportH323());
        to.setAutopPassword(cloudResourceInfo.getStrAutopPassword());
        to.setPhonebookUserName(cloudResourceInfo.getStrPhonebookUserName());
        to.setStrUri(cloudResourceInfo.getStrUri());
        to.setEnableMeetNow(cloudResourceInfo.getBEnableMeetNow());
        to.setEnableAddRtmpUser(cloudResourceInfo.getBEnableAddRtmpUser());
        to.setEnableClientUseIce(cloudResourceInfo.getBEnableClientUseIce());
        to.setEgotiateUrl(cloudResourceInfo.getStrEgotiateUrl());
        to.setAutopUrl(cloudResourceInfo.getStrAutopUrl());
        to.setServerIntranetStaticNat(cloudResourceInfo.getStrServerIntranetStaticNat());
        to.setPhonebookPassword(cloudResourceInfo.getStrPhonebookPassword());
        to.setPhonebookUrl(cloudResourceInfo.getStrPhonebookUrl());
        to.setServerInternetIP(cloudResourceInfo.getStrServerInternetIP());
        to.setAutopUserName(cloudResourceInfo.getStrAutopUserName());
        to.setServerInternetStaticNat(cloudResourceInfo.getStrServerInternetStaticNat());
        to.setEnableApplicationShare(cloudResourceInfo.getBEnableApplicationShare());
        to.setEnableConfSfbInvite(cloudResourceInfo.getBEnableConfSfbInvite());

        ArrayList<GetMeetingResourceInfoResponse.Body.CloudResourceInfo.ListIpcallDomain> listIpcallDomainResponse
                = cloudResourceInfo.getListIpcallDomain();
        // A fresh list replaces the old one before filling, so domains from an earlier call never
        // carry over, and a null response list still leaves an empty list rather than null.
        to.setIpcallDomain(new ArrayList<Domain>());
        if (listIpcallDomainResponse != null) {
            for (GetMeetingResourceInfoResponse.Body.CloudResourceInfo.ListIpcallDomain domainResponse : listIpcallDomainResponse) {
                // Null entries are skipped while order is kept, so three response entries with one
                // null give two Domain objects.
                if (domainResponse != null) {
                    Domain domain = new Domain();
                    domain.setDomain(domainResponse.getStrDomain());
                    domain.setDomainType(domainResponse.getStrDomainType());
                    // Adds through the getter, which works only because the list was just set
                    // above.
                    to.getIpcallDomain().add(domain);
                }
            }
        }
    }

    /**
     * A domain name paired with its network-type string, both copied as given from the response,
     * with no check against the DOMAIN_TYPE_ constants.
     */
    public static class Domain {
        private String strDomain;// 域名
        private String strDomainType;// 协议类型（internet 公共网络协议、intranet 私有网络协议）


        public String getDomain() {
            return strDomain;
        }

        public void setDomain(String strDomain) {
            this.strDomain = strDomain;
        }

        public String getDomainType() {
            return strDomainType;
        }

        public void setDomainType(String strDomainType) {
            this.strDomainType = strDomainType;
        }


    }
}
