package com.lanvilio.callscreen.ringbell;

/**
 * Rings while the ringing screen shows; the host may give its own through
 * ExternalInterface.getRingBellDelegate.
 */
public interface IRingBellDelegate {
    void startRing();

    void stopRing();
}
