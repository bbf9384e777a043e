package com.lanvilio.vcm.logic.common;

/**
 * 响应的结果部分；成功时 type 为 "resultType::SUCCESS"
 */
public class Result extends Model {
    private String type;

    public String getType() {
        return type;
    }
}
