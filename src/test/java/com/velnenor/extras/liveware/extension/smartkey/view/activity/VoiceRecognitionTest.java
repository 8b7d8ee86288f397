/*
 * Drives the VoiceRecognition screen through one speech round. It is started with a mode in its
 * VOICE_COMMAND extra, and its speech request is answered with a list of phrases. The test then
 * checks the service intent the screen starts, or that it starts none, and that it finishes either
 * way. The first test also hands that intent to SmartKeyService to show the command changes the
 * music volume.
 */
package com.velnenor.extras.liveware.extension.smartkey.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.RecognizerIntent;

import com.velnenor.extras.liveware.extension.smartkey.TestHost;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.SmartKeyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecognitionTest {

    private VoiceRecognition mActivity;

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    /** Starts the screen for the mode and answers its speech request with the phrases. */
    private ShadowActivity recognise(String mode, String... phrases) {
        // setup() takes the activity through create, start and resume, and the speech request
        // checked below is expected to be sent during that.
        mActivity = Robolectric.buildActivity(VoiceRecognition.class,
                new Intent(RuntimeEnvironment.getApplication(), VoiceRecognition.class)
                        .putExtra("VOICE_COMMAND", mode)).setup().get();
        ShadowActivity shadow = shadowOf(mActivity);
        Intent asked = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        // The phrases go back as EXTRA_RESULTS in the order given, as a recogniser lists its
        // candidates.
        shadow.receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrases))));
        return shadow;
    }

    @Test
    public void recognisedPhraseRunsTheModeCommand() {
        // Only "Volume Up", the second candidate, is expected to yield a command; it arrives
        // lower-cased as "volume up", with the mode moved into ACTION_TO_PERFORM.
        Intent command = recognise("MUSIC_MODE", "turn it up", "Volume Up").getNextStartedService();

        assertEquals("VOICE_COMMAND", command.getAction());
        assertEquals("volume up", command.getStringExtra("VOICE_COMMAND"));
        assertEquals("MUSIC_MODE", command.getStringExtra("ACTION_TO_PERFORM"));
        assertTrue(mActivity.isFinishing());
        ServiceController<SmartKeyService> service =
                Robolectric.buildService(SmartKeyService.class, command).create();
        AudioManager audio =
                (AudioManager) service.get().getSystemService(Context.AUDIO_SERVICE);
        // Starting from 3, one step up gives the 4 asserted below; startCommand(0, 1) delivers the
        // intent with no flags and start id 1.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        service.startCommand(0, 1);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void phraseOfNoCommandIsDropped() {
        ShadowActivity shadow = recognise("IDLE_MODE", "next");

        // Under IDLE_MODE "next" is expected to match nothing, so no service starts, yet the
        // screen still finishes.
        assertNull(shadow.getNextStartedService());
        assertTrue(mActivity.isFinishing());
    }
}
