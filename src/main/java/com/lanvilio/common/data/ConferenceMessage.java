/*
 * Mutable bean for one conference message, filled through setters; only some fields have getters,
 * so errorInfo, index and number can be set but are not read back in this class.
 */
package com.lanvilio.common.data;

import java.util.List;

/**
 * One entry of a conference's message list. bornTime is in milliseconds; headerTime marks the
 * first message shown under a new time.
 */
public class ConferenceMessage {
    private long bornTime;
    private List<String> depart;
    private String errorCode;
    private String errorInfo;
    private int index;
    private String msgType;
    private String name;
    private String number;
    /**
     * Only changed through setHeaderTime; nothing in this class derives it from bornTime.
     */
    private boolean headerTime;

    public long getBornTime() {
        return bornTime;
    }

    /**
     * Stored as given, with no range check.
     */
    public void setBornTime(long bornTime) {
        this.bornTime = bornTime;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it show in this message.
     */
    public List<String> getDepart() {
        return depart;
    }

    /**
     * Keeps the caller's list by reference, without copying; null is stored as is.
     */
    public void setDepart(List<String> depart) {
        this.depart = depart;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isHeaderTime() {
        return headerTime;
    }

    public void setHeaderTime(boolean headerTime) {
        this.headerTime = headerTime;
    }
}
