/*
 * Backs a single-choice list of installed media players, each row showing an icon, a label and a
 * radio button. Row 0 is a placeholder for the "last player used" option, and rows 1 onward are
 * the ResolveInfo entries from SmartKeyUtils.getMediaPlayers(). The constructor marks as selected
 * the row whose package matches the stored MUSIC_PLAYER_PACKAGE preference. Tapping a row writes
 * MUSIC_PLAYER_PACKAGE and MUSIC_PLAYER_NAME to the default shared preferences and dismisses the
 * dialog passed to setDialog, so setDialog must be called before any row can be clicked.
 */
package com.velnenor.extras.liveware.extension.smartkey.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.utils.ApplicationData;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;

import java.util.List;

/**
 * Adapter for emulating choice dialog list with icons for applications
 */
public class MusicPlayerAdapter extends BaseAdapter {

    private final Context mContext;
    private final SharedPreferences mPrefs;
    private final List<ResolveInfo> mPlayerList;
    private final LayoutInflater mInflater;
    /**
     * Index of the row whose radio button is drawn checked. Clicks never change it, because the
     * choice takes effect through the preferences and the dialog closes.
     */
    private int mSelected;
    /**
     * Set only through setDialog. Every row's click listener dismisses it.
     */
    private Dialog mDialog;

    /**
     * Constructor.
     * @param context The application's environment.
     * @param inflater LayoutInflater
     */
    public MusicPlayerAdapter(Context context, LayoutInflater inflater) {
        super();
        mContext = context;
        mInflater = inflater;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mPlayerList = SmartKeyUtils.getMediaPlayers();
        mSelected = 0;

        // Placeholder entry at position 0 for the "last player used" option
        mPlayerList.add(0, null);
        String[] items = new String[mPlayerList.size()];
        // Starts at 1 to skip the placeholder. If several entries share the stored package, the
        // last one wins: with [null, A, B] and B's package stored, mSelected ends at 2.
        for (int i = 1; i < mPlayerList.size(); i++) {
            items[i] = (String)mPlayerList.get(i).loadLabel(mContext.getPackageManager());
            if (mPlayerList.get(i).activityInfo.packageName.equals(
                    mPrefs.getString("MUSIC_PLAYER_PACKAGE", ""))) {
                mSelected = i;
            }
        }
    }

    @Override
    public int getCount() {
        // Includes the placeholder, so n players give n + 1 rows.
        return mPlayerList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPlayerList.get(position).activityInfo.packageName;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // The localized label for row 0, used both as display text and as the value saved when
        // that row is tapped.
        final String smartKeyDefault = ApplicationData.getAppContext().
            getString(R.string.CPOK_LAST_PLAYER_USED);
        LayoutInflater inflater = mInflater;
        // Falls back to the system inflater when the constructor got null.
        if (inflater == null) {
            inflater = (LayoutInflater)ApplicationData.getAppContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Recycled views are reused as they are. Both branches below reset the text, icon, check
        // state and listeners, so nothing carries over from the row previously bound to the view.
        if (view == null) {
            view = inflater.inflate(R.layout.music_player_selector, null);
        }

        // The placeholder row has no ResolveInfo, so it shows the default label and the app's own
        // icon instead.
        if (position == 0) {
            CheckedTextView playerText = view.findViewById(R.id.player_text);
            playerText.setText(smartKeyDefault);
            playerText.setTextColor(Color.BLACK);

            ImageView playerLogo = view.findViewById(R.id.player_logo);
            playerLogo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.app_icon));

            RadioButton radioButton = view.findViewById(R.id.player_radio);
            // Cleared first because a recycled view may still be checked from another row.
            radioButton.setChecked(false);
            if (position == mSelected) {
                radioButton.setChecked(true);
            }

            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = mPrefs.edit();
                    // Stores the label string as the package as well. Anything reading
                    // MUSIC_PLAYER_PACKAGE must recognise that string as "last player used" rather
                    // than a real package.
                    editor.putString("MUSIC_PLAYER_PACKAGE", smartKeyDefault);
                    editor.putString("MUSIC_PLAYER_NAME", smartKeyDefault);
                    editor.apply();
                    mDialog.dismiss();
                }
            };

            // Attached to both the row and its radio button, so tapping either saves the choice
            // and closes the dialog.
            view.setOnClickListener(clickListener);
            radioButton.setOnClickListener(clickListener);

        } else {
            TextView playerText = view.findViewById(R.id.player_text);
            playerText.setText(mPlayerList.get(position).loadLabel(mContext.getPackageManager()));
            playerText.setTextColor(mContext.getResources().getColor(
                    android.R.color.black));

            ImageView playerLogo = view.findViewById(R.id.player_logo);
            playerLogo.setImageDrawable(mPlayerList.get(position).
                    loadIcon(mContext.getPackageManager()));

            RadioButton radioButton = view.findViewById(R.id.player_radio);
            radioButton.setChecked(false);
            if (position == mSelected) {
                radioButton.setChecked(true);
            }

            View.OnClickListener clickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    SharedPreferences.Editor editor = mPrefs.edit();
                    // position is captured as final, so the listener saves the player that this
                    // view was bound to. Rebinding the view replaces the listener.
                    editor.putString("MUSIC_PLAYER_PACKAGE",
                            mPlayerList.get(position).activityInfo.packageName);
                    editor.putString("MUSIC_PLAYER_NAME",
                            (String)mPlayerList.get(position).loadLabel(mContext.getPackageManager()));
                    editor.apply();
                    mDialog.dismiss();
                }
            };

            view.setOnClickListener(clickListener);
            radioButton.setOnClickListener(clickListener);
        }

        return view;
    }

    /**
     * Set the dialog to use.
     * @param dialog The dialog.
     */
    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }
}
