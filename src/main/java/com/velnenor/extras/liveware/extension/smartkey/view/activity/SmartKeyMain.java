/*
 * Hosts the main layout and starts SmartKeyService as a foreground service each time the activity
 * is created. The theme is chosen before super.onCreate so that it applies to the inflated views.
 * It also keeps a visibility flag for the action dialog, which other code sets and reads.
 */
package com.velnenor.extras.liveware.extension.smartkey.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.liveware.receiver.SmartKeyService;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;

/**
 * Launcher activity: shows the music, call and idle panels and starts SmartKeyService.
 */
public class SmartKeyMain extends Activity {

    /**
     * Held only in memory, so it starts false on each new instance, including after recreation.
     */
    private boolean mIsActionDialogVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(SmartKeyUtils.getDeviceTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_key_main);
        ContextCompat.startForegroundService(this, new Intent(this, SmartKeyService.class));
    }

    public boolean isActionDialogVisible() {
        return mIsActionDialogVisible;
    }

    public void setActionDialogVisible(boolean isVisible) {
        mIsActionDialogVisible = isVisible;
    }
}
