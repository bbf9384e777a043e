package com.lanvilio.callscreen.function;

import com.lanvilio.callscreen.OverlayerListener;

/**
 * Told how an invite ends; inviteMembers does the invite of the numbers picked.
 */
public interface OnInviteListener extends OverlayerListener {
    void onInviteCancel();

    void onInviteError();

    void onInviteSuccess();

    boolean inviteMembers(String[] users);
}
