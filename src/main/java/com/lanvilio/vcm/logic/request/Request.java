/*
 * Pairs a method name, fixed at construction, with a parameter string supplied later through
 * setParam; until then param holds null.
 */
package com.lanvilio.vcm.logic.request;

import com.lanvilio.vcm.logic.common.Model;

/**
 * 发给逻辑层 rpc_call 的请求：方法名和它的参数（参数对象的 JSON 文本，无参数时为空串）
 */
public class Request extends Model {
    private String method;
    private String param;

    public Request(String method) {
        this.method = method;
    }

    public void setParam(String param) {
        this.param = param;
    }
}
