/*
 * Plain holder for the cloud account's state, number, last error and enabled flag.
 */
package com.lanvilio.common.data;

/**
 * The cloud (or YMS) account; state 2 is logged in.
 */
public class CloudProfile {
    public int state;
    public String userNumber;
    public String errorMsg;
    public boolean isEnabled;

    /**
     * Needs both state 2 and isEnabled, so state 2 on a disabled account still reads false.
     */
    public boolean isLoged() {
        return state == 2 && isEnabled;
    }

    @Override
    public String toString() {
        return "CloudProfile{state=" + state + ", userNumber=" + userNumber + ", errorMsg=" + errorMsg
                + ", isEnabled=" + isEnabled + "}";
    }
}
