package com.lanvilio.vcm.logic.common;

/**
 * 逻辑层 JSON 对象的基类：请求、响应和通知数据都由 YSonUtil 与 JSON 互转
 */
public class Model {
}
