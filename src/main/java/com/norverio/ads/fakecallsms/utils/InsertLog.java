package com.norverio.ads.fakecallsms.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

/**
 * This class will insert log for incoming/outgoing calls and sms into call log
 * and message database.
 */
public class InsertLog {

    /**
     * This method will insert the number of incoming/outgoing call log.
     */
    public static void insertNumber(final Context context, long time, long duration, String phoneNo, int type) {

        // Writing to the call log needs the WRITE_CALL_LOG permission; without it the insert
        // throws SecurityException, which is not caught here.
        ContentValues values = new ContentValues();
        values.put("numbertype", 0);
        values.put(CallLog.Calls.TYPE, type);
        // The call log stores the date as epoch milliseconds and the duration in seconds.
        values.put(CallLog.Calls.DATE, time);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.NUMBER, phoneNo);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * This method will insert the sms into the database.
     */
    public static void insertSms(final Context context, String uri, int type, long delayTime, String phoneNo, String msgBody) {

        // The type should match the target box, e.g. MESSAGE_TYPE_INBOX with INBOX_URI. read=1
        // stores the message as already read, and delayTime becomes its date.
        Uri uriSms = Uri.parse(uri);
        ContentValues values = new ContentValues();
        values.put("address", phoneNo);
        values.put("date", delayTime);
        values.put("read", 1);
        values.put("type", type);
        values.put("body", msgBody);
        context.getContentResolver().insert(uriSms, values);
        Log.e("INSERT", "INSERTED");
        values.clear();
    }
}
