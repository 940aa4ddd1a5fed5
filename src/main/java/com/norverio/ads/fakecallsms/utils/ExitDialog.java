package com.norverio.ads.fakecallsms.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.asbtech.fakecallsms.R;

/**
 * Asks whether to leave the app. Yes finishes the activity that opened it; No only closes the
 * dialog, so the activity stays open.
 */
public class ExitDialog extends AlertDialog {

    public ExitDialog(final Activity activity) {
        super(activity);
        setTitle(activity.getString(R.string.app_name));
        setIcon(R.drawable.ic_launcher);
        setMessage(activity.getString(R.string.exitMsg));
        setButton(BUTTON_POSITIVE, activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        setButton(BUTTON_NEGATIVE, activity.getString(R.string.no), (DialogInterface.OnClickListener) null);
    }
}
