package com.lanvilio.sdk;

/**
 * Registered with LanvilioApi.addContactListener for directory changes.
 */
public interface ContactListener {
}
