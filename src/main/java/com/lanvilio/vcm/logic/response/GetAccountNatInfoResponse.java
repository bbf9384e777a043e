/*
 * Reply to LogicManager.getAccountNatInfo, which sends the account as iAccount; the only payload
 * is the int iNatInfo inside Body, read through getINatInfo.
 */
package com.lanvilio.vcm.logic.response;

import com.lanvilio.vcm.logic.common.Model;
import com.lanvilio.vcm.logic.common.Result;

/**
 * 账号 NAT 信息的响应
 */
public class GetAccountNatInfoResponse extends Model {
    private Result result;
    private Body body;

    public Result getResult() {
        return result;
    }

    public Body getBody() {
        return body;
    }

    public static class Body extends Model {
        private int iNatInfo;

        public int getINatInfo() {
            return iNatInfo;
        }
    }
}
