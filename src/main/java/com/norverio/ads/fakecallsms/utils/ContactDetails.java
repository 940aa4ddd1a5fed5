package com.norverio.ads.fakecallsms.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

/**
 * Looks a phone number up in the contacts provider.
 */
public class ContactDetails {

    /**
     * Returns the display name of the contact with this number, or currentName when none matches.
     */
    public static String getName(Context context, String number, String currentName) {
        return lookUp(context, number, PhoneLookup.DISPLAY_NAME, currentName);
    }

    /**
     * Returns the photo thumbnail URI of the contact with this number, or null when there is none.
     */
    public static String getPhotoUri(Context context, String number) {
        return lookUp(context, number, PhoneLookup.PHOTO_THUMBNAIL_URI, null);
    }

    /**
     * Reads one column of the first contact whose number matches; an empty number matches none.
     */
    private static String lookUp(Context context, String number, String column, String notFound) {
        if (number == null || number.trim().isEmpty())
            return notFound;
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
        if (cursor == null)
            return notFound;
        try {
            String value = cursor.moveToFirst() ? cursor.getString(0) : null;
            return value != null ? value : notFound;
        } finally {
            cursor.close();
        }
    }
}
