package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver;

/**
 * Interface used when preferences are updated.
 */
public interface PreferenceUpdateListener {

    /**
     * This method is called when preference updated event is received.
     */
    void onPreferenceUpdated();
}
