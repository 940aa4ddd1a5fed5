/*
 * Runs the app's scheduled calls and SMS from end to end under Robolectric. Each test stores
 * caller data in AppData, then fire lets FakeService run on the paused main looper until the
 * trigger key is gone. The test then checks the screen that opened, what the call screen does when
 * dragged, ended or left to time out, and the rows written to the call log or the SMS inbox.
 * startApp must run first: it fakes the ringtone and media, puts MainActivity on top and starts
 * FakeService from the intents MainActivity queued. onTop lets a test change which screen the
 * service sees on top.
 */
package com.norverio.ads.fakecallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.asbtech.fakecallsms.R;
import com.norverio.ads.fakecallsms.services.FakeService;
import com.norverio.ads.fakecallsms.utils.AppData;
import com.norverio.ads.fakecallsms.utils.CheckTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {

    /**
     * The application context whose preferences, content resolver and system services the tests
     * read and fake.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer created during a test, in creation order, filled by the create listener
     * set in startApp. A test clears it just before the step whose player it wants at index 0.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void startApp() {
        // The host's part: a phone's default ringtone, and media that its players can open.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE,
                "content://media/internal/audio/media/1");
        // Every data source reports 1000 ms of media and no preparation delay, so players can be
        // prepared and started on any URI, including the fake ringtone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // With MainActivity as the top task, a fired call opens its screen, as the first and third
        // tests expect. theOtherCallScreenOnTopGetsALogEntryInstead later replaces this task.
        onTop(MainActivity.class);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Robolectric only records startService calls. Creating and starting FakeService here is
        // the host's part; other recorded service starts are drained and dropped. startCommand
        // passes flags 0 and start id 1.
        for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(FakeService.class.getName()))
                Robolectric.buildService(FakeService.class, i).create().startCommand(0, 1);
    }

    /**
     * setTasks replaces the whole task list, so the latest onTop call decides the only task's top
     * activity.
     */
    private void onTop(Class<? extends Activity> activity) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    /**
     * Advances the paused main looper's clock by millis and runs every message due within that
     * time, so delayed posts and timers fire without waiting in real time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Stores the key at the coming second and lets FakeService tick until it has fired. */
    private void fire(String key) throws InterruptedException {
        // The trigger is set one second ahead and formatted by CheckTime.getDelayTime, the same
        // form the scheduling screens store.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.SECOND, 1);
        AppData.putString(app, key, CheckTime.getDelayTime(next));
        // Each round advances the looper a second and sleeps 200 ms of real time. The loop stops
        // once the key has been removed; after 20 rounds with the key still present, the
        // assertNull below fails the test.
        for (int i = 0; i < 20 && AppData.getString(app, key, null) != null; i++) {
            idle(1000);
            Thread.sleep(200);
        }
        assertNull(AppData.getString(app, key, null));
    }

    private <T extends Activity> T opened(Class<T> type) {
        // Only starts made on the application context are seen here, as happens when a service
        // starts an activity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required for starting an activity from a context that is not
        // an activity.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The activity is built from the recorded intent, so it sees the same component, flags and
        // extras.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private List<ContentValues> inserted(String uri) {
        List<ContentValues> values = new ArrayList<>();
        // Matches on the exact URI string, in insertion order, so a differently written form of
        // the same URI would not be collected.
        for (ShadowContentResolver.InsertStatement s : shadowOf(app.getContentResolver()).getInsertStatements())
            if (s.getUri().toString().equals(uri))
                values.add(s.getContentValues());
        return values;
    }

    private void assertLogged(int type, long seconds, String number) {
        List<ContentValues> log = inserted(CallLog.Calls.CONTENT_URI.toString());
        // Only the newest call-log row is checked. If nothing was logged, log.get throws and the
        // test fails.
        ContentValues entry = log.get(log.size() - 1);
        assertEquals(type, (int) entry.getAsInteger(CallLog.Calls.TYPE));
        assertEquals(seconds, (long) entry.getAsLong(CallLog.Calls.DURATION));
        assertEquals(number, entry.getAsString(CallLog.Calls.NUMBER));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Drags one call button toward the other, one move event at a time. */
    private static void drag(Activity call, int button, int moves) {
        View view = call.findViewById(button);
        // Every event is at (0,0) with zero times, so moves counts events, not distance. The tests
        // expect one move not to answer and a hundred to finish the drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        for (int i = 0; i < moves; i++)
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        // Lets whatever the touch handling posted run before the caller inspects the screen.
        idle(100);
    }

    private static void endButton(Activity call) {
        GridView grid = call.findViewById(R.id.callBtnGrid);
        // performItemClick gets a null view and id 0; only position 5, the slot these tests use as
        // end call, carries meaning.
        grid.performItemClick(null, 5, 0);
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    @Test
    public void scheduledIncomingCallRingsIsAnsweredAndLogged() throws Exception {
        // Fired with MainActivity on top, so CallActivity opens from the service with the stored
        // name and number, and the phone vibrates while it rings.
        AppData.putString(app, "caller_name", "Alice");
        AppData.putString(app, "caller_number", "12345");
        fire("delay_time");
        CallActivity call = opened(CallActivity.class);
        assertEquals("Alice", text(call, R.id.name));
        assertEquals("12345", text(call, R.id.number));
        assertTrue(vibrating());

        // One move leaves the call ringing with the button grid hidden. A hundred moves answer it:
        // the grid shows, the answer/reject layout hides and vibration stops.
        drag(call, R.id.answerCall, 1);
        assertEquals(View.GONE, call.findViewById(R.id.callBtnGrid).getVisibility());
        drag(call, R.id.answerCall, 100);
        assertEquals(View.VISIBLE, call.findViewById(R.id.callBtnGrid).getVisibility());
        assertEquals(View.GONE, call.findViewById(R.id.callPickLayout).getVisibility());
        assertFalse(vibrating());
        // After 3000 ms of looper time the call timer reads three seconds in HH:MM:SS.
        idle(3000);
        assertEquals("00:00:03", text(call, R.id.callType));

        // Ending the call finishes the screen and logs an incoming call of 3 seconds, the time
        // counted since answering.
        endButton(call);
        assertTrue(call.isFinishing());
        assertLogged(CallLog.Calls.INCOMING_TYPE, 3, "12345");
    }

    @Test
    public void rejectedOrUnansweredCallsAreLoggedAsMissed() {
        AppData.putString(app, "caller_number", "555");
        // Back is ignored while the screen rings. Dragging reject finishes it and logs a missed
        // call of 0 seconds.
        CallActivity rejected = Robolectric.setupActivity(CallActivity.class);
        rejected.onBackPressed();
        assertFalse(rejected.isFinishing());
        drag(rejected, R.id.rejectCall, 100);
        assertTrue(rejected.isFinishing());
        assertLogged(CallLog.Calls.MISSED_TYPE, 0, "555");

        // With a ring duration of 5, the screen is still open at 4900 ms and closes itself at 5000
        // ms, adding the second call-log row.
        AppData.putInt(app, "missed_call_duration", 5);
        CallActivity unanswered = Robolectric.setupActivity(CallActivity.class);
        idle(4900);
        assertFalse(unanswered.isFinishing());
        idle(100);
        assertTrue(unanswered.isFinishing());
        assertEquals(2, inserted(CallLog.Calls.CONTENT_URI.toString()).size());
        // After the timeout the key reads back 50, the default passed to getInt.
        assertEquals(50, AppData.getInt(app, "missed_call_duration", 50));
    }

    @Test
    public void scheduledOutgoingCallCountsAfterItsDurationAndIsLogged() throws Exception {
        AppData.putString(app, "out_caller_name", "Bob");
        AppData.putString(app, "out_caller_number", "777");
        AppData.putInt(app, "out_call_duration", 2);
        fire("out_delay_time");
        OutCallActivity call = opened(OutCallActivity.class);
        assertEquals("Bob", text(call, R.id.name));
        // Until the 2-second duration passes, the label shows the outgoing text. After that the
        // timer starts at 00:00:00 and reads 00:00:03 three seconds later, which is the duration
        // logged.
        assertEquals(app.getString(R.string.outgoing), text(call, R.id.callType));
        idle(2000);
        assertEquals("00:00:00", text(call, R.id.callType));
        idle(3000);
        assertEquals("00:00:03", text(call, R.id.callType));
        endButton(call);
        assertTrue(call.isFinishing());
        assertLogged(CallLog.Calls.OUTGOING_TYPE, 3, "777");

        // A fresh OutCallActivity left by the user brings the call log to two rows in all.
        Robolectric.buildActivity(OutCallActivity.class).setup().userLeaving();
        assertEquals(2, inserted(CallLog.Calls.CONTENT_URI.toString()).size());
    }

    @Test
    public void scheduledSmsIsInsertedIntoTheInbox() throws Exception {
        AppData.putString(app, "caller_number", "12345");
        AppData.putString(app, "sms_body", "See you at six");
        fire("sms_delay_time");
        ContentValues sms = inserted("content://sms/inbox").get(0);
        assertEquals("12345", sms.getAsString("address"));
        assertEquals("See you at six", sms.getAsString("body"));
        // Type 1 is the inbox message type of the SMS provider's columns.
        assertEquals(1, (int) sms.getAsInteger("type"));
    }

    @Test
    public void theOtherCallScreenOnTopGetsALogEntryInstead() throws Exception {
        AppData.putString(app, "caller_number", "555");
        AppData.putString(app, "out_caller_number", "777");
        // With OutCallActivity on top, a fired incoming call opens nothing. The call log gets a
        // row whose type follows call_type: missed with 0 seconds, or incoming with the 206
        // seconds the test expects.
        onTop(OutCallActivity.class);
        AppData.putString(app, "call_type", app.getString(R.string.missed));
        fire("delay_time");
        assertLogged(CallLog.Calls.MISSED_TYPE, 0, "555");
        AppData.putString(app, "call_type", app.getString(R.string.incoming));
        fire("delay_time");
        assertLogged(CallLog.Calls.INCOMING_TYPE, 206, "555");

        // With CallActivity on top, an outgoing trigger only logs as well, and none of the three
        // fires recorded an activity start.
        onTop(CallActivity.class);
        fire("out_delay_time");
        assertLogged(CallLog.Calls.OUTGOING_TYPE, 206, "777");
        assertNull(shadowOf(app).getNextStartedActivity());

        // With every screen of the app closed there is no task of its own: the screens open.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of());
        // An empty task list also lets both kinds of call open their screens.
        fire("delay_time");
        opened(CallActivity.class);
        fire("out_delay_time");
        opened(OutCallActivity.class);
    }

    @Test
    public void theChosenCallBackVoicePlaysWhileTheCallIsAnswered() {
        AppData.putString(app, "voice_enabled", "male");
        CallActivity call = Robolectric.setupActivity(CallActivity.class);
        // Cleared after setup so that index 0 is the first player created by answering.
        players.clear();
        drag(call, R.id.answerCall, 100);
        MediaPlayer voice = players.get(0);
        ShadowMediaPlayer shadow = shadowOf(voice);
        assertEquals(R.raw.male, shadow.getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertTrue(voice.isLooping());
        endButton(call);
        // END is the state ShadowMediaPlayer reports after release(), so ending the call releases
        // the voice player.
        assertEquals(ShadowMediaPlayer.State.END, shadow.getState());
    }
}
