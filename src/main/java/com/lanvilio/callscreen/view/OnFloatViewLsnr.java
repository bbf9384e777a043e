package com.lanvilio.callscreen.view;

/**
 * Told the size a floating view wants for its window.
 */
public interface OnFloatViewLsnr {
    void onViewRestSize(int width, int height);
}
