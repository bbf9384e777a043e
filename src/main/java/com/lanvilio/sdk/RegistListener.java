package com.lanvilio.sdk;

/**
 * Told the registration state of the accounts (-1 unknown, 0 disabled, 1 registering, 2
 * registered, 3 failed, 4 unregistering, 5 unregistered, 6 registering at startup). Callers
 * override what they need; H.323 has an empty default.
 */
public abstract class RegistListener {

    public abstract void onSipRegist(int state);

    public void onH323Regist(int state) {
    }

    public abstract void onCloudRegist(int state);
}
