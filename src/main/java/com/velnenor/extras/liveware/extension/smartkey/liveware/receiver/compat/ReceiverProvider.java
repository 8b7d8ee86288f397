/*
 * Supplies one Receiver, which ReceiverCompat requests once per provider.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.compat;

public interface ReceiverProvider {

    Receiver getReceiver();

}
