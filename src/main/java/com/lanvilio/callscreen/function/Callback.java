package com.lanvilio.callscreen.function;

/**
 * Hands the result of a function's job back to its caller.
 */
public interface Callback<T> {
    void onResult(T result);
}
