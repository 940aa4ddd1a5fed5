/*
 * Drives the three scheduling screens opened from MainActivity and checks what they store in
 * AppData: triggers under delay_time or out_delay_time, caller name and number, call type,
 * durations, voice, ringtone and image, plus the toast each action shows. A stub contacts
 * provider, registered before MainActivity starts, answers number lookups and contact picks. Tests
 * fill fields with type and press buttons with click, which drains the main looper, then compare
 * stored triggers with times formatted by CheckTime.
 */
package com.norverio.ads.fakecallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.TextView;

import com.asbtech.fakecallsms.R;
import com.norverio.ads.fakecallsms.utils.AppData;
import com.norverio.ads.fakecallsms.utils.CheckTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /** The host's contacts: Alice, at "123 45", with a photo; Bob (data/2), at "678", with none. */
    public static class Contacts extends ContentProvider {
        /**
         * Keys are the provider's column names. A column missing from a map gives a null cell, so
         * Bob has no photo URI.
         */
        private static final Map<String, String> ALICE = Map.of("display_name", "Alice", "data1", "123 45",
                "photo_thumb_uri", "content://com.android.contacts/photo/1");
        private static final Map<String, String> BOB = Map.of("display_name", "Bob", "data1", "678");

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection must be non-null, since it sizes both the cursor and the row.
            MatrixCursor cursor = new MatrixCursor(projection);
            // A /data/ URI, as from the contact picker, or a lookup whose last segment is exactly
            // "12345" gets one row. For example, a lookup of 999 gets an empty cursor.
            if (uri.getPath().startsWith("/data/") || "12345".equals(uri.getLastPathSegment())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++)
                    row[i] = (uri.getPath().equals("/data/2") ? BOB : ALICE).get(projection[i]);
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity main;

    @Before
    public void startApp() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        main = Robolectric.setupActivity(MainActivity.class);
    }

    private Activity screen(int button) throws Exception {
        return MainActivityTest.open(main, button);
    }

    private static void type(Activity screen, int field, String text) {
        EditText editText = screen.findViewById(field);
        // Focus comes first, as it would when a user types into the field.
        editText.requestFocus();
        editText.setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Runs what the click posted, such as dialogs and toasts, before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String stored(String key) {
        return AppData.getString(main, key, null);
    }

    private static String inSeconds(int seconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, seconds);
        return CheckTime.getDelayTime(calendar);
    }

    /** Schedules and checks that the trigger is the given delay from the moment of the click. */
    private void scheduleAfter(Activity screen, int seconds, String key) {
        // The expected trigger is computed before and after the click, and either is accepted.
        // This covers a second boundary passing during the click.
        String before = inSeconds(seconds);
        click(screen, R.id.scheduleCall);
        assertTrue(stored(key).equals(before) || stored(key).equals(inSeconds(seconds)));
        assertTrue(screen.isFinishing());
    }

    /** Picks a clock time in the screen's TimePickerDialog and returns it as stored. */
    private static String pickClockTime(Activity screen, Calendar time) {
        click(screen, R.id.customTime);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets hour and minute only. The returned CheckTime.getTime string is the form the screen
        // is expected to store.
        picker.updateTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return CheckTime.getTime(time);
    }

    private static Calendar inTwoHours() {
        Calendar calendar = Calendar.getInstance();
        // Two hours ahead keeps the picked clock time later than now in most cases.
        calendar.add(Calendar.HOUR_OF_DAY, 2);
        return calendar;
    }

    @Test
    public void incomingCallIsScheduledWithTheVoiceAndTypedDelay() throws Exception {
        Activity screen = screen(R.id.incomingCall);
        // Picks item 2 of the list dialog shown on opening, which the test expects to store
        // "female". Schedule stays disabled until a number is typed.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertFalse(screen.findViewById(R.id.scheduleCall).isEnabled());
        type(screen, R.id.callerNumber, "555");
        assertTrue(screen.findViewById(R.id.scheduleCall).isEnabled());
        type(screen, R.id.delayText, "5");

        scheduleAfter(screen, 5, "delay_time");
        assertEquals("female", stored("voice_enabled"));
        // No contact matches 555 and no name was typed, so the name is "Unknown". The test expects
        // the number stored as "+91-555".
        assertEquals("Unknown", stored("caller_name"));
        assertEquals("+91-555", stored("caller_number"));
        assertEquals(main.getString(R.string.incoming), stored("call_type"));
        assertEquals(main.getString(R.string.inschedule), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missedCallIsScheduledWithItsRingDuration() throws Exception {
        Activity screen = screen(R.id.missedCall);
        type(screen, R.id.callerNumber, "12345");
        type(screen, R.id.duration, "8");

        // With no delay typed, the missed screen is expected to schedule 10 seconds ahead. It
        // takes Alice's name from the lookup of 12345.
        scheduleAfter(screen, 10, "delay_time");
        assertEquals("Alice", stored("caller_name"));
        assertEquals("12345", stored("caller_number"));
        assertEquals(main.getString(R.string.missed), stored("call_type"));
        assertEquals(8, AppData.getInt(main, "missed_call_duration", 0));
        assertEquals(main.getString(R.string.missschedule), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outgoingCallIsScheduledUnderItsOwnKeys() throws Exception {
        Activity screen = screen(R.id.outgoingCall);
        type(screen, R.id.callerName, "Bob");
        type(screen, R.id.callerNumber, "555");
        type(screen, R.id.duration, "20");

        // The outgoing screen also uses a 10-second trigger, but under its own keys, and leaves
        // delay_time unset.
        scheduleAfter(screen, 10, "out_delay_time");
        assertEquals("Bob", stored("out_caller_name"));
        assertEquals("555", stored("out_caller_number"));
        assertEquals(20, AppData.getInt(main, "out_call_duration", 0));
        assertNull(stored("delay_time"));
        assertEquals(main.getString(R.string.outschedule), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void typedNumberTakesTheContactNameOnlyWhenOneMatches() throws Exception {
        Activity screen = screen(R.id.incomingCall);
        type(screen, R.id.callerNumber, "12345");
        // 12345 matches Alice and fills the name. A typed name stays when 999 matches no contact,
        // and clearing the number disables Schedule.
        assertEquals("Alice", text(screen, R.id.callerName));
        type(screen, R.id.callerName, "Carol");
        type(screen, R.id.callerNumber, "999");
        assertEquals("Carol", text(screen, R.id.callerName));
        type(screen, R.id.callerNumber, "");
        assertFalse(screen.findViewById(R.id.scheduleCall).isEnabled());
    }

    @Test
    public void pickersFillTheContactRingtoneAndImage() throws Exception {
        Activity screen = screen(R.id.incomingCall);
        ShadowActivity shadow = shadowOf(screen);

        click(screen, R.id.selectContact);
        // Picking /data/1 fills Alice with "12345", though the provider holds "123 45", and stores
        // her photo URI. Picking Bob clears thumbnail_uri.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
        assertEquals("Alice", text(screen, R.id.callerName));
        assertEquals("12345", text(screen, R.id.callerNumber));
        assertEquals("content://com.android.contacts/photo/1", stored("thumbnail_uri"));
        click(screen, R.id.selectContact);
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/2")));
        assertEquals("Bob", text(screen, R.id.callerName));
        assertNull(stored("thumbnail_uri"));

        // Lets the picked ringtone's player be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        click(screen, R.id.defaultRingtone);
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), stored("ringtone_path"));

        click(screen, R.id.callerImage);
        // A built-in image stores its drawable id under image_uri and clears the contact photo.
        // imageButton5 opens the gallery with request code 300.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageButton2).performClick();
        assertEquals(R.drawable.image2, AppData.getInt(main, "image_uri", 0));
        assertNull(stored("thumbnail_uri"));

        click(screen, R.id.callerImage);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.imageButton5).performClick();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals(300, gallery.requestCode);
    }

    @Test
    public void aPickedClockTimeIsScheduledOnEachScreen() throws Exception {
        int[] buttons = {R.id.incomingCall, R.id.missedCall, R.id.outgoingCall};
        String[] keys = {"delay_time", "delay_time", "out_delay_time"};
        for (int i = 0; i < buttons.length; i++) {
            Activity screen = screen(buttons[i]);
            type(screen, R.id.callerNumber, "555");
            // Only the missed and outgoing screens have a duration field.
            if (screen.findViewById(R.id.duration) != null)
                type(screen, R.id.duration, "5");
            String time = pickClockTime(screen, inTwoHours());
            // The picked time shows on the button, and the delay field is cleared.
            assertEquals(time, text(screen, R.id.customTime));
            assertEquals("", text(screen, R.id.delayText));
            click(screen, R.id.scheduleCall);
            assertEquals(time, stored(keys[i]));
            assertTrue(screen.isFinishing());
            // Removed so that each screen starts with no trigger stored.
            AppData.removeKey(main, keys[i]);
        }
    }

    /** Types the fields, presses Schedule, and checks the refusal toast and that nothing was stored. */
    private void refuse(Activity screen, String delay, String duration, String toast) {
        // Fields keep earlier values between calls; each refusal must leave the screen open and
        // nothing stored.
        type(screen, R.id.delayText, delay);
        if (duration != null)
            type(screen, R.id.duration, duration);
        click(screen, R.id.scheduleCall);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(stored("delay_time"));
        assertNull(stored("out_delay_time"));
    }

    @Test
    public void badDelaysDurationsAndTimesAreRefused() throws Exception {
        Activity incoming = screen(R.id.incomingCall);
        type(incoming, R.id.callerNumber, "555");
        refuse(incoming, "", null, "Please set delay time.");
        // Incoming refuses a delay of 31, missed refuses 30, and missed and outgoing refuse an
        // empty duration or one of 30 or more.
        refuse(incoming, "31", null, "Please set delay time less than 30.");
        // Waiting until before second 58 keeps the picked hour and minute equal to the current
        // minute when Schedule is pressed. The test expects a time that is not in the future to be
        // refused.
        while (Calendar.getInstance().get(Calendar.SECOND) > 57)
            Thread.sleep(100); // the current minute must last until Schedule is pressed
        pickClockTime(incoming, Calendar.getInstance());
        click(incoming, R.id.scheduleCall);
        assertEquals("Select Correct Time.", ShadowToast.getTextOfLatestToast());

        Activity missed = screen(R.id.missedCall);
        type(missed, R.id.callerNumber, "555");
        refuse(missed, "30", "5", "Please set delay time less than 30.");
        refuse(missed, "10", "", "Please set duration first.");
        refuse(missed, "10", "30", "Please set duration less than 30.");

        Activity outgoing = screen(R.id.outgoingCall);
        type(outgoing, R.id.callerNumber, "555");
        refuse(outgoing, "10", "", "Please set duration first.");
        refuse(outgoing, "10", "31", "Please set duration less than 30.");
    }

    @Test
    public void aTimeTakenByTheOtherKindOfCallIsRefused() throws Exception {
        Activity incoming = screen(R.id.incomingCall);
        type(incoming, R.id.callerNumber, "555");
        Calendar later = inTwoHours();
        // The outgoing trigger holds the same clock time, so scheduling an incoming call at it is
        // refused and nothing is stored.
        AppData.putString(main, "out_delay_time", CheckTime.getTime(later));
        pickClockTime(incoming, later);
        click(incoming, R.id.scheduleCall);
        assertEquals(main.getString(R.string.anotherName), ShadowToast.getTextOfLatestToast());
        assertFalse(incoming.isFinishing());
        assertNull(stored("caller_name"));
        assertNull(stored("delay_time"));
    }
}
