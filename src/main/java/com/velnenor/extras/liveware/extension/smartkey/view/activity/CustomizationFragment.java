/*
 * Shows and edits which action runs on a single, double or triple press of the key for one action
 * type, along with a switch that chooses between default and custom actions. onCreateView inflates
 * the layout, lets the subclass bind views in initUI, then asks SmartKeyPreferences for the stored
 * actions, which come back through onGetPreferenceResponse and fill mCustomKeysList and the three
 * rows. Tapping a row opens a single-choice dialog whose pick updates the list, the row text and,
 * through addActionsPreference, the stored value; picking the music player action opens a second
 * dialog listing players. Whether the action dialog is open is kept on the hosting SmartKeyMain
 * activity, so onPause and onConfigurationChanged must keep that flag in step with the dialogs
 * they close or reopen.
 */
package com.velnenor.extras.liveware.extension.smartkey.view.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.model.listener.PreferencesObserver;
import com.velnenor.extras.liveware.extension.smartkey.model.preferences.SmartKeyPreferences;
import com.velnenor.extras.liveware.extension.smartkey.utils.AnalyticsManager;
import com.velnenor.extras.liveware.extension.smartkey.utils.ApplicationData;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.ActionType;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.KeyType;
import com.velnenor.extras.liveware.extension.smartkey.utils.SmartKeyUtils.PreferenceType;
import com.velnenor.extras.liveware.extension.smartkey.view.adapter.MusicPlayerAdapter;
import com.velnenor.extras.liveware.extension.smartkey.view.adapter.OptionsAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CustomizationFragment extends Fragment implements PreferencesObserver {

    /**
     * Action type whose keys are shown; onGetPreferenceResponse overwrites it, and the dialog uses
     * it to map between list positions and action strings.
     */
    protected SmartKeyUtils.ActionType mActionType;

    protected TextView mActionSingleKey;

    protected TextView mActionDoubleKey;

    protected TextView mActionTripleKey;

    protected ImageView mImageSingleKey;

    protected ImageView mImageDoubleKey;

    protected ImageView mImageTripleKey;

    protected Switch mSwitchDefault;

    /**
     * Set just before the switch is changed in code so the switch listener shows the change
     * without storing it or sending analytics; the listener clears it after every change.
     */
    protected boolean mIsSwitchedByPreferences = false;

    protected TextView mTextViewType;

    protected TextView mSingleMusicPlayerSelected;

    protected TextView mDoubleMusicPlayerSelected;

    protected TextView mTripleMusicPlayerSelected;

    /**
     * Action strings indexed by SINGLE_KEY, DOUBLE_KEY and TRIPLE_KEY; it stays null until the
     * first preference response, and openActionsDialog refuses to open until then.
     */
    protected List<String> mCustomKeysList;

    protected RelativeLayout mActionSingleKeyLayout;

    protected RelativeLayout mActionDoubleKeyLayout;

    protected RelativeLayout mActionTripleKeyLayout;

    /**
     * True when the default actions are in use; the switch always shows its inverse, so checked
     * means custom actions are on.
     */
    protected boolean isDefault;

    /**
     * Key index of the last action dialog opened, kept so onConfigurationChanged can reopen the
     * dialog for the same key.
     */
    protected int mPosition;

    /**
     * String-array resource read by openActionsDialog for the choice labels, so it must be set
     * before any row can be tapped.
     */
    protected int mActionsArrayId;

    /**
     * Kept so onPause can dismiss the player dialog and drop the reference.
     */
    private Dialog mMusicPlayerDialog;

    private Dialog mActionDialog;

    /**
     * The three indices below double as positions in mCustomKeysList and as the values passed to
     * KeyType.forValue.
     */
    private static final int SINGLE_KEY = 0;

    private static final int DOUBLE_KEY = 1;

    private static final int TRIPLE_KEY = 2;

    /**
     * Action name sent with each switch toggle by sendToggleGAEvent.
     */
    abstract String getGAAction();

    abstract int getGADimensionIndex();

    /**
     * Called after a dialog pick with the pressed key's type and the chosen action string, so the
     * subclass can store it.
     */
    protected abstract void addActionsPreference(KeyType typeClicked, String value);

    /**
     * Runs in onCreateView before preferences are requested, so the views the response writes to
     * already exist.
     */
    protected abstract void initUI(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.customization_fragment, container, false);
        initUI(view);
        // Must follow initUI, because the response fills the row texts, the switch and
        // mCustomKeysList.
        getPreferences(mActionType);
        return view;
    }

    /**
     * Sets up a panel: its title, its switch (stored under defaultValues as the inverse of "custom
     * on") and its rows.
     */
    protected void initModeUI(View view, int titleId, final PreferenceType defaultValues) {
        mTextViewType = view.findViewById(R.id.type_text);
        mTextViewType.setText(titleId);
        mSwitchDefault = view.findViewById(R.id.default_switch);
        // Example: the user turns the switch on, so isChecked is true and false is stored under
        // defaultValues, "true" is sent to analytics, and the rows are enabled.
        mSwitchDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change made by onGetPreferenceResponse is only shown, not stored or tracked.
                if (!mIsSwitchedByPreferences) {
                    SmartKeyPreferences.getInstance().addPreference(defaultValues, !isChecked);
                    sendToggleGAEvent(isChecked);
                }
                // Cleared on every change so that the next change made by the user is stored
                // again.
                mIsSwitchedByPreferences = false;
                enableUI(isChecked);
            }
        });
        // Row setup runs last, after the title and switch are bound.
        initActionsUI(view);
    }

    /**
     * The resource name of the action among actionIds whose text is value, or "" when none.
     */
    protected static String findActionKey(String value, int... actionIds) {
        Resources res = ApplicationData.getAppContext().getResources();
        // Compares the localized text of each id in the given order, so the first match wins. If
        // two ids share a text, the earlier one's entry name is returned.
        for (int actionId : actionIds) {
            if (res.getString(actionId).equals(value)) {
                return res.getResourceEntryName(actionId);
            }
        }
        return "";
    }

    protected void initActionsUI(View view) {

        // The three included layouts use the same child ids, so each lookup is scoped to its own
        // included view.
        View viewSingleClick = view.findViewById(R.id.included_single_layout);
        mActionSingleKeyLayout = viewSingleClick.findViewById(R.id.action_key_layout);
        mActionSingleKeyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActionsDialog(SINGLE_KEY);
            }
        });
        mImageSingleKey = view.findViewById(R.id.key_image);
        mImageSingleKey.setImageResource(SmartKeyUtils.getKeyImage(KeyType.forValue(SINGLE_KEY)));
        // Rows start fully opaque; enableUI later dims them to 0.2 when custom actions are off.
        mImageSingleKey.setAlpha(1f);

        mActionSingleKey = viewSingleClick.findViewById(R.id.action_text);
        mSingleMusicPlayerSelected = viewSingleClick.findViewById(R.id.action_text_music_player);
        // The player label stays hidden until updateMusicPlayerSelected sees the music player
        // action on this row.
        mSingleMusicPlayerSelected.setVisibility(View.GONE);

        View viewDoubleClick = view.findViewById(R.id.included_double_layout);

        mActionDoubleKeyLayout = viewDoubleClick.findViewById(R.id.action_key_layout);
        mActionDoubleKeyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActionsDialog(DOUBLE_KEY);
            }
        });
        mImageDoubleKey = viewDoubleClick.findViewById(R.id.key_image);
        mImageDoubleKey.setImageResource(SmartKeyUtils.getKeyImage(KeyType.forValue(DOUBLE_KEY)));
        mImageDoubleKey.setAlpha(1f);

        mActionDoubleKey = viewDoubleClick.findViewById(R.id.action_text);
        mDoubleMusicPlayerSelected = viewDoubleClick.findViewById(R.id.action_text_music_player);
        mDoubleMusicPlayerSelected.setVisibility(View.GONE);

        View viewTripleClick = view.findViewById(R.id.included_triple_layout);
        mActionTripleKeyLayout = viewTripleClick.findViewById(R.id.action_key_layout);
        mActionTripleKeyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActionsDialog(TRIPLE_KEY);
            }
        });
        mImageTripleKey = viewTripleClick.findViewById(R.id.key_image);
        mImageTripleKey.setImageResource(SmartKeyUtils.getKeyImage(KeyType.forValue(TRIPLE_KEY)));
        mImageTripleKey.setAlpha(1f);

        mActionTripleKey = viewTripleClick.findViewById(R.id.action_text);
        mTripleMusicPlayerSelected = viewTripleClick.findViewById(R.id.action_text_music_player);
        mTripleMusicPlayerSelected.setVisibility(View.GONE);


        // The three key images share the accent tint used in the dialog headers.
        final int accentColor = SmartKeyUtils.getAccentColor();
        mImageSingleKey.setColorFilter(accentColor);
        mImageDoubleKey.setColorFilter(accentColor);
        mImageTripleKey.setColorFilter(accentColor);

        // Call fragments on Lollipop and later show only the single-press row and no dividers;
        // onGetPreferenceResponse forces defaults for CALL_MODE on the same versions.
        if (this instanceof CallCustomizationFragment && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            viewDoubleClick.setVisibility(View.GONE);
            viewTripleClick.setVisibility(View.GONE);

            view.findViewById(R.id.divider_1).setVisibility(View.GONE);
            view.findViewById(R.id.divider_2).setVisibility(View.GONE);
        }


    }

    private void openActionsDialog(final int position) {
        // The visibility flag lives on the activity, so at most one action dialog opens at a time.
        // A null list means preferences have not arrived, so there is no current action to
        // preselect.
        if(isActionDialogVisible() || mCustomKeysList == null) {
            // Do nothing if the dialog is open or the list is null.
            return;
        }
        final int item;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final KeyType type = KeyType.forValue(position);

        final int accentColor = SmartKeyUtils.getAccentColor();

        View titleView = LayoutInflater.from(ApplicationData.getAppContext()).inflate(
                R.layout.dialog_action_header, null);
        TextView textViewTitle = titleView.findViewById(R.id.action_text);
        ImageView image = titleView.findViewById(R.id.key_image);
        image.setColorFilter(accentColor);
        // Both the builder title and the custom header get the key's title; the custom header set
        // below is what the dialog shows.
        switch (type) {
            case SINGLE:
                builder.setTitle(R.string.CPOK_DIALOG_TITLE_SINGLE_CLICK);
                textViewTitle.setText(R.string.CPOK_DIALOG_TITLE_SINGLE_CLICK);
                break;
            case DOUBLE:
                builder.setTitle(R.string.CPOK_DIALOG_TITLE_DOUBLE_CLICK);
                textViewTitle.setText(R.string.CPOK_DIALOG_TITLE_DOUBLE_CLICK);
                break;
            case TRIPLE:
                builder.setTitle(R.string.CPOK_DIALOG_TITLE_TRIPLE_CLICK);
                textViewTitle.setText(R.string.CPOK_DIALOG_TITLE_TRIPLE_CLICK);
                break;
            default:
                break;
        }

        image.setImageResource(SmartKeyUtils.getKeyImage(type));
        textViewTitle.setTextColor(accentColor);
        // Padding is in pixels: 5 on the left and 10 on the top and bottom.
        int padding = 5;
        textViewTitle.setPadding(padding, padding * 2, 0, padding * 2);
        builder.setCustomTitle(titleView);

        // Index of the key's current action among the choices, used to preselect that option in
        // the list.
        item = SmartKeyUtils.getItemByAction(mActionType, SmartKeyUtils.getValueStringFromKey(mCustomKeysList.get(position)));
        // Flag and position are set before show, so a configuration change while the dialog is
        // open can reopen it for this key.
        setActionDialogVisible(true);
        mPosition = position;
        builder.setIcon(SmartKeyUtils.getKeyImage(type));
        // Cancel clears the flag itself, and the dismiss listener then refreshes the player labels
        // if the fragment is resumed.
        builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                setActionDialogVisible(false);
            }
        });

        Resources res = ApplicationData.getAppContext().getResources();
        String[] arrayItems = res.getStringArray(mActionsArrayId);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Maps the picked index back to an action string, then updates in turn the list,
                // the matching row text and the stored preference.
                String action = SmartKeyUtils.getActionByItem(mActionType, which);
                mCustomKeysList.set(position, action);
                switch (position) {
                    case SINGLE_KEY:
                        mActionSingleKey.setText(action);
                        break;
                    case DOUBLE_KEY:
                        mActionDoubleKey.setText(action);
                        break;
                    case TRIPLE_KEY:
                        mActionTripleKey.setText(action);
                        break;

                    default:
                        break;
                }
                addActionsPreference(KeyType.forValue(position), action);
                dialog.dismiss();
                // The action dialog is closed and its flag cleared before any player dialog opens,
                // so the two dialogs never show together.
                setActionDialogVisible(false);
                // The check compares the action's item in the idle dialog array, so only the
                // start-music-player choice leads on to picking a player.
                final String selectedItem = SmartKeyUtils.getIdleArrayItemForSelectionAction(action);
                if (selectedItem.equals(getResources().getString(R.string.CPOK_IDLE_DIALOG_ACTION_START_MUSIC_PLAYER))) {
                    openMusicPlayerDialog();
                }
            }
        };

        // The adapter gets the same listener and preselected index as setSingleChoiceItems, so
        // rows drawn by the adapter report picks the same way.
        OptionsAdapter adapter = new OptionsAdapter(
                arrayItems,
                item,
                clickListener,
                getActivity().getLayoutInflater());
        builder.setSingleChoiceItems(adapter, item, clickListener);

        mActionDialog = builder.create();
        // The dialog exists only after create, so it is handed to the adapter here, before show.
        adapter.setDialog(mActionDialog);
        // Back or an outside tap cancels: the flag is cleared and the player labels are refreshed.
        mActionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                setActionDialogVisible(false);
                updateMusicPlayerSelected();
            }
        });

        mActionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Refreshes only while the fragment is added, attached and resumed, so a dismiss
                // after the fragment leaves the screen does not update its views.
                if (CustomizationFragment.this.isAdded() && !isDetached() && isResumed()) {
                    updateMusicPlayerSelected();
                }
            }
        });

        mActionDialog.show();
    }

    private void openMusicPlayerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The adapter builds the list of players from the activity and receives the dialog below;
        // no item listener is passed to setAdapter.
        final MusicPlayerAdapter adapter = new MusicPlayerAdapter(
                                                            getActivity(),
                                                            getActivity().getLayoutInflater());
        View titleView = LayoutInflater.from(ApplicationData.getAppContext()).inflate(
                                                            R.layout.music_player_dialog_header, null);
        TextView textViewTitle = titleView.findViewById(R.id.action_text);
        textViewTitle.setText(R.string.CPOK_DIALOG_TITLE_SELECT_MUSIC_PLAYER);
        textViewTitle.setTextColor(SmartKeyUtils.getAccentColor());
        builder.setCustomTitle(titleView);

        builder.setAdapter(adapter, null);
        mMusicPlayerDialog = builder.create();
        adapter.setDialog(mMusicPlayerDialog);
        // Both dismiss and cancel refresh the labels, which reread the current player name and
        // store it if it changed.
        mMusicPlayerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateMusicPlayerSelected();
            }


        });
        mMusicPlayerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                updateMusicPlayerSelected();
            }


        });

        mMusicPlayerDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Open dialogs are dismissed and dropped so they don't outlive the paused screen. The flag
        // is cleared afterwards so the next row tap is not blocked.
        if (mMusicPlayerDialog != null) {
            mMusicPlayerDialog.dismiss();
            mMusicPlayerDialog = null;
        }
        if (mActionDialog != null) {
            mActionDialog.dismiss();
            mActionDialog = null;
        }
        setActionDialogVisible(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Read before dismissing, because closing the dialog clears the flag.
        boolean isActionDialogVisible = isActionDialogVisible();
        // A visible action dialog is closed and its flag cleared, so that both orientations can
        // reopen it for the same key held in mPosition.
        if (isActionDialogVisible && mActionDialog != null) {
            mActionDialog.dismiss();
            setActionDialogVisible(false);
        }
        // The dialog is reopened only when the new orientation is portrait or landscape; any other
        // value leaves it closed.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && isActionDialogVisible) {
            openActionsDialog(mPosition);
            Log.d("SmartKey", "ORIENTATION PORTRAIT");
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && isActionDialogVisible) {
            openActionsDialog(mPosition);
            Log.d("SmartKey", "ORIENTATION LANDSCAPE");
        }
    }

    /**
     * Example: enable false disables the texts and row layouts, so the rows stop responding to
     * taps, turns the player labels tertiary gray and dims the key images to 0.2.
     */
    protected void enableUI(boolean enable) {
        Resources resources = getActivity().getResources();
        final int textColorEnable = resources.getColor(R.color.secondary_text_gray);
        final int textColorDisable = resources.getColor(android.R.color.tertiary_text_light);
        mActionSingleKey.setEnabled(enable);
        mActionDoubleKey.setEnabled(enable);
        mActionTripleKey.setEnabled(enable);
        mSingleMusicPlayerSelected.setEnabled(enable);
        mDoubleMusicPlayerSelected.setEnabled(enable);
        mTripleMusicPlayerSelected.setEnabled(enable);

        if (enable) {
            mSingleMusicPlayerSelected.setTextColor(textColorEnable);
            mDoubleMusicPlayerSelected.setTextColor(textColorEnable);
            mTripleMusicPlayerSelected.setTextColor(textColorEnable);
        } else {
            mSingleMusicPlayerSelected.setTextColor(textColorDisable);
            mDoubleMusicPlayerSelected.setTextColor(textColorDisable);
            mTripleMusicPlayerSelected.setTextColor(textColorDisable);
        }
        mActionSingleKeyLayout.setEnabled(enable);
        mActionDoubleKeyLayout.setEnabled(enable);
        mActionTripleKeyLayout.setEnabled(enable);

        if (enable) {
            mImageSingleKey.setAlpha(1f);
            mImageDoubleKey.setAlpha(1f);
            mImageTripleKey.setAlpha(1f);
        } else {
            mImageSingleKey.setAlpha(0.2f);
            mImageDoubleKey.setAlpha(0.2f);
            mImageTripleKey.setAlpha(0.2f);
        }
    }

    @Override
    public void onGetPreferenceResponse(ActionType type, Object items, Object arg) {
        // The type is stored even when the response carries no data, so later dialogs map actions
        // for this type.
        mActionType = type;
        if (items == null || arg == null) {
            // Nothing to process since items or arg is null.
            return;
        }
        isDefault = (Boolean)arg;
        // items must hold at least three action strings, one per key index, and arg must be a
        // Boolean. The copy lets dialog picks change the list without changing the caller's list.
        mCustomKeysList = new ArrayList<String>((List<String>)items);

        // CALL_MODE on Lollipop and later is always shown as defaults, matching the single row
        // left by initActionsUI.
        if (mActionType.equals(ActionType.CALL_MODE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            isDefault = true;
        }

        // Rows show the value string for each stored key, and updateMusicPlayerSelected then
        // compares these texts against the music player action.
        mActionSingleKey.setText(SmartKeyUtils.getValueStringFromKey(mCustomKeysList.get(SINGLE_KEY)));
        mActionDoubleKey.setText(SmartKeyUtils.getValueStringFromKey(mCustomKeysList.get(DOUBLE_KEY)));
        mActionTripleKey.setText(SmartKeyUtils.getValueStringFromKey(mCustomKeysList.get(TRIPLE_KEY)));
        updateMusicPlayerSelected();
        // Example: isDefault false sets the flag and checks the switch, so the listener only shows
        // the change and enables the rows without storing it; enableUI then runs again with the
        // same value.
        mIsSwitchedByPreferences = !isDefault;
        mSwitchDefault.setChecked(!isDefault);
        enableUI(!isDefault);
    }

    protected void getPreferences(ActionType type) {
        // Passes this fragment as the observer together with the type's default actions; the
        // result arrives through onGetPreferenceResponse.
        SmartKeyPreferences.getInstance().getStringPreferenceValue(type, this,
                SmartKeyUtils.getDefaultActions(type));
    }

    @Override
    public void onGetSinglePreferenceResponse(PreferenceType type, String value) {
        // DO NOTHING.
    }

    protected void updateMusicPlayerSelected() {
        Context context = ApplicationData.getAppContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // An empty current player name is replaced with the last-player-used text. A non-empty
        // name that differs from the saved one is written under MUSIC_PLAYER_NAME; otherwise the
        // saved name is shown.
        String defaultPlayer = SmartKeyUtils.getCurrentPlayerName();

        String savedPlayer = pref.getString("MUSIC_PLAYER_NAME", context.getString(R.string.CPOK_LAST_PLAYER_USED));
        if (defaultPlayer.equals("")) {
            defaultPlayer = context.getString(R.string.CPOK_LAST_PLAYER_USED);
        }
        if (!defaultPlayer.equals("") && !defaultPlayer.equals(savedPlayer)) {
            Editor editor = pref.edit();
            editor.putString("MUSIC_PLAYER_NAME", defaultPlayer);
            editor.apply();
        } else {
            defaultPlayer = savedPlayer;
        }

        // Each row shows the player label only when its action text equals the start-music-player
        // string, and hides it otherwise.
        if (mActionSingleKey.getText().equals(context.getString(R.string.CPOK_IDLE_ACTION_START_MUSIC_PLAYER))) {
            mSingleMusicPlayerSelected.setVisibility(View.VISIBLE);
            mSingleMusicPlayerSelected.setText(defaultPlayer);
        } else {
            mSingleMusicPlayerSelected.setVisibility(View.GONE);
        }
        if (mActionDoubleKey.getText().equals(context.getString(R.string.CPOK_IDLE_ACTION_START_MUSIC_PLAYER))) {
            mDoubleMusicPlayerSelected.setVisibility(View.VISIBLE);
            mDoubleMusicPlayerSelected.setText(defaultPlayer);
        } else {
            mDoubleMusicPlayerSelected.setVisibility(View.GONE);
        }
        if (mActionTripleKey.getText().equals(context.getString(R.string.CPOK_IDLE_ACTION_START_MUSIC_PLAYER))) {
            mTripleMusicPlayerSelected.setVisibility(View.VISIBLE);
            mTripleMusicPlayerSelected.setText(defaultPlayer);
        } else {
            mTripleMusicPlayerSelected.setVisibility(View.GONE);
        }
    }

    public boolean isActionDialogVisible() {
        // The flag is kept on the hosting activity, which must be a SmartKeyMain; a detached
        // fragment reads it as false.
        return getActivity() != null ?
                ((SmartKeyMain)getActivity()).isActionDialogVisible() : false;
    }

    public void setActionDialogVisible(boolean isVisible) {
        // Does nothing while detached, so clearing the flag during teardown is harmless.
        if (getActivity() != null) {
            ((SmartKeyMain)getActivity()).setActionDialogVisible(isVisible);
        }
    }

    public void sendToggleGAEvent(boolean enabled) {
        // Sends the subclass's action name with "true" or "false" for the new switch state.
        AnalyticsManager.trackToggleEvent(ApplicationData.getAppContext(), getGAAction(),
                String.valueOf(enabled));
    }

}
