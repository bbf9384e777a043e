/*
 * A plain holder with a getter and setter per field and no checks: strings stay null and flags
 * false until set, and no setter touches another field.
 */
package com.lanvilio.base.model;

/**
 * What is shared about the current meeting: its subject, id, password, time and the addresses
 * to join it by.
 */
public class ConferenceInfo {
    /**
     * Stored apart from time; setting time does not change it, so callers keep the two in step.
     */
    private boolean hasTime;
    private String meName;
    private String subject;
    private String id;
    private String passWord;
    private String time;
    /**
     * url, sipUrl, h323Url and rtmpUri are separate values; none is derived from another here.
     */
    private String url;
    private boolean inYmsServer;
    private String sipUrl;
    private String h323Url;
    private String rtmpUri;
    /**
     * The inner and outside addresses come in two pairs: innerServerIp and outsideServerIp, and
     * the two Staic fields below. Each is set and read on its own, with no fallback from one to
     * the other.
     */
    private String innerServerIp;
    private String outsideServerIp;
    private String innerServerStaicIp;
    private String outsideServerStaicIp;

    public boolean isHasTime() {
        return hasTime;
    }

    public void setHasTime(boolean hasTime) {
        this.hasTime = hasTime;
    }

    public String getMeName() {
        return meName;
    }

    public void setMeName(String meName) {
        this.meName = meName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isInYmsServer() {
        return inYmsServer;
    }

    public void setInYmsServer(boolean inYmsServer) {
        this.inYmsServer = inYmsServer;
    }

    public String getSipUrl() {
        return sipUrl;
    }

    public void setSipUrl(String sipUrl) {
        this.sipUrl = sipUrl;
    }

    public String getH323Url() {
        return h323Url;
    }

    public void setH323Url(String h323Url) {
        this.h323Url = h323Url;
    }

    public String getRtmpUri() {
        return rtmpUri;
    }

    public void setRtmpUri(String rtmpUri) {
        this.rtmpUri = rtmpUri;
    }

    public String getInnerServerIp() {
        return innerServerIp;
    }

    public void setInnerServerIp(String innerServerIp) {
        this.innerServerIp = innerServerIp;
    }

    public String getOutsideServerIp() {
        return outsideServerIp;
    }

    public void setOutsideServerIp(String outsideServerIp) {
        this.outsideServerIp = outsideServerIp;
    }

    public String getInnerServerStaicIp() {
        return innerServerStaicIp;
    }

    public void setInnerServerStaicIp(String innerServerStaicIp) {
        this.innerServerStaicIp = innerServerStaicIp;
    }

    public String getOutsideServerStaicIp() {
        return outsideServerStaicIp;
    }

    public void setOutsideServerStaicIp(String outsideServerStaicIp) {
        this.outsideServerStaicIp = outsideServerStaicIp;
    }
}
