/*
 * Plain pair of name and number fields with no logic.
 */
package com.lanvilio.common.data;

public class SessionUpdateInfo {
    public String name;
    public String number;
}
