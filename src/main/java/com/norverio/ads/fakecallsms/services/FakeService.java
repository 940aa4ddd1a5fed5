/*
 * Runs a polling loop on a Handler: onCreate posts the first Keys.HANDLER_MSG, each handled
 * message posts the next one after Keys.REPEAT_TIME, and onDestroy drops pending messages to stop
 * the loop. Each tick compares CheckTime.getDelayTime for the current time with three stored
 * trigger times in AppData: "sms_delay_time", "delay_time" and "out_delay_time". On a match it
 * inserts an SMS, opens a call screen or writes a call log entry, then removes the key so that
 * schedule fires once.
 */
package com.norverio.ads.fakecallsms.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.Telephony.TextBasedSmsColumns;

import com.norverio.ads.fakecallsms.CallActivity;
import com.norverio.ads.fakecallsms.OutCallActivity;
import com.norverio.ads.fakecallsms.utils.AppData;
import com.norverio.ads.fakecallsms.utils.CheckTime;
import com.norverio.ads.fakecallsms.utils.InsertLog;
import com.norverio.ads.fakecallsms.utils.Keys;
import com.asbtech.fakecallsms.R;

import java.util.Calendar;
import java.util.List;

public class FakeService extends Service {
	/**
	 * Created in onCreate and returned unchanged from every onBind.
	 */
	private ServiceBinder mBinder;
	private Message message;

	@Override
	public void onCreate() {
		super.onCreate();

		mBinder = new ServiceBinder(FakeService.this);
		message = fakeHandler.obtainMessage(Keys.HANDLER_MSG);
		fakeHandler.sendMessageDelayed(message, Keys.REPEAT_TIME);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Incoming intents are ignored, and START_STICKY asks the system to recreate the service
		// if it is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Without this, a queued tick would keep posting new ticks after the service is destroyed.
		fakeHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public IBinder onBind(Intent input) {
		return mBinder;
	}

	// Polls every second and fires the scheduled fake SMS / calls when their time is reached.
	private Handler fakeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Keys.HANDLER_MSG:
				Calendar calendar = Calendar.getInstance();
				System.out.println("Current Time : " + CheckTime.getDelayTime(calendar));
				if (CheckTime.getDelayTime(calendar).equalsIgnoreCase(AppData.getString(FakeService.this, "sms_delay_time", "ASB"))) {
					// The SMS uses the stored uri and type (inbox by default), the current
					// timestamp, and "caller_number", the same key the incoming call uses.
					InsertLog.insertSms(getApplicationContext(), AppData.getString(getApplicationContext(), "sms_uri", "content://sms/inbox"), AppData.getInt(getApplicationContext(), "sms_type", TextBasedSmsColumns.MESSAGE_TYPE_INBOX),
							System.currentTimeMillis(), AppData.getString(getApplicationContext(), "caller_number", ""), AppData.getString(getApplicationContext(), "sms_body", "Hiiiiii"));
					AppData.removeKey(getApplicationContext(), "sms_delay_time");
				}
				
				if (CheckTime.getDelayTime(calendar).equalsIgnoreCase(AppData.getString(FakeService.this, "delay_time", "ASB"))) {
					ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
					// Only the top task is inspected. If the other call screen is already showing,
					// a call log entry is written instead of launching a second screen. With no task of
					// the app's own (all its screens closed) the list is empty and the screen opens.
					List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
					
					String activity = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClassName();

					if (activity.equalsIgnoreCase(OutCallActivity.class.getName())) {
						// A missed call type is logged with zero seconds; any other type is logged
						// as incoming with the duration from calculateSeconds(0, 3, 26).
						if (AppData.getString(FakeService.this, "call_type", getString(R.string.incoming)).equals(getString(R.string.missed)))
							InsertLog.insertNumber(FakeService.this, System.currentTimeMillis(), CheckTime.calculateSeconds(0, 0, 0), AppData.getString(FakeService.this, "caller_number", ""), CallLog.Calls.MISSED_TYPE);
					    else
							InsertLog.insertNumber(FakeService.this, System.currentTimeMillis(), CheckTime.calculateSeconds(0, 3, 26), AppData.getString(FakeService.this, "caller_number", ""), CallLog.Calls.INCOMING_TYPE);
					} else {
						Intent intent = new Intent(FakeService.this, CallActivity.class);
						// NEW_TASK is required to start an activity from a service context, and
						// EXCLUDE_FROM_RECENTS keeps the fake screen out of the recents list.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
					}
					// The key is removed whether the screen opened or a log entry was written.
					AppData.removeKey(getApplicationContext(), "delay_time");
				} else if (CheckTime.getDelayTime(calendar).equalsIgnoreCase(AppData.getString(FakeService.this, "out_delay_time", "ASB"))) {
					ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
					List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
					
					String activity = taskInfo.isEmpty() ? "" : taskInfo.get(0).topActivity.getClassName();
					
					// This mirrors the incoming case: when the incoming call screen is on top, an
					// outgoing log entry is written instead of opening a second screen.
					if (activity.equalsIgnoreCase(CallActivity.class.getName()))
						InsertLog.insertNumber(FakeService.this, System.currentTimeMillis(), CheckTime.calculateSeconds(0, 3, 26), AppData.getString(FakeService.this, "out_caller_number", ""), CallLog.Calls.OUTGOING_TYPE);
					else {
						Intent intent = new Intent(FakeService.this, OutCallActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						startActivity(intent);
					}
					AppData.removeKey(getApplicationContext(), "out_delay_time");
				}
				
				// Scheduling again inside this case keeps the one second loop going.
				message = fakeHandler.obtainMessage(Keys.HANDLER_MSG);
				fakeHandler.sendMessageDelayed(message, Keys.REPEAT_TIME);
			}
		}

	};
}
