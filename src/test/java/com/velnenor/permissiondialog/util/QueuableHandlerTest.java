/*
 * Checks that a paused QueuableHandler handles nothing, keeps only the messages storeMessage
 * accepts, and replays them in send order on resume.
 */
package com.velnenor.permissiondialog.util;

import static com.velnenor.extras.liveware.extension.smartkey.TestHost.idle;
import static org.junit.Assert.assertEquals;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueuableHandlerTest {

    @Test
    public void pausedHandlerReplaysTheMessagesItKeepsInOrder() {
        final List<Integer> processed = new ArrayList<>();
        QueuableHandler handler = new QueuableHandler() {
            @Override
            protected void processMessage(Message msg) {
                processed.add(msg.what);
            }

            @Override
            protected boolean storeMessage(Message msg) {
                // Even what values are kept while paused; odd ones are expected to be dropped.
                return msg.what % 2 == 0;
            }
        };

        handler.sendEmptyMessage(1);
        // Runs message 1 while the handler is still running, before pause().
        idle();
        handler.pause();
        for (int what = 2; what <= 5; what++) {
            handler.sendEmptyMessage(what);
        }
        idle();
        assertEquals(Arrays.asList(1), processed);
        handler.resume();
        idle();
        // Of 2 to 5, only the kept 2 and 4 come through, in order; 3 and 5 are gone.
        assertEquals(Arrays.asList(1, 2, 4), processed);
    }
}
