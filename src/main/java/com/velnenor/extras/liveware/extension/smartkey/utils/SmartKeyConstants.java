package com.velnenor.extras.liveware.extension.smartkey.utils;

/**
 * The ids and values relates to the Key event.
 */
public final class SmartKeyConstants {

    /** Action of the intent. */
    public static final String ACTION = "com.velnenor.extras.smartkey";

    /** Extra field to identify if the key is pressed/released */
    public static final String EXTRA_STATE = "com.velnenor.extras.smartkey.state";

    /** Value set to the extra field if the key is pressed. */
    public static final int EXTRA_STATE_PRESSED = 0;
    /** Value set to the extra field if the key is released. */
    public static final int EXTRA_STATE_RELEASED = 1;

    /** Private constructor. */
    private SmartKeyConstants() {
    }
}
