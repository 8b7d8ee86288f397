package com.velnenor.extras.liveware.extension.smartkey.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.view.activity.PermissionActivityMain;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * General helper methods when interacting with or using the SmartKey extension.
 */
public final class SmartKeyUtils {
    /** Tag used for logging debug information. */
    public static final String TAG = "SmartKey";
    /** The value of the VOICE_COMMAND action key. */
    public static final String VOICE_COMMAND = "VOICE_COMMAND";
    /** The value of the LAST_MUSIC_PLAYER action key. */
    public static final String LAST_MUSIC_PLAYER = "LAST_MUSIC_PLAYER";
    /** Shared preferences key for the current music player name. */
    public static final String MUSIC_PLAYER_NAME = "MUSIC_PLAYER_NAME";
    /** Shared preferences key for the user chosen music player package name. */
    public static final String MUSIC_PLAYER_PACKAGE = "MUSIC_PLAYER_PACKAGE";
    /** Google android music player. **/
    public static final String ANDROID_DEFAULT_PLAYER = "com.google.android.music";

    public static final String ANDROID_DEFAULT_PLAYER_ANDROID_M = "com.android.music";
    /** Sony default music player. */
    public static final String SONY_PLAYER = "com.sonyericsson.music";
    /** Samsung default music player. */
    public static final String SAMSUNG_PLAYER = "com.sec.android.app.music";
    /** Htc default music player. */
    public static final String HTC_PLAYER = "com.htc.music";
    /** MixZing music player. */
    public static final String MIXZING_PLAYER = "com.mixzing.basic";
    /** Songbird music player. */
    public static final String SONGBIRD_PLAYER = "com.songbirdnest.mediaplayer";
    /** Winamp music player. */
    public static final String WINAMP_PLAYER = "com.nullsoft.winamp";
    /** Musixmatch music player. */
    public static final String MUSICX_PLAYER = "com.musixmatch.android.lyrify";
    /** Meridian music player. */
    public static final String MERIDIAN_PLAYER = "org.iii.romulus.meridian";
    /** Nrg music player. */
    public static final String NRG_PLAYER = "com.mrgreensoft.nrg.player";
    /** N7player music player. */
    public static final String N7_PLAYER = "com.n7mobile.nplayer";
    /** Rocket music player. */
    public static final String ROCKET_PLAYER = "com.jrtstudio.AnotherMusicPlayer";
    /** DoubleTwist music player. */
    public static final String DOUBLETWIST_PLAYER = "com.doubleTwist.androidPlayer";
    /** Sony Music Unlimited player. */
    public static final String MUSIC_UNLIMITED_PLAYER = "com.sony.snei.mu.phone";
    /** Sony radio. */
    public static final String SONY_RADIO = "com.sonyericsson.fmradio";
    /** Samsung radio. */
    public static final String SAMSUNG_RADIO = "com.sec.android.app.fm";
    /** Htc radio. */
    public static final String HTC_RADIO = "com.htc.fm";
    /** Spotify music player. */
    public static final String SPOTIFY_MUSIC_PLAYER = "com.spotify.music";
    /** Default exception message for missing context. */
    private static final String CONTEXT_NULL_EXCEPTION_MSG = "Context is null";
    /** Shared preference field for the current timeStamp. */
    private static final String TIMESTAMP = "timestamp";
    /** Shared preference field for the current play /pause status. */
    private static final String IS_PLAYING = "is_playing";
    /** Semc module theme accent color. */
    private static final String SEMC_THEME_COLOR = "semc_theme_accent_color";
    /** Sony module theme accent color for light coloring. */
    private static final String SOMC_THEME_COLOR_LIGHT = "somc_theme_accent_color_light";
    /** Default package name mainly used for getting themeColor. */
    private static final String DEF_PACKAGE = "com.sonyericsson.uxp";
    /** The default type of the color used for getting themeColor. */
    private static final String DEF_TYPE_COLOR = "color";
    /** Older Spotify music player package name. */
    private static final String SPOTIFY_PLAYER = "com.spotify.mobile.android.ui";
    /** The beginning of the spotify play string. */
    private static final String SPOTIFY_BASE_STRING = "spotify:track:";
    /** A list over the default music players priorities. **/
    private final static String[] PRIORITY_MUSIC_PLAYERS =
        {SONY_PLAYER, MUSIC_UNLIMITED_PLAYER, WINAMP_PLAYER, SPOTIFY_PLAYER};
    /** A list over the supported music players. **/
    private final static String[] SUPPORTED_MUSIC_PLAYERS = {
            SONY_PLAYER, HTC_PLAYER, ANDROID_DEFAULT_PLAYER, SAMSUNG_PLAYER, MIXZING_PLAYER,
            SONGBIRD_PLAYER, WINAMP_PLAYER, MUSICX_PLAYER, MERIDIAN_PLAYER, NRG_PLAYER,
            N7_PLAYER, ROCKET_PLAYER, DOUBLETWIST_PLAYER, SPOTIFY_PLAYER, MUSIC_UNLIMITED_PLAYER,
            SONY_RADIO, HTC_RADIO, SAMSUNG_RADIO};
    /** Manufacturer name Sony devices. */
    private static final String MANUFACTURER_SONY = "sony";
    /** Manufacturer name HTC devices. */
    private static final String MANUFACTURER_HTC = "htc";
    /** Manufacturer name Samsung devices. */
    private static final String MANUFACTURER_SAMSUNG = "samsung";

    private SmartKeyUtils() {
    }

    /**
     * Gets the action value for the given slot and from the ActionType.
     *
     * @param actionType
     *            The ActionType
     * @param position
     *            The slot id of the ActionType
     * @return The action value for the given slot and ActionType
     */
    public static String getActionByItem(ActionType actionType, int position) {
        // The music-player and radio probes run on every call, even for modes that do not use
        // them. Both query the package manager.
        Context context = ApplicationData.getAppContext();
        boolean hasMusicPlayer = getMediaPlayers().size() > 0;
        boolean hasRadio = getRadioIntent() != null;

        String returnString = null;
        switch (actionType) {
        case MUSIC_MODE:
            String[] musicModeArray = context.getResources().getStringArray(R.array.music_actions);
            // A position past the end of the array leaves the result null. It is not an empty
            // string.
            if (position < musicModeArray.length) {
                returnString = getMusicActionForDialogSelection(musicModeArray[position]);
            }
            break;
        case CALL_MODE:
            String[] callModeArray;
            // HTC devices use a separate call action array. getItemByAction must pick the same
            // array, or slot positions and indices will not line up.
            if (Build.MANUFACTURER.toLowerCase().contains(MANUFACTURER_HTC)) {
                callModeArray = context.getResources().getStringArray(R.array.call_actions_htc);
            } else {
                callModeArray = context.getResources().getStringArray(R.array.call_actions);
            }
            if (position < callModeArray.length) {
                returnString = getCallActionForDialogSelection(callModeArray[position]);
            }
            break;
        case IDLE_MODE:
            String[] idleModeArray;
            // The short idle array is used only when neither a player nor a radio is present. This
            // choice must match getItemByAction, which rebuilds the same array to map back to an
            // index.
            if (!hasMusicPlayer && !hasRadio) {
                idleModeArray = context.getResources().getStringArray(
                        R.array.idle_actions_no_music_no_radio);
            } else {
                idleModeArray = context.getResources()
                        .getStringArray(R.array.idle_actions);
            }
            if (position < idleModeArray.length) {
                returnString = getIdleActionForDialogSelection(idleModeArray[position]);
            }
            break;
        default:
            break;
        }
        return returnString;
    }

    /**
     * Gets the ActionType value for the dialog choice from the music dialog
     * menu.
     *
     * @param dialogValue
     *            String from the music array items
     * @return The ActionKey for the ActionType
     */
    public static String getMusicActionForDialogSelection(String dialogValue) {
        // Each dialog label is compared with a localized string resource. A label that matches
        // nothing gives an empty string, not null. dialogValue must be non-null.
        String action = "";
        Context context = ApplicationData.getAppContext();

        if (dialogValue.equals(context
                .getString(R.string.CPOK_MUSIC_DIALOG_ACTION_PLAY_PAUSE_MUSIC))) {
            action = context.getString(R.string.CPOK_MUSIC_ACTION_PLAY_PAUSE_MUSIC);
        } else if (dialogValue.equals(context
                .getString(R.string.CPOK_MUSIC_DIALOG_NEXT_TRACK))) {
            action = context.getString(R.string.CPOK_MUSIC_ACTION_NEXT_TRACK);
        } else if (dialogValue.equals(context
                .getString(R.string.CPOK_MUSIC_DIALOG_ACTION_PREVIUS_TRACK))) {
            action = context.getString(R.string.CPOK_MUSIC_ACTION_PREVIUS_TRACK);
        } else if (dialogValue.equals(context
                .getString(R.string.CPOK_DIALOG_ACTION_VOLUME_UP))) {
            action = context.getString(R.string.CPOK_ACTION_VOLUME_UP);
        } else if (dialogValue.equals(context
                .getString(R.string.CPOK_DIALOG_ACTION_VOLUME_DOWN))) {
            action = context.getString(R.string.CPOK_ACTION_VOLUME_DOWN);
        } else if (dialogValue.equals(context
                .getString(R.string.CPOK_DIALOG_ACTION_VOICE_COMMAND))) {
            action = context.getString(R.string.CPOK_ACTION_VOICE_COMMAND);
        } else if (dialogValue.equals(context
                .getString(R.string.CPOK_DIALOG_ACTION_NO_ACTION))) {
            action = context.getString(R.string.CPOK_ACTION_NO_ACTION);
        }
        return action;
    }

    /**
     * Gets the ActionKey value for the choice in the key value store.
     *
     * @param actionValue
     *            String from the key value store
     * @return The array item for the choice from the key value store.
     */
    public static String getMusicArrayItemForSelectionAction(String actionValue) {
        // This is the reverse of getMusicActionForDialogSelection: a stored action key goes back
        // to its dialog label. An unknown key gives an empty string.
        String dialogItem = "";
        Context context = ApplicationData.getAppContext();
        if (actionValue.equals(context.getString(R.string.CPOK_MUSIC_ACTION_PLAY_PAUSE_MUSIC))) {
            dialogItem = context.getString(R.string.CPOK_MUSIC_DIALOG_ACTION_PLAY_PAUSE_MUSIC);
        } else if (actionValue.equals(context.getString(R.string.CPOK_MUSIC_ACTION_NEXT_TRACK))) {
            dialogItem = context.getString(R.string.CPOK_MUSIC_DIALOG_NEXT_TRACK);
        } else if (actionValue.equals(context.getString(R.string.CPOK_MUSIC_ACTION_PREVIUS_TRACK))) {
            dialogItem = context.getString(R.string.CPOK_MUSIC_DIALOG_ACTION_PREVIUS_TRACK);
        } else if (actionValue.equals(context.getString(R.string.CPOK_ACTION_VOLUME_UP))) {
            dialogItem = context.getString(R.string.CPOK_DIALOG_ACTION_VOLUME_UP);
        } else if (actionValue.equals(context.getString(R.string.CPOK_ACTION_VOLUME_DOWN))) {
            dialogItem = context.getString(R.string.CPOK_DIALOG_ACTION_VOLUME_DOWN);
        } else if (actionValue.equals(context.getString(R.string.CPOK_ACTION_VOICE_COMMAND))) {
            dialogItem = context.getString(R.string.CPOK_DIALOG_ACTION_VOICE_COMMAND);
        } else if (actionValue.equals(context.getString(R.string.CPOK_ACTION_NO_ACTION))) {
            dialogItem = context.getString(R.string.CPOK_DIALOG_ACTION_NO_ACTION);
        }
        return dialogItem;
    }

    /**
     * Gets the ActionType value for the dialog choice from the call dialog
     * menu.
     *
     * @param dialogValue
     *            String from the call array items
     * @return The ActionKey for the ActionType
     */
    public static String getCallActionForDialogSelection(String dialogValue) {
        // Maps a call dialog label to its stored action key. The volume and no-action entries
        // share keys with the other modes. An unmatched label gives an empty string.
        String action = "";
        Context context = ApplicationData.getAppContext();

        if (dialogValue.equals(context.getString(R.string.CPOK_CALL_DIALOG_ACTION_ANSWER_END_CALL))) {
            action = context.getString(R.string.CPOK_CALL_ACTION_ANSWER_END_CALL);
        } else if (dialogValue.equals(context
                .getString(R.string.CPOK_CALL_DIALOG_ACTION_REJECT_CALL))) {
            action = context.getString(R.string.CPOK_CALL_ACTION_REJECT_CALL);
        } else if (dialogValue.equals(context
                .getString(R.string.CPOK_CALL_DIALOG_ACTION_MUTE_UNMUTE_MICROPHONE))) {
            action = context.getString(R.string.CPOK_CALL_ACTION_MUTE_UNMUTE_MICROPHONE);
        } else if (dialogValue.equals(context
                .getString(R.string.CPOK_DIALOG_ACTION_VOLUME_UP))) {
            action = context.getString(R.string.CPOK_ACTION_VOLUME_UP);
        } else if (dialogValue.equals(context
                .getString(R.string.CPOK_DIALOG_ACTION_VOLUME_DOWN))) {
            action = context.getString(R.string.CPOK_ACTION_VOLUME_DOWN);
        } else if (dialogValue.equals(context
                .getString(R.string.CPOK_DIALOG_ACTION_NO_ACTION))) {
            action = context.getString(R.string.CPOK_ACTION_NO_ACTION);
        }
        return action;
    }

    /**
     * Gets the ActionKey value for the choice in the key value store.
     *
     * @param actionValue
     *            String from the key value store
     * @return The array item for the choice from the key value store.
     */
    public static String getCallArrayItemForSelectionAction(String actionValue) {
        // This is the reverse of getCallActionForDialogSelection. An unmatched action gives an
        // empty string.
        String dialogItem = "";
        Context context = ApplicationData.getAppContext();
        if (actionValue.equals(context.getString(R.string.CPOK_CALL_ACTION_ANSWER_END_CALL))) {
            dialogItem = context.getString(R.string.CPOK_CALL_DIALOG_ACTION_ANSWER_END_CALL);
        } else if (actionValue.equals(context.getString(R.string.CPOK_CALL_ACTION_REJECT_CALL))) {
            dialogItem = context.getString(R.string.CPOK_CALL_DIALOG_ACTION_REJECT_CALL);
        } else if (actionValue
                .equals(context.getString(R.string.CPOK_CALL_ACTION_MUTE_UNMUTE_MICROPHONE))) {
            dialogItem = context.getString(R.string.CPOK_CALL_DIALOG_ACTION_MUTE_UNMUTE_MICROPHONE);
        } else if (actionValue.equals(context.getString(R.string.CPOK_ACTION_VOLUME_UP))) {
            dialogItem = context.getString(R.string.CPOK_DIALOG_ACTION_VOLUME_UP);
        } else if (actionValue.equals(context.getString(R.string.CPOK_ACTION_VOLUME_DOWN))) {
            dialogItem = context.getString(R.string.CPOK_DIALOG_ACTION_VOLUME_DOWN);
        } else if (actionValue.equals(context.getString(R.string.CPOK_ACTION_NO_ACTION))) {
            dialogItem = context.getString(R.string.CPOK_DIALOG_ACTION_NO_ACTION);
        }
        return dialogItem;
    }

    /**
     * Gets the ActionType value for the dialog choice from the idle dialog
     * menu.
     *
     * @param dialogValue
     *            String from the idle array items
     * @return The ActionKey for the ActionType
     */
    public static String getIdleActionForDialogSelection(String dialogValue) {
        // Maps an idle dialog label to its stored action key. For voice search the stored value is
        // the dialog string resource itself, so both directions use the same text.
        String action = "";
        Context context = ApplicationData.getAppContext();

        if (dialogValue.equals(context
                .getString(R.string.CPOK_IDLE_DIALOG_ACTION_START_MUSIC_PLAYER))) {
            action = context.getString(R.string.CPOK_IDLE_ACTION_START_MUSIC_PLAYER);
        } else if (dialogValue.equals(context
                .getString(R.string.CPOK_IDLE_DIALOG_ACTION_START_RADIO))) {
            action = context.getString(R.string.CPOK_IDLE_ACTION_START_RADIO);
        } else if (dialogValue.equals(context.getString(R.string.CPOK_DIALOG_ACTION_VOLUME_UP))) {
            action = context.getString(R.string.CPOK_ACTION_VOLUME_UP);
        } else if (dialogValue.equals(context.getString(R.string.CPOK_DIALOG_ACTION_VOLUME_DOWN))) {
            action = context.getString(R.string.CPOK_ACTION_VOLUME_DOWN);
        } else if (dialogValue.equals(context
                .getString(R.string.CPOK_DIALOG_ACTION_VOICE_COMMAND))) {
            action = context.getString(R.string.CPOK_ACTION_VOICE_COMMAND);
        } else if (dialogValue
                .equals(context.getString(R.string.CPOK_IDLE_DIALOG_ACTION_VOICE_SEARCH))) {
            action = context.getString(R.string.CPOK_IDLE_DIALOG_ACTION_VOICE_SEARCH);
        } else if (dialogValue.equals(context.getString(R.string.CPOK_DIALOG_ACTION_NO_ACTION))) {
            action = context.getString(R.string.CPOK_ACTION_NO_ACTION);
        }
        return action;
    }

    /**
     * Gets the ActionKey value for the choice in the key value store.
     *
     * @param actionValue
     *            String from the key value store
     * @return The array item for the choice from the key value store.
     */
    public static String getIdleArrayItemForSelectionAction(String actionValue) {
        // Maps a stored idle action back to its dialog label. An unmatched action gives an empty
        // string.
        String dialogItem = "";
        Context context = ApplicationData.getAppContext();
        if (actionValue.equals(context.getString(R.string.CPOK_IDLE_ACTION_START_MUSIC_PLAYER))) {
            dialogItem = context.getString(R.string.CPOK_IDLE_DIALOG_ACTION_START_MUSIC_PLAYER);
        } else if (actionValue.equals(context.getString(R.string.CPOK_IDLE_ACTION_START_RADIO))) {
            dialogItem = context.getString(R.string.CPOK_IDLE_DIALOG_ACTION_START_RADIO);
        } else if (actionValue.equals(context.getString(R.string.CPOK_ACTION_VOLUME_UP))) {

            dialogItem = context.getString(R.string.CPOK_DIALOG_ACTION_VOLUME_UP);
        } else if (actionValue.equals(context.getString(R.string.CPOK_ACTION_VOLUME_DOWN))) {
            dialogItem = context.getString(R.string.CPOK_DIALOG_ACTION_VOLUME_DOWN);
        } else if (actionValue.equals(context.getString(R.string.CPOK_ACTION_VOICE_COMMAND))) {
            dialogItem = context.getString(R.string.CPOK_DIALOG_ACTION_VOICE_COMMAND);
        } else if (actionValue
                .equals(context.getString(R.string.CPOK_IDLE_DIALOG_ACTION_VOICE_SEARCH))) {
            dialogItem = context.getString(R.string.CPOK_IDLE_DIALOG_ACTION_VOICE_SEARCH);
        } else if (actionValue.equals(context.getString(R.string.CPOK_ACTION_NO_ACTION))) {
            dialogItem = context.getString(R.string.CPOK_DIALOG_ACTION_NO_ACTION);
        }
        return dialogItem;
    }

    /**
     * Gets the array index for the choice in the key value store.
     *
     * @param type
     *            The ActionType (MUSIC_MODE, CALL_MODE, IDLE_MODE)
     * @param action
     *            String from the key value store
     * @return The array index for the choice from the key value store.
     */
    public static int getItemByAction(ActionType type, String action) {
        // The index defaults to 0, so an unknown or unmatched action selects the first array
        // entry.
        int returnValue = 0;
        String item = "";
        Context context = ApplicationData.getAppContext();

        boolean hasMusicPlayer = getMediaPlayers().size() > 0;
        boolean hasRadio = getRadioIntent() != null;

        String[] actionsArray = null;
        switch (type) {
        case MUSIC_MODE:
            actionsArray = context.getResources().getStringArray(R.array.music_actions);
            item = getMusicArrayItemForSelectionAction(action);
            break;
        case CALL_MODE:
            if (Build.MANUFACTURER.toLowerCase().contains(MANUFACTURER_HTC)) {
                actionsArray = context.getResources().getStringArray(R.array.call_actions_htc);
            } else {
                actionsArray = context.getResources().getStringArray(R.array.call_actions);
            }
            item = getCallArrayItemForSelectionAction(action);
            break;
        case IDLE_MODE:
            if (!hasMusicPlayer && !hasRadio) {
                actionsArray = context.getResources().getStringArray(
                        R.array.idle_actions_no_music_no_radio);
            } else {
                actionsArray = context.getResources().getStringArray(R.array.idle_actions);
            }
            item = getIdleArrayItemForSelectionAction(action);
            break;
        default:
            break;
        }

        // Every match overwrites the index, so if a label appears twice, the last index wins.
        if (actionsArray != null) {
            for (int i = 0; i < actionsArray.length; i++) {
                if (actionsArray[i].equals(item)) {
                    returnValue = i;
                }
            }
        }
        return returnValue;
    }

    /**
     * Gets the default action for the given slot of the ActionType.
     *
     * @param actionType
     *            The ActionType (MUSIC_MODE, CALL_MODE, IDLE_MODE)
     * @param position
     *            The id of the slot of the ActionType you want to get the data
     *            for
     * @return The ActionKey for the ActionType
     */
    public static String getDefaultAction(ActionType actionType, int position) {
        Context context = ApplicationData.getAppContext();
        String returnString = null;
        switch (actionType) {
        case MUSIC_MODE:
            String[] musicModeArray = context.getResources().getStringArray(
                    R.array.default_music_actions);
            if (position < musicModeArray.length) {
                returnString = musicModeArray[position];
            }
            break;
        case CALL_MODE:
            String[] callModeArray = context.getResources().getStringArray(
                    R.array.default_call_actions);
            if (position < callModeArray.length) {
                returnString = callModeArray[position];
            }
            break;
        case IDLE_MODE:
            // The idle default is downgraded to no action when there is nothing to start. For
            // example, if the default is start-music-player and neither a player nor a radio is
            // installed, the no-action key is returned instead.
            Resources resource = context.getResources();
            String[] idleModeArray = resource.getStringArray(R.array.default_idle_actions);
            if (position < idleModeArray.length) {
                returnString = idleModeArray[position];
            }
            boolean hasMusicPlayer = getMediaPlayers().size() > 0;
            boolean hasRadio = getRadioIntent() != null;
            if (!hasMusicPlayer && !hasRadio
                    && returnString.equals(resource
                            .getString(R.string.CPOK_IDLE_ACTION_START_MUSIC_PLAYER))) {
                returnString = resource.getString(R.string.CPOK_ACTION_NO_ACTION);
            }
            break;
        default:
            break;
        }
        return returnString;
    }

    /**
     * Gets an array of default action for the requested ActionType.
     *
     * @param actionType
     *            The ActionType (MUSIC_MODE, CALL_MODE, IDLE_MODE)
     * @return An array list with the default values
     */
    public static List<String> getDefaultActions(ActionType actionType) {
        Context context = ApplicationData.getAppContext();

        // A fresh mutable list is built, so the replacement below does not touch the resource
        // array.
        List<String> arrayList = new ArrayList<String>();
        switch (actionType) {
        case MUSIC_MODE:
            arrayList
                    .addAll(Arrays.asList(context.getResources().getStringArray(
                            R.array.default_music_actions)));
            break;
        case CALL_MODE:
            arrayList.addAll(Arrays.asList(context.getResources().getStringArray(
                    R.array.default_call_actions)));
            break;
        case IDLE_MODE:
            arrayList.addAll(Arrays.asList(context.getResources().getStringArray(
                    R.array.default_idle_actions)));
            Resources resource = context.getResources();
            boolean hasMusicPlayer = getMediaPlayers().size() > 0;
            boolean hasRadio = getRadioIntent() != null;
            // Only the first start-music-player entry is replaced. indexOf finds a single position
            // and set changes only that one.
            if (!hasMusicPlayer && !hasRadio) {
                String startMusicPlayerValue =
                        resource.getString(R.string.CPOK_IDLE_ACTION_START_MUSIC_PLAYER);
                if (arrayList.indexOf(startMusicPlayerValue) != -1) {
                    arrayList.set(arrayList.indexOf(startMusicPlayerValue), resource
                            .getString(R.string.CPOK_ACTION_NO_ACTION));
                }
            }
            break;
        default:
            break;
        }
        return arrayList;
    }

    /**
     * Gets the resource image id from the KeyType.
     *
     * @param keyType
     *            The KeyType (SINGLE, DOUBLE, TRIPLE)
     * @return The resource image id value after the KeyType
     */
    public static int getKeyImage(KeyType keyType) {
        int returnValue = 0;
        switch (keyType) {
        case SINGLE:
            returnValue = R.drawable.key_single;
            break;
        case DOUBLE:
            returnValue = R.drawable.key_double;
            break;
        case TRIPLE:
            returnValue = R.drawable.key_triple;
            break;
        default:
            // This drawable is used only for an enum value with no case of its own.
            returnValue = android.R.drawable.alert_light_frame;
            break;
        }
        return returnValue;
    }

    /**
     * Acquires an intent to launch the currently selected music player. In case
     * of no selected music player the following list of music players is
     * traversed until one is found: HTC_PLAYER SONY_PLAYER SAMSUNG_PLAYER
     * ANDROID_DEFAULT_PLAYER ANDROID_DEFAULT_PLAYER_ANDROID_M. If the last used
     * player is selected and known, that player is launched instead.
     *
     * @return The intent to launch the user selected music player if no music
     *         player is selected it will launch the first found music player in
     *         the list above.
     */
    public static Intent getMusicPlayerIntent() {
        Log.d(TAG, "Looking for " + ANDROID_DEFAULT_PLAYER);
        String lastPlayerUsed = ApplicationData.getAppContext().getString(
                R.string.CPOK_LAST_PLAYER_USED);
        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(ApplicationData
                .getAppContext());

        // The last-player-used string acts as a marker meaning no explicit player is chosen. It is
        // also the preference default, so an unset preference reads the same as choosing "last
        // used".
        String musicPlayerPackage = sh_Pref.getString(MUSIC_PLAYER_PACKAGE, lastPlayerUsed);
        Intent musicIntent = null;
        // A launch intent is looked up for the chosen package only when a real package is stored.
        // The fallbacks below run only while the intent is still null.
        if (!musicPlayerPackage.equals(ApplicationData.getAppContext().getString(
                R.string.CPOK_LAST_PLAYER_USED))) {

            musicIntent = ApplicationData.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(musicPlayerPackage);
        }

        // Fallback order: HTC, Sony, Samsung, Google, then the AOSP player. The first installed
        // one wins.
        if (musicIntent == null) {
            Log.d(TAG, "Looking for " + HTC_PLAYER);
            musicIntent = ApplicationData.getAppContext().getPackageManager().
                    getLaunchIntentForPackage(HTC_PLAYER);
        }

        if (musicIntent == null) {
            Log.d(TAG, "Looking for " + SONY_PLAYER);
            musicIntent = ApplicationData.getAppContext().getPackageManager().
                    getLaunchIntentForPackage(SONY_PLAYER);
        }

        if (musicIntent == null) {
            Log.d(TAG, "Looking for " + SAMSUNG_PLAYER);
            musicIntent = ApplicationData.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(SAMSUNG_PLAYER);
        }

        if (musicIntent == null) {
            musicIntent = ApplicationData.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(ANDROID_DEFAULT_PLAYER);
        }

        if (musicIntent == null) {
            musicIntent = ApplicationData.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(ANDROID_DEFAULT_PLAYER_ANDROID_M);
        }

        // When "last used" is selected and a last player is recorded, that player overrides every
        // fallback found above, as long as it can still be launched.
        String lastPlayer = sh_Pref.getString(LAST_MUSIC_PLAYER, null);
        if (musicPlayerPackage.equals(lastPlayerUsed) && lastPlayer != null) {
            Intent lastPlayerIntent = ApplicationData.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(lastPlayer);
            musicIntent = lastPlayerIntent != null ? lastPlayerIntent : musicIntent;
            Log.d(TAG, "LAST PLAYER " + lastPlayer);

        }

        // TODO:Handle empty intent. Hide menu options?
        if (musicIntent == null) {
            Log.d(TAG, "No player found.");
        }
        return musicIntent;
    }

    /**
     * Gets Component name for the currently selected media component. If no
     * player is selected the last used one is selected.
     *
     * @param context
     *            The current context.
     *
     * @return The component name for the selected music player.
     */
    public static ComponentName getMediaPlayerComponent(Context context) {
        // The preferences come from the given context, but the receivers and strings are read
        // through the application context.
        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(context);

        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        List<ResolveInfo> receivers = ApplicationData.getAppContext().getApplicationContext()
                .getPackageManager()
                .queryBroadcastReceivers(mediaButtonIntent, PackageManager.GET_ACTIVITIES);
        String player = "";
        // When no idle key starts the music player, the stored package is ignored and the "last
        // used" marker is used instead.
        if (!isMusicPlayerSelected()) {
            player = ApplicationData.getAppContext().getApplicationContext().getResources()
                    .getString(R.string.CPOK_LAST_PLAYER_USED);
        } else {
            player = sh_Pref.getString(MUSIC_PLAYER_PACKAGE, ApplicationData.getAppContext()
                    .getApplicationContext().getResources()
                    .getString(R.string.CPOK_LAST_PLAYER_USED));
        }

        // Only receivers of ACTION_MEDIA_BUTTON are considered. The first receiver from the
        // matching package is returned, and null is returned if none matches.
        for (int j = 0; j < receivers.size(); j++) {
            if (player.equals(ApplicationData.getAppContext().getResources()
                    .getString(R.string.CPOK_LAST_PLAYER_USED))) {
                if (receivers.get(j).activityInfo.packageName.equals(sh_Pref.getString(
                        LAST_MUSIC_PLAYER, ""))) {
                    return new ComponentName(receivers.get(j).activityInfo.packageName, receivers
                            .get(j).activityInfo.name);
                }
            } else {
                if (receivers.get(j).activityInfo.packageName.equals(sh_Pref.getString(
                        MUSIC_PLAYER_PACKAGE, null))) {
                    return new ComponentName(receivers.get(j).activityInfo.packageName, receivers
                            .get(j).activityInfo.name);
                }
            }
        }
        return null;
    }

    /**
     * Gets Component name for the media player using the supplied package name.
     *
     * @param packageName
     *            of the media player to fetch.
     *
     * @return The component name for the selected music player, or null if not
     *         found.
     */
    public static ComponentName getMusicPlayerComponentFromPackage(String packageName) {
        Context context = ApplicationData.getAppContext();
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        List<ResolveInfo> receivers = context
                .getApplicationContext()
                .getPackageManager()
                .queryBroadcastReceivers(mediaButtonIntent,
                        PackageManager.GET_ACTIVITIES);

        // The package name must match exactly. A null packageName gives null, because equals(null)
        // is false.
        for (int i = 0; i < receivers.size(); i++) {
            if (receivers.get(i).activityInfo.packageName.equals(packageName)) {
                return new ComponentName(receivers.get(i).activityInfo.packageName,
                        receivers.get(i).activityInfo.name);
            }
        }
        return null;
    }

    /**
     * Gets the intent to start the radio player. The following list of
     * players is traversed until one is found: SONY_RADIO HTC_RADIO
     * SAMSUNG_RADIO.
     *
     * @return The intent to launch the radio player if no radio player is
     *         available it will return null.
     */
    public static Intent getRadioIntent() {

        // Probe order is Sony, HTC, then Samsung. The first radio with a launch intent wins, and
        // null is returned if there is none.
        Log.d(TAG, "Looking for " + SONY_RADIO);
        Intent radioIntent = ApplicationData.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(SONY_RADIO);
        if (radioIntent == null) {
            Log.d(TAG, "Looking for " + HTC_RADIO);
            radioIntent = ApplicationData.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(HTC_RADIO);
        }

        if (radioIntent == null) {
            Log.d(TAG, "Looking for " + SAMSUNG_RADIO);
            radioIntent = ApplicationData.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(SAMSUNG_RADIO);
        }

        if (radioIntent == null) {
            Log.d(TAG, "No radio found.");
        }
        return radioIntent;
    }

    /**
     * If string in resources is found it will be fetched and used.
     *
     * @param value
     *            String key to fetch from resources.
     * @return If resources was found it will return the found value, else the
     *         supplied string will be returned in the original format.
     */
    public static String getValueStringFromKey(String value) {
        String resString = value;
        // The redial action key is redirected to the no-action key before the resource lookup, so
        // it resolves to the no-action text.
        if (TextUtils.equals(value, "CPOK_IDLE_ACTION_REDAIL_LAST_NUMBER")) {
            // The redial action is mapped to no action
            resString = "CPOK_ACTION_NO_ACTION";
        }

        // getIdentifier returns 0 for an unknown name. In that case, or if anything throws, the
        // key is returned unchanged.
        try {
            int resId = ApplicationData.getAppContext().getResources()
                    .getIdentifier(resString, "string",
                            ApplicationData.getAppContext().getPackageName());

            if (resId != 0) {
                resString = ApplicationData.getAppContext().getString(resId);
            }
        } catch (Exception e) {

        }

        return resString;
    }

    /**
     * Sets the current playing status in shared preferences.
     *
     * @param context
     *            The context to use.
     * @param isPlaying
     *            The new playing status.
     * @param timeStamp
     *            The time stamp to store.
     */
    public static void setPlaybackInfo(Context context, boolean isPlaying, long timeStamp) {
        // A null context is rejected up front rather than failing inside PreferenceManager.
        if (context == null) {
            throw new IllegalArgumentException(CONTEXT_NULL_EXCEPTION_MSG);
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(TIMESTAMP, timeStamp);
        edit.putBoolean(IS_PLAYING, isPlaying);
        // apply() writes asynchronously. setIsPlaying uses commit(), which writes synchronously.
        edit.apply();
    }

    /**
     * Clears the playing status and time stamp in shared preferences.
     *
     * @param context
     *            The context to use.
     */
    public static void clearPlaybackInfo(Context context) {
        // A time stamp of 0 is also the value getTimestamp returns when nothing was ever stored.
        setPlaybackInfo(context, false, 0);
    }

    /**
     * Gets the last set time stamp from set values.
     *
     * @param context
     *            The context to use.
     * @return The stored time stamp.
     */
    public static long getTimestamp(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(CONTEXT_NULL_EXCEPTION_MSG);
        }
        // Returns 0 when no time stamp has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(TIMESTAMP, 0);
    }

    /**
     * Checks if the last set playing status.
     *
     * @param context
     *            The context to use.
     * @return True if playing, false otherwise.
     */
    public static boolean isPlaying(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(CONTEXT_NULL_EXCEPTION_MSG);
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(IS_PLAYING, false);
    }

    /**
     * Sets the current play/pause status in shared preferences.
     *
     * @param context
     *            The context to use.
     * @param isPlaying
     *            if playing or paused.
     */
    public static void setIsPlaying(Context context, boolean isPlaying) {
        if (context == null) {
            throw new IllegalArgumentException(CONTEXT_NULL_EXCEPTION_MSG);
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(IS_PLAYING, isPlaying);
        // commit() blocks until the write is done, unlike apply() in setPlaybackInfo.
        edit.commit();
    }

    /**
     * Gets an list of all possible playback clients.
     *
     * @return The list of available players.
     */
    public static List<ResolveInfo> getMediaPlayers() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The default data URI is the first audio entry's content URI with row id 1. It is
        // replaced below by a file URI when the query returns a row, so the activity query always
        // has an audio URI to match against.
        Uri audioUri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "/1");
        Cursor cursor = null;
        try {
            // The query asks for only the DATA column, sorted descending, with "Limit 1" appended
            // to the sort clause. At most one path comes back and only the first row is read.
            cursor = ApplicationData.getAppContext().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        MediaStore.Audio.Media.DATA
                    }, null, null, MediaStore.Audio.Media.DATA + " DESC Limit 1");

            if (cursor != null && cursor.moveToFirst()) {
                audioUri = Uri.fromFile(new File(cursor.getString(0)));
            }
        } catch (SecurityException e) {
            Intent permissionIntent = new Intent(ApplicationData.getAppContext(),
                    PermissionActivityMain.class);
            permissionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationData.getAppContext().startActivity(permissionIntent);
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        // The type is set together with the data. Calling setType alone would clear the data, and
        // setData alone would clear the type.
        intent.setDataAndType(audioUri, "audio/*");

        List<ResolveInfo> list = ApplicationData.getAppContext().getApplicationContext()
                .getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Order of the result: the Music Unlimited entry first, then a Spotify entry, then
        // priority players in PRIORITY_MUSIC_PLAYERS order, then every other supported player,
        // then the manufacturer's radio. Callers that take the first element depend on this order.
        List<ResolveInfo> filteredList = new ArrayList<ResolveInfo>();
        // getApplicationInfo throws NameNotFoundException when the package is absent. The catch is
        // what skips this block on devices without the player; the null check never decides it.
        try {
            if (ApplicationData.getAppContext().getPackageManager()
                    .getApplicationInfo(MUSIC_UNLIMITED_PLAYER, 0) != null) {

                // This player is found through its own URI scheme rather than the audio query.
                // Only the activity whose package is exactly MUSIC_UNLIMITED_PLAYER is kept, and
                // only the first such match.
                Uri playUri = Uri.parse("munlimited://track/");
                Intent unlimitedIntent =
                        new Intent(Intent.ACTION_VIEW, playUri);
                List<ResolveInfo> unlimitedIntentList = ApplicationData.getAppContext()
                        .getApplicationContext().getPackageManager()
                        .queryIntentActivities(unlimitedIntent, 0);
                if (unlimitedIntentList.size() > 0) {
                    for (int i = 0; i < unlimitedIntentList.size(); i++) {
                        if (unlimitedIntentList.get(i).activityInfo.packageName
                                .equals(MUSIC_UNLIMITED_PLAYER)) {
                            filteredList.add(unlimitedIntentList.get(i));
                            break;
                        }
                    }
                }
            }
        } catch (NameNotFoundException e) {
        }

        // The current Spotify package is tried first. Only when it is not installed does the catch
        // branch try the older SPOTIFY_PLAYER package, so at most one Spotify entry is added here.
        try {
            if (ApplicationData.getAppContext().getPackageManager()
                    .getApplicationInfo(SPOTIFY_MUSIC_PLAYER, 0) != null) {
                Uri playUri = Uri.parse(SPOTIFY_BASE_STRING);
                Intent spotifyIntent =
                        new Intent(Intent.ACTION_VIEW, playUri);
                List<ResolveInfo> spotifyIntentList = ApplicationData.getAppContext()
                        .getApplicationContext().getPackageManager()
                        .queryIntentActivities(spotifyIntent, 0);
                if (spotifyIntentList.size() > 0) {
                    for (int i = 0; i < spotifyIntentList.size(); i++) {
                        if (spotifyIntentList.get(i).activityInfo.packageName
                                .equals(SPOTIFY_MUSIC_PLAYER)) {
                            filteredList.add(spotifyIntentList.get(i));
                            break;
                        }
                    }
                }
            }
        } catch (NameNotFoundException e) {
            // This is a fallback for the older Spotify package. It uses the same track URI probe
            // and stops at the first activity from that package.
            try {
                if (ApplicationData.getAppContext().getPackageManager()
                        .getApplicationInfo(SPOTIFY_PLAYER, 0) != null) {
                    Uri playUri = Uri.parse(SPOTIFY_BASE_STRING);
                    Intent spotifyIntent =
                            new Intent(Intent.ACTION_VIEW, playUri);
                    List<ResolveInfo> spotifyIntentList = ApplicationData.getAppContext()
                            .getApplicationContext().getPackageManager()
                            .queryIntentActivities(spotifyIntent, 0);
                    if (spotifyIntentList != null) {
                        for (ResolveInfo temp : spotifyIntentList) {
                            if (temp.activityInfo.packageName.equals(SPOTIFY_PLAYER)) {
                                filteredList.add(temp);
                                break;
                            }
                        }
                    }
                }
            } catch (NameNotFoundException e1) {
            }
        }

        // The outer loop runs over the priority list, so priority players are appended in that
        // list's order, not in the order the package manager returned them.
        for (int i = 0; i < PRIORITY_MUSIC_PLAYERS.length; i++) {
            for (int j = 0; j < list.size(); j++) {
                String pckgName = list.get(j).activityInfo.packageName;
                // A priority player is added only if it is also in SUPPORTED_MUSIC_PLAYERS.
                // SPOTIFY_PLAYER may already have been added above; the contains check is only in
                // the next loop, so it can appear twice.
                if (pckgName.equals(PRIORITY_MUSIC_PLAYERS[i])
                        && isPlayerSupported(pckgName)) {
                    filteredList.add(list.get(j));
                }
            }
        }
        // The remaining supported players keep the package manager's order. contains() compares
        // ResolveInfo objects, not package names, so an entry built from a different query for the
        // same package is not treated as present.
        for (int k = 0; k < list.size(); k++) {
            if (isPlayerSupported(list.get(k).activityInfo.packageName)) {
                if (!filteredList.contains(list.get(k))) {
                    filteredList.add(list.get(k));
                }
            }

        }
        // The radio entry is added only when the device manufacturer matches. It comes from the
        // media-button receivers, not from the audio query.
        if (Build.MANUFACTURER.toLowerCase().contains(MANUFACTURER_SONY)) {
            ResolveInfo radioInfo = getRadioInfo(SONY_RADIO);
            if (radioInfo != null) {
                filteredList.add(radioInfo);
            }
        }
        if (Build.MANUFACTURER.toLowerCase().contains(MANUFACTURER_HTC)) {
            ResolveInfo radioInfo = getRadioInfo(HTC_RADIO);
            if (radioInfo != null) {
                filteredList.add(radioInfo);
            }
        }
        if (Build.MANUFACTURER.toLowerCase().contains(MANUFACTURER_SAMSUNG)) {
            ResolveInfo radioInfo = getRadioInfo(SAMSUNG_RADIO);
            if (radioInfo != null) {
                filteredList.add(radioInfo);
            }
        }
        return filteredList;
    }

    /**
     * Gets the theme to be used depending on the device manufacturer.
     *
     * @return The theme to be used.
     */
    public static int getDeviceTheme() {
        int theme;
        if (Build.MANUFACTURER.toLowerCase().contains(MANUFACTURER_SONY)) {
            theme = android.R.style.Theme_DeviceDefault_Light_DarkActionBar;
        } else {
            theme = android.R.style.Theme_Holo_Light_DarkActionBar;
        }
        return theme;
    }

    /**
     * Gets the accent color to be used depending on version.
     *
     * @return The accent color.
     */
    public static int getAccentColor() {
        int colorVal;
        // On API level 15 only, a resource colour from this app is used. Every other level starts
        // from the platform holo blue and then tries the theme colours.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            colorVal = ApplicationData.getAppContext().getResources()
                    .getColor(R.color.holo_blue_dark);
        } else {
            colorVal = ApplicationData.getAppContext().getResources()
                    .getColor(android.R.color.holo_blue_light);
            Context context = ApplicationData.getAppContext();
            // The light accent colour is tried first, then the older one. getIdentifier returns 0
            // when a name is missing, getColor(0) throws NotFoundException, and that moves on to
            // the next fallback. If both fail, holo blue light remains.
            try {
                colorVal =
                        context.getResources().getColor(
                                context.getResources().getIdentifier(
                                        SOMC_THEME_COLOR_LIGHT, DEF_TYPE_COLOR, DEF_PACKAGE));
            } catch (NotFoundException notExc) {
                try {
                    colorVal =
                            context.getResources().getColor(
                                    context.getResources().getIdentifier(
                                            SEMC_THEME_COLOR, DEF_TYPE_COLOR, DEF_PACKAGE));
                } catch (NotFoundException e) {
                }
            }
        }
        return colorVal;
    }

    /**
     * True if the player is in the list of supported players.
     *
     * @param pckgName
     *            The name of the player to check.
     * @return True if supported false otherwise.
     */
    private static boolean isPlayerSupported(String pckgName) {
        // The package name must be an exact match in SUPPORTED_MUSIC_PLAYERS. A null package name
        // throws a NullPointerException.
        boolean isSupported = false;
        for (int k = 0; k < SUPPORTED_MUSIC_PLAYERS.length; k++) {
            if (pckgName.equals(SUPPORTED_MUSIC_PLAYERS[k])) {
                isSupported = true;
            }
        }
        return isSupported;
    }

    /**
     * Gets the default player package based on set values.
     *
     * @return The default player package name.
     */
    public static String getDefaultPlayerPackage() {
        String musicPackage;
        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(ApplicationData
                .getAppContext());

        // The stored last player is used only if it still has a launch intent. Otherwise the
        // fallback order is Sony, HTC, Samsung, then Google.
        musicPackage = sh_Pref.getString(LAST_MUSIC_PLAYER, "");
        Intent musicIntent = ApplicationData.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(musicPackage);
        if (musicIntent == null) {
            musicPackage = SONY_PLAYER;
            musicIntent = ApplicationData.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(SONY_PLAYER);
        }

        if (musicIntent == null) {
            musicPackage = HTC_PLAYER;
            musicIntent = ApplicationData.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(HTC_PLAYER);
        }

        if (musicIntent == null) {
            musicPackage = SAMSUNG_PLAYER;
            musicIntent = ApplicationData.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(SAMSUNG_PLAYER);
        }
        if (musicIntent == null) {
            musicPackage = ANDROID_DEFAULT_PLAYER;
            musicIntent = ApplicationData.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(ANDROID_DEFAULT_PLAYER);
        }

        // An empty string, not null, means no player was found.
        if (musicIntent == null) {
            musicPackage = "";
        }

        return musicPackage;
    }

    /**
     * Gets the media button receiver whose package name contains the given
     * string.
     *
     * @param radioPackage
     *            substring including the wanted radio player i.e "radio".
     * @return The resolveInfo of the radio, or null if not found.
     */
    public static ResolveInfo getRadioInfo(String radioPackage) {
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        List<ResolveInfo> receivers = ApplicationData.getAppContext().getApplicationContext()
                .getPackageManager()
                .queryBroadcastReceivers(mediaButtonIntent, PackageManager.GET_ACTIVITIES);

        for (int i = 0; i < receivers.size(); i++) {
            // This is a substring match, not an exact one. The first receiver whose package
            // contains the given text is returned.
            if (receivers.get(i).activityInfo.packageName.contains(radioPackage)) {
                return receivers.get(i);
            }
        }
        return null;
    }

    /**
     * Checks if a known radio process is running in the foreground or is
     * perceptible.
     *
     * @param context
     *            The context to use.
     * @return true if the radio is playing otherwise false.
     */
    public static boolean isRadioPlaying(Context context) {
        ActivityManager mActivityManager =
                (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        List<RunningAppProcessInfo> procList;
        if (mActivityManager != null) {
            procList = mActivityManager.getRunningAppProcesses();
        } else {
            procList = new ArrayList<ActivityManager.RunningAppProcessInfo>();
        }

        // The process list is copied, and a null list from the activity manager is treated as
        // empty.
        List<RunningAppProcessInfo> runningProcList = procList != null
                ? new ArrayList<RunningAppProcessInfo>(procList)
                : new ArrayList<RunningAppProcessInfo>();
        for (RunningAppProcessInfo procInfo : runningProcList) {
            // Only these three radio process names count. A process name differing from its
            // package name is not matched.
            if (procInfo.processName.equals(SONY_RADIO)
                    || procInfo.processName.equals(SAMSUNG_RADIO)
                    || procInfo.processName.equals(HTC_RADIO)) {
                // Only the perceptible and foreground importance levels count as playing. A radio
                // cached or running as a service is reported as not playing.
                if ((procInfo.importance == RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE)
                        || (procInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets the component name of the first media button receiver whose
     * package name contains "radio" or "fm".
     *
     * @return The component name of the radio, or null if not found.
     */
    public static ComponentName getRadioComponent() {
        Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        List<ResolveInfo> receivers = ApplicationData.getAppContext().getApplicationContext()
                .getPackageManager()
                .queryBroadcastReceivers(mediaButtonIntent, PackageManager.GET_ACTIVITIES);

        for (int i = 0; i < receivers.size(); i++) {
            // Packages containing "radio" and packages containing "fm" are accepted alike. The
            // first receiver matching either is returned, so receiver order decides which one is
            // used.
            if (receivers.get(i).activityInfo.packageName.contains("radio")) {
                return new ComponentName(receivers.get(i).activityInfo.packageName, receivers.get(i)
                        .activityInfo.name);
            } else if (receivers.get(i).activityInfo.packageName.contains("fm")) {
                return new ComponentName(receivers.get(i).activityInfo.packageName, receivers.get(i)
                        .activityInfo.name);
            }
        }
        return null;
    }

    /**
     * Gets the application label of the selected music player.
     *
     * @return The player name, or an empty string if none is found.
     */
    public static String getCurrentPlayerName() {
        Context context = ApplicationData.getAppContext();
        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(context);
        String playerName = "";

        String player = sh_Pref.getString(MUSIC_PLAYER_PACKAGE, playerName);
        final PackageManager pm = context.getPackageManager();
        // An empty stored package skips the label lookup. A package that has since been
        // uninstalled also yields an empty string.
        if (!player.equals("")) {
            try {
                playerName =
                        pm.getApplicationLabel(pm.getApplicationInfo(player, 0)).toString();
            } catch (NameNotFoundException e) {
                playerName = "";
            }
        }
        return playerName;
    }

    /**
     * Gets the package name of the selected music player.
     *
     * @return The package name, or an empty string if none is set.
     */
    public static String getCurrentMusicPackagename() {
        Context context = ApplicationData.getAppContext();
        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(context);
        return sh_Pref.getString(MUSIC_PLAYER_PACKAGE, "");
    }

    /**
     * Checks if any idle key press is set to start the music player.
     *
     * @return true if the start music player action is selected, otherwise
     *         false.
     */
    public static boolean isMusicPlayerSelected() {
        SharedPreferences sh_Pref = PreferenceManager.getDefaultSharedPreferences(ApplicationData
                .getAppContext());
        // When the default idle values are active, this reports false without reading the per-key
        // settings.
        if (sh_Pref.getBoolean(PreferenceType.DEFAULT_IDLE_VALUES.value(), false)) {
            return false;
        }

        String idleModeSingle = sh_Pref.getString(PreferenceType.IDLE_SINGLE_PRESS.value(),
                getDefaultAction(SmartKeyUtils.ActionType.IDLE_MODE, SmartKeyUtils.KeyType.SINGLE
                        .ordinal()));

        String idleModeDouble = sh_Pref.getString(PreferenceType.IDLE_DOUBLE_PRESS.value(),
                getDefaultAction(SmartKeyUtils.ActionType.IDLE_MODE, SmartKeyUtils.KeyType.DOUBLE
                        .ordinal()));

        String idleModeTriple = sh_Pref.getString(PreferenceType.IDLE_TRIPLE_PRESS.value(),
                getDefaultAction(SmartKeyUtils.ActionType.IDLE_MODE, SmartKeyUtils.KeyType.TRIPLE
                        .ordinal()));

        // A stored key name is read as its text, as the click handlers do.
        String startMusicPlayer = ApplicationData.getAppContext()
                .getString(R.string.CPOK_IDLE_ACTION_START_MUSIC_PLAYER);
        if (getValueStringFromKey(idleModeSingle).equals(startMusicPlayer)
                || getValueStringFromKey(idleModeDouble).equals(startMusicPlayer)
                || getValueStringFromKey(idleModeTriple).equals(startMusicPlayer)) {
            return true;
        }

        return false;
    }

    /**
     * A enum class used to define the current mode for the SmartKey.
     * MUSIC_MODE - Music is playing or paused. CALL_MODE - If a call is active.
     * IDLE_MODE - No active call or music play and/or pause
     */
    public enum ActionType {
        /**
         * The declaration order must stay the same; reordering these values changes their
         * ordinal().
         */
        MUSIC_MODE, CALL_MODE, IDLE_MODE
    }

    /**
     * A enum class holding the keys of the stored preferences.
     */
    public enum PreferenceType {
        /** The current music playback action. */
        MUSIC_SINGLE_PRESS("musicSinglePress"),
        /** The current music playback action. */
        MUSIC_DOUBLE_PRESS("musicModeDoublePress"),
        /** The current music playback action. */
        MUSIC_TRIPLE_PRESS("musicModeTriplePress"),
        /** The current call playback action. */
        CALL_SINGLE_PRESS("callSinglePress"),
        /** The current call playback action. */
        CALL_DOUBLE_PRESS("callModeDoublePress"),
        /** The current call playback action. */
        CALL_TRIPLE_PRESS("callModeTriplePress"),
        /** The current idle playback action. */
        IDLE_SINGLE_PRESS("idleSinglePress"),
        /** The current idle playback action. */
        IDLE_DOUBLE_PRESS("idleModeDoublePress"),
        /** The current idle playback action. */
        IDLE_TRIPLE_PRESS("idleModeTriplePress"),
        /** the default music values. */
        DEFAULT_MUSIC_VALUES("defaultMusicValues"),
        /** The default call values. */
        DEFAULT_CALL_VALUES("defaultCallValues"),
        /** The default idle values. */
        DEFAULT_IDLE_VALUES("defaultIdleValues"),
        /** If headset was choosed at first run. */
        CHOSEN_HEADSET("chosenHeadset"),
        /** If the controls are active on the lock screen. */
        ACTIVATE_CONTROLS_LOCKSCREEN("activateControlsLockScreen"),
        /** If the disclaimer should be shown. */
        SHOW_DISCLAIMER("showDisclaimer"),
        /** If the call alert dialog should be shown. */
        SHOW_CALL_ALERT_DIALOG("showCallAlertDialog");

        private final String mValue;

        /**
         * Each constant holds the literal shared-preferences key. Renaming a string orphans values
         * already stored under the old key.
         */
        PreferenceType(final String value) {
            this.mValue = value;
        }

        public String value() {
            return mValue;
        }
    }

    /**
     * A enum class used to define the resource image id. SINGLE - Single button
     * DOUBLE - Double button. TRIPLE - Triple button
     */
    public enum KeyType {
        /**
         * value() equals ordinal() for each constant. isMusicPlayerSelected passes ordinal() as a
         * slot position, so the two must stay aligned.
         */
        SINGLE(0), DOUBLE(1), TRIPLE(2);

        private final int mValue;

        private KeyType(int val) {
            this.mValue = val;
        }

        public int value() {
            return mValue;
        }

        /**
         * Returns null for any value other than 0, 1 or 2.
         */
        public static KeyType forValue(int val) {

            for (KeyType value : values()) {
                if (value.value() == val) {

                    return value;
                }
            }

            return null;
        }
    }
}
