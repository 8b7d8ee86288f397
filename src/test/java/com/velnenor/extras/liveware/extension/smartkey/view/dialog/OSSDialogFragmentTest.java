/*
 * Shows the licence dialog over a plain activity and checks that its text view starts with the
 * bundled open source notice.
 */
package com.velnenor.extras.liveware.extension.smartkey.view.dialog;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OSSDialogFragmentTest {

    @Test
    public void licenceDialogShowsTheBundledText() {
        TestHost.setUp();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        new OSSDialogFragment().show(host.getFragmentManager(), "oss");
        // show() only commits a fragment transaction, which runs later, so the dialog is looked up
        // only after the queued work is idled.
        TestHost.idle();
        TextView text = (TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.oss_license_text_view);
        // Only the opening of the text is compared, so the rest of the notice is not checked.
        assertTrue(text.getText().toString().startsWith(
                "Open source software in this app\n\nAndroid Support Library annotations"));
    }
}
