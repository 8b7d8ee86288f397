package com.velnenor.extras.liveware.extension.smartkey.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.content.ContextCompat;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.SmartKeyService;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.ActionType;

import java.util.List;

/**
 * Asks the platform speech recogniser for a phrase and sends the matching voice command of the
 * mode it was started for (the ActionType name in the VOICE_COMMAND extra) to SmartKeyService.
 */
public class VoiceRecognition extends Activity {

    private static final int REQUEST_SPEECH = 1;

    private String mActionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is missing; findCommand then uses the idle commands, since only
        // MUSIC_MODE picks the music list.
        mActionType = getIntent().getStringExtra("VOICE_COMMAND");
        // Only on first creation: after a recreation the earlier request is still pending and its
        // result still comes to onActivityResult.
        if (savedInstanceState == null) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            startActivityForResult(intent, REQUEST_SPEECH);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked because REQUEST_SPEECH is the only request; a cancelled
        // recognition sends nothing but still finishes.
        if (resultCode == RESULT_OK && data != null) {
            String command = findCommand(
                    data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
            // A phrase that matches no command of the mode is dropped.
            if (command != null) {
                Intent intent = new Intent(this, SmartKeyService.class)
                        .setAction("VOICE_COMMAND")
                        .putExtra("VOICE_COMMAND", command)
                        .putExtra("ACTION_TO_PERFORM", mActionType);
                ContextCompat.startForegroundService(this, intent);
            }
        }
        finish();
    }

    /**
     * The first command of the mode that one of the results names, best result first.
     */
    private String findCommand(List<String> results) {
        String[] commands = getResources().getStringArray(
                ActionType.MUSIC_MODE.toString().equals(mActionType)
                        ? R.array.music_voice_commands : R.array.idle_voice_commands);
        // Results form the outer loop, so an earlier, more likely result wins whatever the order
        // of the commands. The command is returned as the resource spells it.
        for (String result : results) {
            for (String command : commands) {
                if (command.equalsIgnoreCase(result)) {
                    return command;
                }
            }
        }
        return null;
    }
}
