package com.lanvilio.callscreen;

/**
 * Told when an overlay screen covers the talking screen and when it is removed again.
 */
public interface OverlayerListener {
    void onCover();

    void onRemove();
}
