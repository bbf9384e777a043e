package com.lanvilio.sdk;

/**
 * Told on the UI thread that the call log changed.
 */
public interface CalllogListener {
    void onCalllogChanged();
}
