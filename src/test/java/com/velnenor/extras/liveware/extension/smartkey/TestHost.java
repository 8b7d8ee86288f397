/*
 * Static helpers that stand in for the Android host under Robolectric, for the tests and the start
 * runner. setUp makes AsyncTasks run inline and belongs first. startService and clickRow end by
 * draining the main looper through idle, so posted work has run before the caller asserts.
 * installPlayer and addStoragePermission register package-manager entries that the app's queries
 * can then find. texts walks a view tree depth first to read what is visible, and clickRow uses it
 * to pick a dialog row.
 */
package com.velnenor.extras.liveware.extension.smartkey;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.SmartKeyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part for the tests and the start: background threads, installed players,
 * service starts, and reading and tapping what is on screen.
 */
public final class TestHost {

    private TestHost() {
    }

    /** AsyncTasks run at once; their results come back on the main looper. */
    public static void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void idle() {
        // Runs every task already due on the paused main looper without advancing the clock;
        // delayed tasks stay queued until a caller uses idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Delivers the intent to a new SmartKeyService, as the platform does for a started one. */
    public static ServiceController<SmartKeyService> startService(Intent intent) {
        ServiceController<SmartKeyService> controller =
                Robolectric.buildService(SmartKeyService.class, intent).create();
        // Flags 0 and start id 1 for the first command; later commands need higher ids, which
        // HeadsetAndPressTest counts up from mStartId.
        controller.startCommand(0, 1);
        // Without this, work that the service posted during create and its first command would not
        // have run when the caller asserts.
        idle();
        return controller;
    }

    /** Installs a music player that plays audio files and can be launched. */
    public static void installPlayer(String packageName, String label) {
        // Installing the package makes it known by name with its label; the resolve infos below
        // make the same player answer the audio and launcher intents.
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .installPackage(packageInfo);
        ResolveInfo player = new ResolveInfo();
        player.nonLocalizedLabel = label;
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = packageName;
        player.activityInfo.name = packageName + ".Player";
        player.activityInfo.applicationInfo = packageInfo.applicationInfo;
        // An audio view intent on one media store item; the player resolves only for an intent
        // that matches this one in action, category, data and type.
        Intent view = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_DEFAULT)
                .setDataAndType(Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1"),
                        "audio/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(view, player);
        // A launcher intent limited to the package, so asking for that package's launch activity
        // returns the same player.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                        .setPackage(packageName), player);
    }

    /** The texts of the visible text views, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Views that are INVISIBLE or GONE are skipped along with everything under them, and empty
        // TextViews add nothing. For example, a visible layout holding TextViews "A", "" and "B"
        // gives [A, B].
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    // Children are visited in index order and recursively, so the list follows the
                    // layout's depth-first child order.
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }

    /** Gives the package manager the storage permission and its group, as a device has them. */
    public static void addStoragePermission() {
        PermissionInfo permission = new PermissionInfo();
        permission.name = Manifest.permission.READ_EXTERNAL_STORAGE;
        // The group name links the permission to the group entry added below, so a lookup from the
        // permission reaches the label "Storage".
        permission.group = "android.permission-group.STORAGE";
        permission.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        PermissionGroupInfo group = new PermissionGroupInfo();
        group.name = permission.group;
        group.nonLocalizedLabel = "Storage";
        ShadowPackageManager packageManager =
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.addPermissionInfo(permission);
        packageManager.addPermissionGroupInfo(group);
    }

    /** Taps the row of the dialog's list that shows the text. */
    public static void clickRow(AlertDialog dialog, String text) {
        ListAdapter adapter = dialog.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh, with no recycled view. The first row whose texts contain
            // the text is clicked; if none matches, an AssertionError naming the text is thrown.
            View row = adapter.getView(i, null, dialog.getListView());
            if (texts(row).contains(text)) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("No row " + text + " in " + dialog);
    }
}
