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
    public static void insertNumber(final Context activity, long time, long duration, String phoneNo, int type) {

        // Writing to the call log needs the WRITE_CALL_LOG permission; without it the insert
        // throws SecurityException, which is not caught here.
        ContentValues values = new ContentValues();
        values.put("numbertype", 0);
        values.put(CallLog.Calls.TYPE, type);
        // The call log stores the date as epoch milliseconds and the duration in seconds.
        values.put(CallLog.Calls.DATE, time);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.NUMBER, phoneNo);
        activity.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * This method will insert the sms into the database.
     */
    public static void insertSms(final Context activity, String uri, int type, long delayTime, String phoneNo, String msgBody) {

        // The type should match the target box, e.g. MESSAGE_TYPE_INBOX with INBOX_URI. read=1
        // stores the message as already read, and delayTime becomes its date.
        Uri uriSms = Uri.parse(uri);
        ContentValues cv2 = new ContentValues();
        cv2.put("address", phoneNo);
        cv2.put("date", delayTime);
        cv2.put("read", 1);
        cv2.put("type", type);
        cv2.put("body", msgBody);
        activity.getContentResolver().insert(uriSms, cv2);
        Log.e("INSERT", "INSERTED");
        cv2.clear();
    }
}
