/*
 * Builds a dialog with an OK button and a text view that shows the contents of the raw resource
 * oss_license_text. The text is read on a background AsyncTask and set in onPostExecute, so the
 * dialog can open before the text appears. onCreateDialog delegates to createShowLicenseDialog, so
 * each dialog the fragment creates starts a new read.
 */
package com.velnenor.extras.liveware.extension.smartkey.view.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velnenor.extras.liveware.extension.smartkey.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * View OSS(Open Source Software) License Dialog.
 */
public class OSSDialogFragment extends DialogFragment {

    /**
     * Appended after every line because readLine strips line terminators. As a result, the
     * returned text always ends with a newline when at least one line was read.
     */
    private static final String NEW_LINE_CHAR = "\n";

    /**
     * Create OSS license Dialog.
     * @return Dialog object.
     */
    private Dialog createShowLicenseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        // Cancelling closes the dialog through the cancel path rather than a plain
                        // dismiss.
                        di.cancel();
                    }
                });

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View mLayout = inflater.inflate(R.layout.oss_license_dialog_layout, null);
        final TextView licenseTextView = mLayout.findViewById(R.id.oss_license_text_view);
        // Lets link spans in the displayed text respond to taps.
        licenseTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Reading the resource off the main thread keeps the UI responsive. The text view stays
        // empty until onPostExecute runs.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return getLicenseText();
            }

            protected void onPostExecute(String result) {
                if (null != licenseTextView) {
                    licenseTextView.setText(result);
                }
            };
        }.execute();

        builder.setView(mLayout);
        return builder.create();
    }

    /**
     * Get OSS License text string from R.raw.
     * @return OSS License string.
     */
    private String getLicenseText() {
        // Accumulates the text line by line. After an IOException, it holds whatever was read
        // before the failure.
        StringBuffer stringBuffer = new StringBuffer();
        InputStream inputStream = null;
        BufferedReader reader = null;
        try {
            inputStream = getResources().openRawResource(
                    R.raw.oss_license_text);
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = reader.readLine();
            while (line != null) {
                stringBuffer.append(line);
                stringBuffer.append(NEW_LINE_CHAR);
                line = reader.readLine();
            }
        } catch (IOException e) {
            // The error is only logged, so the caller receives partial text instead of an
            // exception.
            Log.e("SmartKey",
                    "Failed to read license text from resource file. ", e);
        } finally {
            // Each close has its own try, so a failure closing the reader does not prevent the
            // stream from being closed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e("SmartKey", "IOException. ", e);
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e("SmartKey", "IOException. ", e);
                }
            }
        }

        return stringBuffer.toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createShowLicenseDialog();
    }
}
