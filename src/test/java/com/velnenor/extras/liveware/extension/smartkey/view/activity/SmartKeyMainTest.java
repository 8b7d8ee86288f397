/*
 * Checks the main screen end to end with Robolectric. Starting SmartKeyMain shows the three mode
 * panels and starts SmartKeyService, and a boot broadcast also starts it. A pick made through a
 * panel row's dialog is shown on the row, stored in preferences and reflected in the service's
 * notification. startPanel builds a new activity and returns one fragment's view. tapRow opens a
 * row's dialog and picks an entry by its text.
 */
package com.velnenor.extras.liveware.extension.smartkey.view.activity;

import static com.velnenor.extras.liveware.extension.smartkey.TestHost.clickRow;
import static com.velnenor.extras.liveware.extension.smartkey.TestHost.idle;
import static com.velnenor.extras.liveware.extension.smartkey.TestHost.prefs;
import static com.velnenor.extras.liveware.extension.smartkey.TestHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.TestHost;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.SmartKeyService;
import com.velnenor.extras.liveware.extension.smartkey.utils.ApplicationData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmartKeyMainTest {

    /**
     * Set by startPanel, so it refers to the activity built most recently.
     */
    private SmartKeyMain mActivity;

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    private View startPanel(int fragmentId) {
        // setup runs the start lifecycle and idle follows, so fragments are attached before
        // findFragmentById.
        mActivity = Robolectric.buildActivity(SmartKeyMain.class).setup().get();
        idle();
        return mActivity.getFragmentManager().findFragmentById(fragmentId).getView();
    }

    private static void tapRow(View panel, int rowId, String dialogRow) {
        // Clicking the row's action_key_layout opens the choice dialog, which is then the latest
        // dialog for clickRow.
        panel.findViewById(rowId).findViewById(R.id.action_key_layout).performClick();
        clickRow((AlertDialog) ShadowAlertDialog.getLatestDialog(), dialogRow);
    }

    @Test
    public void startShowsThePanelsAndStartsTheService() {
        startPanel(R.id.music_fragment);

        // The activity runs inside ApplicationData, and the static getAppContext returns that same
        // instance.
        assertTrue(mActivity.getApplication() instanceof ApplicationData);
        assertSame(mActivity.getApplication(), ApplicationData.getAppContext());
        assertTrue(texts(mActivity.getWindow().getDecorView()).containsAll(Arrays.asList(
                "Music mode", "Play or pause the music", "Skip to the next track",
                "Go back to the previous track", "Call mode", "Answer or end the call",
                "Idle mode", "Voice search")));
        // Starting the activity starts SmartKeyService.
        assertEquals(SmartKeyService.class.getName(),
                shadowOf(mActivity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // After a boot broadcast, the service is started with EXTRA_UPDATE_NOTIFICATION set.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SmartKeyService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("EXTRA_UPDATE_NOTIFICATION", false));
    }

    @Test
    public void pickedActionIsStoredShownAndReachesTheService() {
        // The service is started with a plugged headset before the panel opens, so its
        // notification exists to read after the pick.
        TestHost.startService(new Intent().putExtra("EXTRA_HEADSET_PLUGGED", true));
        View idlePanel = startPanel(R.id.idle_fragment);

        // The switch is clicked first; afterwards defaultIdleValues reads false, as checked below.
        idlePanel.findViewById(R.id.default_switch).performClick();
        // The dialog row text "Volume up" differs from the stored and shown action text "Turn the
        // volume up".
        tapRow(idlePanel, R.id.included_double_layout, "Volume up");

        assertEquals("Turn the volume up", ((TextView) idlePanel
                .findViewById(R.id.included_double_layout).findViewById(R.id.action_text))
                .getText().toString());
        assertEquals("Turn the volume up", prefs().getString("idleModeDoublePress", null));
        assertFalse(prefs().getBoolean("defaultIdleValues", true));
        Notification notification = shadowOf((NotificationManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(SmartKeyService.SMARTKEY_NOTIFICATION);
        // Once a custom action is stored, the notification text changes to report custom actions.
        assertEquals("Headset key runs your custom actions",
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void startMusicPlayerOpensThePlayerListAndShowsThePick() {
        TestHost.installPlayer("com.sonyericsson.music", "Player One");
        View idlePanel = startPanel(R.id.idle_fragment);

        idlePanel.findViewById(R.id.default_switch).performClick();
        // Choosing "Start music player" opens a second dialog that lists installed players by
        // label.
        tapRow(idlePanel, R.id.included_single_layout, "Start music player");
        clickRow((AlertDialog) ShadowAlertDialog.getLatestDialog(), "Player One");

        // The picked package is stored under MUSIC_PLAYER_PACKAGE.
        assertEquals("com.sonyericsson.music", prefs().getString("MUSIC_PLAYER_PACKAGE", null));
        TextView player = (TextView) idlePanel.findViewById(R.id.included_single_layout)
                .findViewById(R.id.action_text_music_player);
        // The row's player text view becomes visible and shows the picked player's label.
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals("Player One", player.getText().toString());
    }
}
