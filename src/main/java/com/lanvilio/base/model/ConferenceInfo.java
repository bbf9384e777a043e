package com.lanvilio.base.model;

/**
 * What is shared about the current meeting: its subject, id, password, time and the addresses
 * to join it by.
 */
public class ConferenceInfo {
    private boolean hasTime;
    private String meName;
    private String subject;
    private String id;
    private String passWord;
    private String time;
    private String url;
    private boolean inYmsServer;
    private String sipUrl;
    private String h323Url;
    private String rtmpUri;
    private String innerServerIp;
    private String outsideServerIp;
    private String innerServerStaicIp;
    private String outsideServerStaicIp;

    public void setHasTime(boolean hasTime) {
        this.hasTime = hasTime;
    }

    public void setMeName(String meName) {
        this.meName = meName;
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

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setInYmsServer(boolean inYmsServer) {
        this.inYmsServer = inYmsServer;
    }

    public void setSipUrl(String sipUrl) {
        this.sipUrl = sipUrl;
    }

    public void setH323Url(String h323Url) {
        this.h323Url = h323Url;
    }

    public void setRtmpUri(String rtmpUri) {
        this.rtmpUri = rtmpUri;
    }

    public void setInnerServerIp(String innerServerIp) {
        this.innerServerIp = innerServerIp;
    }

    public void setOutsideServerIp(String outsideServerIp) {
        this.outsideServerIp = outsideServerIp;
    }

    public void setInnerServerStaicIp(String innerServerStaicIp) {
        this.innerServerStaicIp = innerServerStaicIp;
    }

    public void setOutsideServerStaicIp(String outsideServerStaicIp) {
        this.outsideServerStaicIp = outsideServerStaicIp;
    }
}
