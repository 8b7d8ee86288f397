/*
 * Turns music player broadcasts into a player-status request for SmartKeyService. onReceive builds
 * an ACTION_PLAYER_STATUS intent addressed to SmartKeyService. It sets the boolean
 * EXTRA_PLAYER_ACTIVE to true when a track starts and to false on pause or playback error, then
 * starts the service. Any other action is only logged, and the service is not started.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class PlayerBroadcastReceiver extends BroadcastReceiver {

    private static final String TRACK_PAUSED_INTENT = "com.sonyericsson.music.playbackcontrol.ACTION_PAUSED";
    private static final String TRACK_STARTED_INTENT = "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED";
    private static final String PLAYBACK_ERROR_INTENT = "com.sonyericsson.music.PLAYBACK_ERROR";
    
    @Override
    public void onReceive(Context context, Intent intent) {

        Intent playerStatus = new Intent("com.velnenor.extras.liveware.extension.smartkey.ACTION_PLAYER_STATUS");
        // Naming the component makes the intent explicit, so only SmartKeyService gets the status,
        // whatever other apps declare for this action.
        playerStatus.setComponent(new ComponentName(context, SmartKeyService.class));
        
        if (intent.getAction().equals(TRACK_STARTED_INTENT)) {
            playerStatus.putExtra("com.velnenor.extras.liveware.extension.smartkey.EXTRA_PLAYER_ACTIVE", true);
            context.startService(playerStatus);
        } else if (intent.getAction().equals(TRACK_PAUSED_INTENT) || intent.getAction().equals(PLAYBACK_ERROR_INTENT)) {
            playerStatus.putExtra("com.velnenor.extras.liveware.extension.smartkey.EXTRA_PLAYER_ACTIVE", false);
            context.startService(playerStatus);            
        } else {
            Log.d(getClass().getName(), "Not recognized intent action = " + intent.getAction());
        }

    }

}
