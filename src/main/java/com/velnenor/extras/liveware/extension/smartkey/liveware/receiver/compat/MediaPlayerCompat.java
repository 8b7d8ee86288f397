/*
 * Plays R.raw.sound_of_silence at zero volume and restarts it on each completion. start, pause and
 * stop are guarded by mPlayerState and mEnabled. The player is created on the first start and kept
 * through pause, so a later start resumes it. stop releases it, so the next start builds a new
 * one. While disabled, all three calls do nothing, so stop then leaves the player allocated.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.compat;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.velnenor.extras.liveware.extension.smartkey.R;

public class MediaPlayerCompat implements MediaPlayer.OnCompletionListener {

    private final Context mContext;

    private MediaPlayer mMediaPlayer;

    private boolean mEnabled;

    /**
     * Tracks the requested state rather than the player's own. It is PLAYING from the moment start
     * begins, and IDLE after pause, stop or a failed start.
     */
    private PlayerState mPlayerState;

    private enum PlayerState {
        IDLE,
        PLAYING,
    }

    public MediaPlayerCompat(Context context) {
        mContext = context;
        mEnabled = true;
        mPlayerState = PlayerState.IDLE;
    }

    public synchronized void start() {
        // The state is set to PLAYING before creation and goes back to IDLE when creating or
        // starting fails, so a later start tries again.
        if (mEnabled && mPlayerState == PlayerState.IDLE) {
            mPlayerState = PlayerState.PLAYING;
            try {
                if (mMediaPlayer == null) {
                    // MediaPlayer.create returns null when the resource cannot be prepared. The
                    // next call then throws, and the catch resets the state.
                    mMediaPlayer = MediaPlayer.create(mContext, R.raw.sound_of_silence);
                    mMediaPlayer.setOnCompletionListener(this);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        AudioAttributes mAudioAttributes = new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                                .setFlags(0)
                                .build();
                        mMediaPlayer.setAudioAttributes(mAudioAttributes);
                    }
                    // Zero on both channels keeps playback silent.
                    mMediaPlayer.setVolume(0, 0);
                }
                mMediaPlayer.start();
            } catch (Exception e) {
                Log.e("SmartKey", "Error starting media player", e);
                mPlayerState = PlayerState.IDLE;
            }
        }
    }

    public synchronized void pause() {
        if (mEnabled && mMediaPlayer != null && mPlayerState == PlayerState.PLAYING) {
            mPlayerState = PlayerState.IDLE;
            mMediaPlayer.pause();
        }
    }

    public synchronized void stop() {
        if (mMediaPlayer != null && mEnabled) {
            try {
                mPlayerState = PlayerState.IDLE;
                mMediaPlayer.release();
            } catch (Exception e) {
                Log.e("SmartKey", "Error releasing media player", e);
            }
            mMediaPlayer = null;
        }
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    @Override
    public void onCompletion(MediaPlayer mr) {
        // Restarting here makes playback repeat until pause or stop.
        mr.start();
    }

}
