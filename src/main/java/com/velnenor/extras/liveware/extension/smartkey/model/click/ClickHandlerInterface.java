/*
 * Callbacks for single, double and triple clicks, plus a switch-state query.
 */
package com.velnenor.extras.liveware.extension.smartkey.model.click;

public interface ClickHandlerInterface {
    void onSingleClick();

    void onDoubleClick();

    void onTripleClick();

    boolean isSwitchOn();
}
