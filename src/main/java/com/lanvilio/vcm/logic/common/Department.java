/*
 * Getters only; nothing in the class writes either field, so both stay null until filled from
 * outside.
 */
package com.lanvilio.vcm.logic.common;

/**
 * 响应里的部门：名称和它的多语言 key
 */
public class Department extends Model {
    private String name;
    private String i18nKey;

    public String getName() {
        return name;
    }

    public String getI18nKey() {
        return i18nKey;
    }
}
