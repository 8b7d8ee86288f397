/*
 * Builds a Receiver that pairs a new MediaKeyReceiver with the filter from
 * MediaKeyReceiver.getIntentFilter(), for ReceiverCompat to register. Each call creates a fresh
 * instance.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.compat;

import android.content.IntentFilter;

import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.MediaKeyReceiver;

public class MediaKeyReceiverProvider implements ReceiverProvider {

    @Override
    public Receiver getReceiver() {
        MediaKeyReceiver mediaKeyReceiver = new MediaKeyReceiver();
        IntentFilter filter = MediaKeyReceiver.getIntentFilter();
        return new Receiver(mediaKeyReceiver, filter);
    }

}
