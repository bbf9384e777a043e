package com.lanvilio.sdk;

/**
 * Told on the UI thread that a call is ringing in; LanvilioApi.incoming(context) shows it.
 */
public interface IncomingListener {
    void onIncoming();
}
