/*
 * Renders a private copy of a string array as rows with radio buttons and checks the row at the
 * index given to the constructor. Tapping a row or its radio button forwards the row's position,
 * with the dialog set through setDialog, to the supplied DialogInterface.OnClickListener, then
 * dismisses that dialog. setDialog therefore has to be called before the first click.
 */
package com.velnenor.extras.liveware.extension.smartkey.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velnenor.extras.liveware.extension.smartkey.R;
import com.velnenor.extras.liveware.extension.smartkey.utils.ApplicationData;

/**
 * Simple ListAdapter to draw items with a radio button.
 */
public class OptionsAdapter extends BaseAdapter {

    private String[] mActions;
    private int mSelected;
    private Dialog mDialog;
    /**
     * Receives (mDialog, position) for each tapped row, the same arguments an AlertDialog item
     * click supplies.
     */
    private DialogInterface.OnClickListener mClickListener;
    private LayoutInflater mInflater;

    /**
     * Constructor.
     * @param actions The alternatives to display.
     * @param selected The alternative selected.
     * @param clickListener The Dialogs listener.
     * @param inflater LayoutInflater
     */
    public OptionsAdapter(String[] actions, int selected,
            DialogInterface.OnClickListener clickListener, LayoutInflater inflater) {
        super();
        // A shallow copy, so later changes to the caller's array do not alter the rows shown.
        mActions = actions.clone();
        // If this is outside 0 to length - 1, no row is checked.
        mSelected = selected;
        mClickListener = clickListener;
        mInflater = inflater;
    }

    @Override
    public int getCount() {
        return mActions.length;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (position < 0 || position >= mActions.length) {
            return null;
        }
        return mActions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LayoutInflater inflater = mInflater;
        if (inflater == null) {
            inflater = (LayoutInflater)ApplicationData.getAppContext().
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        if (view == null) {
            view = inflater.inflate(R.layout.dialog_action_item, null);
        }
        TextView actionText = view.findViewById(R.id.action_text);
        RadioButton radioButton = view.findViewById(R.id.action_radio);
        actionText.setText(mActions[position]);

        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener runs before the dismiss, so it can still use the dialog.
                mClickListener.onClick(mDialog, position);
                mDialog.dismiss();
            }
        };

        view.setOnClickListener(clickListener);
        radioButton.setOnClickListener(clickListener);

        // Cleared first because a recycled view may carry another row's checked state.
        radioButton.setChecked(false);
        if (position == mSelected) {
            radioButton.setChecked(true);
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
