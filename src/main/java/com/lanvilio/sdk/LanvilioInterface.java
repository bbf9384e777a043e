package com.lanvilio.sdk;

/**
 * The SDK facade's type; LanvilioApi is its implementation.
 */
public interface LanvilioInterface {
}
