/*
 * Broadcast receiver whose onReceive does nothing, so any delivered broadcast is ignored.
 */
package com.norverio.ads.fakecallsms.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent input) {
    }
}
