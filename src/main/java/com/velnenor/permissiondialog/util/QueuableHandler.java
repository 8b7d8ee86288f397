package com.velnenor.permissiondialog.util;

import android.os.Handler;
import android.os.Message;

import java.util.Vector;

/**
 * Message handler class with the ability of pausing and resuming the messages.
 * <p/>
 * It may be necessary to implement an inheriting class that handles the
 * messages when their time has come. All messages that are handled
 * are managed and can be automatically re-dispatched after a pause.
 */
public abstract class QueuableHandler extends Handler {

    /**
     * Read and written without synchronization, so pause and resume are expected on the handler's
     * thread.
     */
    private boolean mPaused = false;
    private Vector<Message> mPendingMessages = new Vector<>();

    /**
     * An incoming message is either sent directly for processing or
     * stored when handling has been paused.
     *
     * @param msg The incoming message.
     */
    @Override
    public final void handleMessage(Message msg) {
        if (isPaused()) {
            // Only messages the subclass accepts are kept; the rest are dropped while paused.
            if (storeMessage(msg)) { // If true, then message was retained.
                // The incoming Message is recycled by the Looper after handling, so its fields are
                // copied into a new instance.
                Message newMsg = new Message();
                newMsg.copyFrom(msg);
                // Kept in arrival order, to be replayed first in, first out.
                mPendingMessages.add(newMsg);
            }
        } else {
            processMessage(msg);
        }
    }

    /**
     * Handling of new incoming messages will be pending until resumed.
     */
    public final void pause() {
        mPaused = true;
    }

    /**
     * Handling of all stored messages that were pending is immediately processed
     * and handling continues with any subsequent incoming message. When resuming
     * all pending messages are posted in a queue to this {@code Handler}. The time
     * when they will be dispatched is not deterministic.
     */
    public final void resume() {
        // Cleared first so that replayed messages reach processMessage instead of being stored
        // again.
        mPaused = false;
        while (mPendingMessages.size() != 0) {
            // Messages are re-queued, not processed inline; if pause is called again before they
            // arrive, they are stored anew.
            sendMessage(mPendingMessages.remove(0));
        }
    }

    /**
     * Return paused state.
     *
     * @return Boolean returns true if paused.
     */
    public final boolean isPaused() {
        return mPaused;
    }

    /**
     * This is where all messages are processed when state is not paused.
     *
     * @param msg The incoming message.
     */
    protected abstract void processMessage(Message msg);

    /**
     * This is where the inheriting class can choose to store a message or not
     * or convert the message before storing.
     * <p/>
     * Messages that do not need to be stored should return false.
     * <p/>
     * Here it is possible to filter or convert the message before it's actually
     * stored for later reuse.
     *
     * @param msg The incoming message.
     * @return if true then the handler base class will store it and replay it later.
     */
    protected abstract boolean storeMessage(Message msg);
}
