package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver;

/**
 * Listener used by ScreenOnOffHandler.
 */
public interface ScreenOnOffListener {

    /**
     * Screen off event received.
     */
    void onScreenOff();

    /**
     * Screen on event received.
     */
    void onScreenOn();
}
