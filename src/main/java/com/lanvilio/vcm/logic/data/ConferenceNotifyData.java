/*
 * Getters only, so unfilled fields read as 0 and null. The data subclasses shown add no fields and
 * only give each notification its own type.
 */
package com.lanvilio.vcm.logic.data;

import com.lanvilio.vcm.logic.common.Model;

/**
 * 逻辑层会议通知的数据：两个整数参数和附加文本，各通知按自己的含义取用
 */
public class ConferenceNotifyData extends Model {
    private int wparam;
    private int lparam;
    private String extradata;

    public int getWparam() {
        return wparam;
    }

    public int getLparam() {
        return lparam;
    }

    public String getExtradata() {
        return extradata;
    }
}
