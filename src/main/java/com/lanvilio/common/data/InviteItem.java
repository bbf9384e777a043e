package com.lanvilio.common.data;

/**
 * One invited number. state: 0 requesting, 1 connected, 2 failed.
 */
public class InviteItem {
    public String number;
    public int state;
}
