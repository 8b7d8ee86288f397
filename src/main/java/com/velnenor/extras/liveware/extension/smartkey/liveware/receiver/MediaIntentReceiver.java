/*
 * Turns music player broadcasts into a stored playing flag and a service refresh. getIntentFilter
 * collects the action strings declared in the nested per-player constant classes. For each
 * broadcast, onReceive calls isPlaying, which matches the action against those constants and reads
 * the playing flag from the player's extra where one is known. isPlaying also records the matched
 * player's package name under LAST_MUSIC_PLAYER in default shared preferences. onReceive then
 * saves the flag with the current time through SmartKeyUtils, or clears it on a boot broadcast,
 * and in both cases starts SmartKeyService with EXTRA_UPDATE_NOTIFICATION and broadcasts
 * ACTION_MEDIA_UPDATE.
 */
package com.velnenor.extras.liveware.extension.smartkey.liveware.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.velnenor.extras.liveware.extension.smartkey.utils.ApplicationData;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;

/**
 * The receiver has no instance state, so each onReceive works only from the intent, SmartKeyUtils
 * and shared preferences, and separate broadcasts share nothing except what those stores hold.
 */
public class MediaIntentReceiver extends BroadcastReceiver {

    private static final String MEDIA_BUTTON_ACTION = "android.intent.action.MEDIA_BUTTON";

    /*
     * Different media players code/strings
     */

    /**
     * Generic media player code.
     */
    public final class Generic {
        /**
         * Generic meta data changed action.
         */
        public static final String ACTION_META_CHANGED = "com.android.music.metachanged";

        /**
         * Generic play state changed action.
         */
        public static final String ACTION_PLAY_STATE_CHANGED = "com.android.music.playstatechanged";
        /**
         * Generic playback complete action.
         */
        public static final String ACTION_PLAYBACK_COMPLETE = "com.android.music.playbackcomplete";

        /**
         * Extra.
         */
        public static final String EXTRA_IS_PLAYING = "isplaying";

        /**
         * Extra.
         */
        public static final String EXTRA_PLAYING = "playing";

        /**
         * The private constructor keeps this holder from being instantiated; callers only read its
         * static String constants, which as compile-time constants are allowed even though the
         * class is a non-static inner class.
         */
        private Generic() {}
    }

    /**
     * HTC media player code.
     */
    public final class HtcPlayer {
        /**
         * HTC meta data changed action.
         */
        public static final String ACTION_META_CHANGED = "com.htc.music.metachanged";
        /**
         * HTC play state changed action.
         */
        public static final String ACTION_PLAY_STATE_CHANGED = "com.htc.music.playstatechanged";
        /**
         * HTC playback complete action.
         */
        public static final String ACTION_PLAYBACK_COMPLETE = "com.htc.music.playbackcomplete";

        /**
         * HTC isPlaying extra.
         */
        public static final String EXTRA_IS_PLAYING = "isplaying";

        /**
         * Same pattern as Generic: a constants-only holder that is never instantiated.
         */
        private HtcPlayer() {}
    }

    /**
     * Sony media player code.
     */
    public final class SonyPlayer {
        /**
         * Sony playback paused action.
         */
        public static final String ACTION_PLAYBACK_PAUSED =
                "com.sonyericsson.music.playbackcontrol.ACTION_PAUSED";
        /**
         * Sony playback complete action.
         */
        public static final String ACTION_PLAYBACK_COMPLETE =
                "com.sonyericsson.music.TRACK_COMPLETED";
        /**
         * Sony track prepared action.
         */
        public static final String ACTION_TRACK_PREPARED = "com.sonyericsson.music.TRACK_PREPARED";
        /**
         * Sony playback started action.
         */
        public static final String ACTION_PLAYBACK_STARTED =
                "com.sonyericsson.music.playbackcontrol.ACTION_TRACK_STARTED";
        /**
         * Sony playback skipped action.
         */
        public static final String ACTION_PLAYBACK_SKIPPED =
                "com.sonyericsson.music.playbackcontrol.ACTION_SKIPPED";

        /**
         * Of the five actions registered for this class, isPlaying matches only the started and
         * paused ones; the other three still reach onReceive, store false and record no player.
         */
        private SonyPlayer() {}
    }

    /**
     * Samsung music player code.
     */
    public final class Samsung {
        /**
         * Samsung play state changed action.
         */
        public static final String ACTION_PLAY_STATE_CHANGED = "musicPlayer.service.updatePlayInfo";
        /**
         * Samsung playback complete action.
         */
        public static final String ACTION_PLAYBACK_COMPLETE =
                "musicPlayer.service.updatePlayComplete";
        /**
         * Samsung update info action.
         */
        public static final String ACTION_UPDATE_INFO = "musicPlayer.service.updateMediaInfo";

        /**
         * isPlaying treats all three of these actions alike, recording the same player name and
         * returning false without reading any extra.
         */
        private Samsung() {}
    }

    /**
     * Double Twist player code.
     */
    public final class DoubleTwist {
        /**
         * Double Twist play state changed action.
         */
        public static final String ACTION_PLAY_STATE_CHANGED = "fm.last.android.playstatechanged";
        /**
         * Double Twist meta changed action.
         */
        public static final String ACTION_META_CHANGED = "fm.last.android.metachanged";

        /**
         * Like the other classes from here on, except JRTStudio, MusicX and Winamp, these actions
         * only record the player in isPlaying, and the flag returned for them is false.
         */
        private DoubleTwist() {}
    }

    /**
     * NRGPlayer player code.
     */
    public final class NRGPlayer {
        /**
         * Nrg play state changed action.
         */
        public static final String ACTION_PLAY_STATE_CHANGED =
                "com.mrgreensoft.nrg.player.playstatechanged";
        /**
         * Nrg player meta changed action.
         */
        public static final String ACTION_META_CHANGED = "com.mrgreensoft.nrg.player.metachanged";

        private NRGPlayer() {}
    }

    /**
     * JRT Studio player code.
     */
    public final class JRTStudio {

        /**
         * Jrt play state changed action.
         */
        public static final String ACTION_PLAY_STATE_CHANGED = "com.jrtstudio.music.playstatechanged";

        /**
         * Jrt meta changed action.
         */
        public static final String ACTION_META_CHANGED = "com.jrtstudio.music.metachanged";


        /**
         * Jrt play state changed action.
         */
        public static final String ACTION_PLAY_STATE_CHANGED_ROCKET = "com.jrtstudio.AnotherMusicPlayer.metachanged";

        /**
         * Jrt meta changed action.
         */
        public static final String ACTION_META_CHANGED_ROCKET = "com.jrtstudio.AnotherMusicPlayer.metachanged";

        /**
         * Jrt isPlaying extra.
         */
        public static final String EXTRA_IS_PLAYING = "playing";

        /**
         * isPlaying reads EXTRA_IS_PLAYING for both pairs of actions in this class, but records a
         * player name only for the pair whose constants end in _ROCKET.
         */
        private JRTStudio() {}
    }

    /**
     * MusixMatch media player code.
     */
    public final class MusicX {
        /**
         * MusicX play state changed action.
         */
        public static final String ACTION_PLAY_STATE_CHANGED =
                "com.musixmatch.android.lyrify.playstatechanged";

        /**
         * MusicX meta changed action.
         */
        public static final String ACTION_META_CHANGED =
                "com.musixmatch.android.lyrify.metachanged";

        /**
         * MusicX isPlaying extra.
         */
        public static final String EXTRA_IS_PLAYING = "playing";

        private MusicX() {}
    }

    /**
     * Winamp player code.
     */
    public final class Winamp {
        /**
         * Winamp play state changed action.
         */
        public static final String ACTION_PLAY_STATE_CHANGED =
                "com.nullsoft.winamp.playstatechanged";

        /**
         * Winamp meta changed action.
         */
        public static final String ACTION_META_CHANGED = "com.nullsoft.winamp.metachanged";

        /**
         * Winamp playback complete action.
         */
        public static final String ACTION_PLAYBACK_COMPLETE = "com.nullsoft.winamp.playbackcomplete";

        /**
         * Of these actions, only playback complete sets the flag explicitly; the meta and
         * play-state changes record the player and read no extra.
         */
        private Winamp() {}
    }

    /**
     * Songbird player code.
     */
    public final class Songbird {
        /**
         * Meta changed action.
         */
        public static final String ACTION_META_CHANGED = "com.songbirdnest.mediaplayer.metachanged";

        /**
         * Play state changed action.
         */
        public static final String ACTION_PLAY_STATE_CHANGED =
                "com.songbirdnest.mediaplayer.playstatechanged";

        private Songbird() {}
    }

    /**
     * Meridian player code.
     */
    public final class Meridian {
        /**
         * Meta changed action.
         */
        public static final String ACTION_META_CHANGED = "org.iii.romulus.meridian.metachanged";

        /**
         * Play state changed action.
         */
        public static final String ACTION_PLAY_STATE_CHANGED =
             "org.iii.romulus.meridian.playstatechanged";

        private Meridian() {}
    }

    /**
     * Mixzing player code.
     */
    public final class Mixzing {
        /**
         * Meta changed action.
         */
        public static final String ACTION_META_CHANGED = "com.mixzing.music.metachanged";

        /**
         * Play state changed action.
         */
        public static final String ACTION_PLAY_STATE_CHANGED = "com.mixzing.music.playstatechanged";

        private Mixzing() {}
    }

    /**
     * Music player update action for notification.
     */
    public static final String ACTION_MEDIA_UPDATE =
            "com.sonyericsson.extras.liveware.extension.music.player.update";

    /**
     * Playing string.
     */
    private static final String PLAYING_STRING = "playing";

    /**
     * Standard way to create an intent filter for the music receiver.
     *
     * @return intent filter for the receiver
     */
    public static IntentFilter getIntentFilter() {

        // Register a receiver handling events for supported music players.
        IntentFilter filter = new IntentFilter();
        // Generic
        filter.addAction(Generic.ACTION_PLAY_STATE_CHANGED);
        // Every action added here wakes onReceive, even those isPlaying has no branch for; such
        // actions store a false flag, leave LAST_MUSIC_PLAYER as it was, and still start the
        // service.
        filter.addAction(Generic.ACTION_PLAYBACK_COMPLETE);
        filter.addAction(Generic.ACTION_META_CHANGED);

        // HTC
        filter.addAction(HtcPlayer.ACTION_PLAY_STATE_CHANGED);
        filter.addAction(HtcPlayer.ACTION_META_CHANGED);
        filter.addAction(HtcPlayer.ACTION_PLAYBACK_COMPLETE);

        // Sony
        filter.addAction(SonyPlayer.ACTION_PLAYBACK_COMPLETE);
        filter.addAction(SonyPlayer.ACTION_PLAYBACK_PAUSED);
        filter.addAction(SonyPlayer.ACTION_PLAYBACK_STARTED);
        filter.addAction(SonyPlayer.ACTION_TRACK_PREPARED);
        // TRACK_PREPARED, PLAYBACK_COMPLETE and PLAYBACK_SKIPPED have no branch in isPlaying, so
        // they save playing as false and write no preference.
        filter.addAction(SonyPlayer.ACTION_PLAYBACK_SKIPPED);

        // Samsung
        filter.addAction(Samsung.ACTION_PLAY_STATE_CHANGED);
        filter.addAction(Samsung.ACTION_PLAYBACK_COMPLETE);
        filter.addAction(Samsung.ACTION_UPDATE_INFO);

        // DoubleTwist
        filter.addAction(DoubleTwist.ACTION_PLAY_STATE_CHANGED);
        filter.addAction(DoubleTwist.ACTION_META_CHANGED);

        // JRTStudio
        filter.addAction(JRTStudio.ACTION_META_CHANGED);
        filter.addAction(JRTStudio.ACTION_META_CHANGED_ROCKET);
        filter.addAction(JRTStudio.ACTION_PLAY_STATE_CHANGED);
        filter.addAction(JRTStudio.ACTION_META_CHANGED_ROCKET);

        // MusicX
        filter.addAction(MusicX.ACTION_META_CHANGED);
        filter.addAction(MusicX.ACTION_PLAY_STATE_CHANGED);

        // Winamp
        filter.addAction(Winamp.ACTION_META_CHANGED);
        filter.addAction(Winamp.ACTION_PLAY_STATE_CHANGED);
        filter.addAction(Winamp.ACTION_PLAYBACK_COMPLETE);

        // Songbird
        filter.addAction(Songbird.ACTION_PLAY_STATE_CHANGED);
        filter.addAction(Songbird.ACTION_META_CHANGED);

        // NRGPlayer
        filter.addAction(NRGPlayer.ACTION_META_CHANGED);
        filter.addAction(NRGPlayer.ACTION_PLAY_STATE_CHANGED);

        // Meridian
        filter.addAction(Meridian.ACTION_META_CHANGED);
        filter.addAction(Meridian.ACTION_PLAY_STATE_CHANGED);

        // Mixzing
        filter.addAction(Mixzing.ACTION_PLAY_STATE_CHANGED);
        filter.addAction(Mixzing.ACTION_META_CHANGED);
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Neither boot action is in getIntentFilter; when one does arrive, the saved playback
        // state is cleared instead of being derived from the intent, and isPlaying is not called,
        // so LAST_MUSIC_PLAYER is left untouched.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ||
                "android.intent.action.LOCKED_BOOT_COMPLETED".equals(intent.getAction())) {
            SmartKeyUtils.clearPlaybackInfo(context);
        } else {
            // isPlaying runs first and may write LAST_MUSIC_PLAYER as a side effect; its result is
            // then saved together with the receive time in milliseconds since the epoch.
            SmartKeyUtils.setPlaybackInfo(context, isPlaying(context, intent),
                System.currentTimeMillis());
        }
        // Reached for every broadcast, boot included; ContextCompat calls startForegroundService
        // on newer platforms and startService on older ones.
        Intent serviceIntent = new Intent(context, SmartKeyService.class);
        serviceIntent.putExtra("EXTRA_UPDATE_NOTIFICATION", true);
        ContextCompat.startForegroundService(context, serviceIntent);
        // The update broadcast is an implicit intent carrying only the action, sent after the
        // service start has been requested and after the playback state has been saved or cleared.
        context.sendBroadcast(new Intent().setAction(ACTION_MEDIA_UPDATE));
    }

    /**
     * Check if media is playing.
     *
     * @param context Application context
     * @param intent Intent to parse
     * @return True if a music is playing.
     */
    public boolean isPlaying(Context context, Intent intent) {
        // Each comparison calls equals on the constant, so a null action matches no branch and the
        // method returns false without writing any preference.
        String action = intent.getAction();
        boolean isPlaying = false;
        // Stays empty unless a branch names a player; an empty value at the end is what skips the
        // preference write.
        String possibleMusicPlayer = "";

        // Branches are tested top to bottom and only the first matching one runs, so the order
        // decides the result when two branches could accept the same action string.
        if (Generic.ACTION_PLAY_STATE_CHANGED.equals(action)) {
            possibleMusicPlayer = "com.google.android.music";
            // The isplaying key is checked before playing; for example an intent with playing set
            // to true and no isplaying key yields true from the second branch.
            if (intent.hasExtra(Generic.EXTRA_IS_PLAYING)) {
                isPlaying = intent.getBooleanExtra(Generic.EXTRA_IS_PLAYING, false);
            } else if (intent.hasExtra(PLAYING_STRING)) {
                isPlaying = intent.getBooleanExtra(PLAYING_STRING, false);
            } else {
                // With neither extra present, the result is the inverse of what
                // SmartKeyUtils.isPlaying reports, so a bare state change is treated as a toggle:
                // stored true becomes false and stored false becomes true.
                isPlaying = !SmartKeyUtils.isPlaying(context);
            }
        } else if (Generic.ACTION_META_CHANGED.equals(action)) {
            possibleMusicPlayer = "com.google.android.music";
            // Unlike the play-state branch, a missing extra here gives false directly, with no
            // fallback to the stored state.
            isPlaying = intent.getBooleanExtra(Generic.EXTRA_IS_PLAYING, false);
        } else if (Generic.ACTION_PLAYBACK_COMPLETE.equals(action)) {
            possibleMusicPlayer = "com.google.android.music";
            isPlaying = false;
        } else if (HtcPlayer.ACTION_PLAY_STATE_CHANGED.equals(action)) {
            possibleMusicPlayer = "com.htc.music";
            isPlaying = intent.getBooleanExtra(HtcPlayer.EXTRA_IS_PLAYING, false);
        } else if (HtcPlayer.ACTION_PLAYBACK_COMPLETE.equals(action)) {
            // Playback complete leaves isPlaying at its initial false; only the player name is
            // recorded.
            possibleMusicPlayer = "com.htc.music";
        } else if (HtcPlayer.ACTION_META_CHANGED.equals(action)) {
            possibleMusicPlayer = "com.htc.music";
            isPlaying = intent.getBooleanExtra(HtcPlayer.EXTRA_IS_PLAYING, false);
        } else if (SonyPlayer.ACTION_PLAYBACK_STARTED.equals(action)) {
            // These two actions carry no extra that is read; the action alone decides true for
            // started and false for paused.
            possibleMusicPlayer = "com.sonyericsson.music";
            isPlaying = true;
        } else if (SonyPlayer.ACTION_PLAYBACK_PAUSED.equals(action)) {
            possibleMusicPlayer = "com.sonyericsson.music";
            isPlaying = false;
        } else if (Winamp.ACTION_META_CHANGED.equals(action)) {
            // Meta and play-state changes record the player but read no extra, so the method
            // returns false for them.
            possibleMusicPlayer = "com.nullsoft.winamp";
        } else if (Winamp.ACTION_PLAY_STATE_CHANGED.equals(action)) {
            possibleMusicPlayer = "com.nullsoft.winamp";
        } else if (Winamp.ACTION_PLAYBACK_COMPLETE.equals(action)) {
            possibleMusicPlayer = "com.nullsoft.winamp";
            isPlaying = false;
        }  else if (MusicX.ACTION_META_CHANGED.equals(action)) {
            possibleMusicPlayer = "com.musixmatch.android.lyrify";
            isPlaying = intent.getBooleanExtra(MusicX.EXTRA_IS_PLAYING, false);
        } else if (MusicX.ACTION_PLAY_STATE_CHANGED.equals(action)) {
            possibleMusicPlayer = "com.musixmatch.android.lyrify";
            isPlaying = intent.getBooleanExtra(MusicX.EXTRA_IS_PLAYING, false);
        } else if (JRTStudio.ACTION_META_CHANGED.equals(action)
                || JRTStudio.ACTION_PLAY_STATE_CHANGED.equals(action)) {
            // This pair reads the playing extra but sets no player name, so possibleMusicPlayer
            // stays empty and the previously stored LAST_MUSIC_PLAYER is kept.
            isPlaying = intent.getBooleanExtra(JRTStudio.EXTRA_IS_PLAYING, false);
        } else if (JRTStudio.ACTION_META_CHANGED_ROCKET.equals(action)
                || JRTStudio.ACTION_PLAY_STATE_CHANGED_ROCKET.equals(action)) {
            possibleMusicPlayer = "com.jrtstudio.AnotherMusicPlayer";
            isPlaying = intent.getBooleanExtra(JRTStudio.EXTRA_IS_PLAYING, false);
        } else if (Songbird.ACTION_META_CHANGED.equals(action)
                || Songbird.ACTION_PLAY_STATE_CHANGED.equals(action)) {
            // From here on, every branch only records a player name; isPlaying keeps its initial
            // false, so for example a play-state change from this class returns false whatever
            // extras the intent carries.
            possibleMusicPlayer = "com.songbirdnest.mediaplayer";
        } else if (Meridian.ACTION_META_CHANGED.equals(action)
                || Meridian.ACTION_PLAY_STATE_CHANGED.equals(action)) {
            possibleMusicPlayer = "org.iii.romulus.meridian";
        } else if (Samsung.ACTION_PLAY_STATE_CHANGED.equals(action)
                || Samsung.ACTION_PLAYBACK_COMPLETE.equals(action)
                || Samsung.ACTION_UPDATE_INFO.equals(action)) {
            // Any of the three actions maps to the same package name.
            possibleMusicPlayer = "com.sec.android.app.music";
        } else if (DoubleTwist.ACTION_PLAY_STATE_CHANGED.equals(action)
                || DoubleTwist.ACTION_META_CHANGED.equals(action)) {
            possibleMusicPlayer = "com.doubleTwist.androidPlayer";
        } else if (NRGPlayer.ACTION_PLAY_STATE_CHANGED.equals(action)
                || NRGPlayer.ACTION_META_CHANGED.equals(action)) {
            possibleMusicPlayer = "com.mrgreensoft.nrg.player";
        } else if (Mixzing.ACTION_PLAY_STATE_CHANGED.equals(action)
                || Mixzing.ACTION_META_CHANGED.equals(action)) {
            possibleMusicPlayer = "com.mixzing.basic";
        }

        // Only a matched player overwrites LAST_MUSIC_PLAYER; an unmatched action or the branch
        // that sets no name leaves the earlier value in place.
        if (!possibleMusicPlayer.equals("")) {
            // store last used player
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                    ApplicationData.getAppContext());
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LAST_MUSIC_PLAYER", possibleMusicPlayer);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the receiver does not block on storage.
            editor.apply();
        }
        // The flag is returned even when no branch matched, in which case it is the initial false.
        return isPlaying;
    }
}
