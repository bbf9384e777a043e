package com.lanvilio.common;

/**
 * The answer of an asynchronous request. A callback whose Releasable is released (its screen is
 * gone) is not called.
 */
public interface CallBack<R, E> {
    void onSuccess(R result);

    void onFailure(E error);

    Releasable getReleasable();

    interface Releasable {
        boolean isRelease();
    }
}
