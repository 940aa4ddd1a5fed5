/*
 * Checks MainActivity under Robolectric. Setup must show the three call buttons and the banner
 * view, queue a start of FakeService, and find SMS_RECEIVED routed to SmsReceiver in the manifest.
 * Each button must open its scheduling screen, and Tell a friend must wrap a text/plain
 * ACTION_SEND in a chooser. Back must show ExitDialog, whose No keeps the screen and whose Yes
 * finishes it.
 */
package com.norverio.ads.fakecallsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.asbtech.fakecallsms.R;
import com.norverio.ads.fakecallsms.services.FakeService;
import com.norverio.ads.fakecallsms.services.SmsReceiver;
import com.norverio.ads.fakecallsms.utils.ExitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own created, started and
     * resumed MainActivity.
     */
    private final MainActivity main = Robolectric.setupActivity(MainActivity.class);

    /** Clicks a main-screen button and creates the activity it asks for, as Android would. */
    static Activity open(Activity from, int buttonId) throws Exception {
        from.findViewById(buttonId).performClick();
        // If the click started no activity, intent is null and the next line throws. ScheduleTest
        // reuses this helper.
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void startShowsTheCallButtonsStartsTheServiceAndAsksForABanner() {
        assertNotNull(main.findViewById(R.id.incomingCall));
        assertNotNull(main.findViewById(R.id.outgoingCall));
        assertNotNull(main.findViewById(R.id.missedCall));
        assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
        boolean serviceStarted = false;
        // Drains every recorded service start; the flag ends true if any of them named
        // FakeService.
        for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; )
            serviceStarted |= i.getComponent() != null && i.getComponent().getClassName().equals(FakeService.class.getName());
        assertTrue(serviceStarted);
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
        // The receiver is resolved from the manifest, and the first match must be SmsReceiver.
        assertEquals(SmsReceiver.class.getName(),
                main.getPackageManager().queryBroadcastReceivers(sms, 0).get(0).activityInfo.name);
    }

    @Test
    public void theThreeButtonsOpenTheirSchedulingScreens() throws Exception {
        assertTrue(open(main, R.id.incomingCall) instanceof IncomingCallActivity);
        assertTrue(open(main, R.id.outgoingCall) instanceof OutgoingCallActivity);
        Activity missed = open(main, R.id.missedCall);
        assertTrue(missed instanceof MissedCallActivity);
        // Only the missed-call screen is checked here for a duration field.
        assertNotNull(missed.findViewById(R.id.duration));
    }

    @Test
    public void tellFriendOffersTheInviteInAChooser() {
        main.findViewById(R.id.tellFriend).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.inviteTitle), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(main.getString(R.string.inviteMsg), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksBeforeClosing() {
        main.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the dismissal the button click posted before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
