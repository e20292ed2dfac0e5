/*
 * Receives a wheel when its scrolling starts and again when it finishes.
 */
package com.nordenia.club.util.wheelview;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);
    void onScrollingFinished(WheelView wheel);
}
