package com.velnenor.extras.liveware.extension.smartkey;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.velnenor.extras.liveware.extension.smartkey.view.activity.SmartKeyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric the way Android would (not a test: the README's start command).
 * It opens SmartKeyMain through the manifest's Application, runs the SmartKeyService that it
 * started, saves the main screen to target/smartkey-main.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class SmartKeyStart {

    @Test
    public void start() throws Exception {
        TestHost.setUp();
        // setup() creates, starts, resumes and shows the activity, so the decor view is laid out
        // at the configured size.
        SmartKeyMain activity = Robolectric.buildActivity(SmartKeyMain.class).setup().get();
        // Robolectric records the start but does not run the service, so it is created and started
        // by hand.
        Intent started = shadowOf(activity).getNextStartedService();
        TestHost.startService(started);

        View root = activity.getWindow().getDecorView();
        // The size comes from the qualifiers; a width or height of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/smartkey-main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + started.getComponent().getShortClassName()
                + "; screen saved to target/smartkey-main.png; texts on screen:");
        for (String text : TestHost.texts(root)) {
            System.out.println("  " + text);
        }
    }
}
