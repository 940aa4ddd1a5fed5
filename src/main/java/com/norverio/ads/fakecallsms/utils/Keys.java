/*
 * Holds constants shared across the app: preference keys, SMS content URIs and type codes, call
 * log type codes, handler message codes, timings and request codes. Some key strings repeat:
 * SMS_NAME and CALLER_NAME are both "caller_name", SMS_NUMBER and CALLER_NUMBER are both
 * "caller_number", and SMS_THUMB_URI and THUMBNAIL_URI are both "thumbnail_uri". Values written
 * under either name of a pair in the same preferences file overwrite each other.
 */
package com.norverio.ads.fakecallsms.utils;

public class Keys {

    /**
     * These URI strings are parsed at use to address the SMS provider's draft, sent and inbox
     * tables.
     */
    public static final String DRAFT_URI = "content://sms/draft";
    public static final String SENT_URI = "content://sms/sent";
    public static final String INBOX_URI = "content://sms/inbox";
    /**
     * This code differs from PHOTO_PICKER_REQUEST, so onActivityResult can tell an SMS result from
     * a picked photo.
     */
    public static final int SMS_REQUEST_CODE = 100;
    public static final String SMS_NAME = "caller_name";
    public static final String SMS_NUMBER = "caller_number";
    public static final String SMS_THUMB_URI = "thumbnail_uri";
    public static final String SMS_TYPE = "sms_type";
    public static final String SMS_DELAY_TIME = "sms_delay_time";
    public static final String SMS_BODY = "sms_body";
    public static final String SMS_URI = "sms_uri";
    public static final String NOTIFICATION_PATH = "notification_path";
    public static final String CALL_TYPE = "call_type";
    public static final String CALLER_NAME = "caller_name";
    public static final String CALLER_NUMBER = "caller_number";
    public static final String DELAY_TIME = "delay_time";
    public static final String IMAGE_URI = "image_uri";
    public static final String RINGTONE_PATH = "ringtone_path";
    public static final String THUMBNAIL_URI = "thumbnail_uri";
    public static final String MISSED_CALL_DURATION = "missed_call_duration";
    public static final int HANDLER_MSG = 1;
    public static final int REPEAT_TIME = 1000;
    public static final int END_CALL_TIME = 50;
    public static final int END_CALL = 4;
    public static final int MSG_END_CALL = 2;
    public static final int MSG_PICK_CALL = 3;
    public static final String OUT_CALLER_NAME = "out_caller_name";
    public static final String OUT_CALLER_NUMBER = "out_caller_number";
    public static final String OUT_CALL_DURATION = "out_call_duration";
    public static final String OUT_THUMBNAIL_URI = "out_thumbnail_uri";
    public static final String OUT_DELAY_TIME = "out_delay_time";
    public static final String ENABLE_LOG = "enable_log";
    public static final String VOICE_ENABLED = "voice_enabled";
    /**
     * These match the SMS provider's type column values: 1 is inbox, 2 is sent and 3 is draft.
     */
    public static final int MESSAGE_TYPE_INBOX = 1;
    public static final int MESSAGE_TYPE_SENT = 2;
    public static final int MESSAGE_TYPE_DRAFT = 3;
    /**
     * These match CallLog.Calls types: INCOMING_TYPE is 1, OUTGOING_TYPE is 2 and MISSED_TYPE is
     * 3.
     */
    public static final int TYPE_INCOMING = 1;
    public static final int TYPE_OUTGOING = 2;
    public static final int TYPE_MISSED = 3;
    /**
     * Photo Picker Request Code.
     */
    public static final int PHOTO_PICKER_REQUEST = 300;
    public static final int SPLASH_TIME_DELAY = 2000;
}
