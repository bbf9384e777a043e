/*
 * Reply to LogicManager.getSipLineState, which sends the given account as iAccount; Body holds the
 * single int iAccountState, a primitive that reads 0 if never assigned.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

/**
 * 账号线路状态的响应：-1 未知、0 禁用、1 注册中、2 已注册、3 失败、4 注销中、5 已注销、6 启动时注册中
 */
public class GetSipLineStateResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private int iAccountState;

        public int getIAccountState() {
            return iAccountState;
        }
    }
}
