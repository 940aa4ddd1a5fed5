/*
 * Shows a full-screen fake outgoing call over the lock screen, filled from the out_* keys in
 * AppData. After out_call_duration seconds a handler message starts PlayCaller and an elapsed-time
 * counter. Each counter tick re-posts itself and updates the call type text as hour:minute:second.
 * finish cancels all pending messages, writes the call to the call log with the counted seconds,
 * and stops playback. The call ends from grid position 5, when the user leaves the screen, or on
 * END_CALL, while back is ignored.
 */
package com.norverio.ads.fakecallsms;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norverio.ads.fakecallsms.utils.AppData;
import com.norverio.ads.fakecallsms.utils.CallBtnAdapter;
import com.norverio.ads.fakecallsms.utils.CheckTime;
import com.norverio.ads.fakecallsms.utils.InsertLog;
import com.norverio.ads.fakecallsms.utils.Keys;
import com.norverio.ads.fakecallsms.utils.PlayCaller;
import com.asbtech.fakecallsms.R;

public class OutCallActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private TextView callerName, callerNumber, callType;
	private ImageView callerImage;
	/**
	 * Creation time, used as the call's start in the log entry.
	 */
	private long currentTime;
	private GridView gridView;
	/**
	 * Static reference to the most recently created instance; nothing in this class clears it.
	 */
	public static Activity outCallActivity;
	
	private Message message;
	
	/**
	 * Elapsed call time, advanced only by HANDLER_MSG ticks, so it stays 0 until the call is
	 * picked.
	 */
	private int second=0,minute=0,hour=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_out_call);
		outCallActivity = this;
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		initializeVariables();
		// MSG_PICK_CALL arrives after out_call_duration seconds, default 50, so 50 gives 50000 ms. It
		// starts the timer and playback.
		message=fakeCallhandler.obtainMessage(Keys.MSG_PICK_CALL);
		fakeCallhandler.sendMessageDelayed(message, AppData.getInt(this, "out_call_duration",50)*1000);
		// The key is removed after use, so a later call without it falls back to 50 seconds.
		AppData.removeKey(this, "out_call_duration");
	}

	// initializing and storing all required variables
	private void initializeVariables() {
		currentTime = System.currentTimeMillis();
		callerName = (TextView) findViewById(R.id.name);
		callerNumber = (TextView) findViewById(R.id.number);
		callType = (TextView) findViewById(R.id.callType);
		callerImage = (ImageView) findViewById(R.id.callerImage);
		gridView = (GridView) findViewById(R.id.callBtnGrid);
		gridView.setAdapter(new CallBtnAdapter(this));
		gridView.setOnItemClickListener(this);
		setValues();
	}

	private void setValues() {
		// A stored contact photo is shown when present; otherwise the drawable id under image_uri,
		// default image4, is used.
		if (AppData.getString(this, "out_thumbnail_uri", null)!=null)
			callerImage.setImageURI(Uri.parse(AppData.getString(this, "out_thumbnail_uri", null)));
		else 
			callerImage.setImageDrawable(getResources().getDrawable(AppData.getInt(this, "image_uri", R.drawable.image4)));
		callerName.setText(AppData.getString(this, "out_caller_name", "Unknown"));
		callerNumber.setText(AppData.getString(this, "out_caller_number", ""));
		callType.setText(getString(R.string.outgoing));
	}

	@Override
	public void onBackPressed() {
	}

	private Handler fakeCallhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Keys.HANDLER_MSG:
				// Carries like a clock: second 59 ticks to 60 and becomes 0 with minute plus one.
				// Minute 60 carries to the hour, and the hour wraps past 23 to 0.
				second++;
				if (second>=60) {
					minute++;
					second-=60;
				}
				if (minute>=60) {
					hour++;
					minute=0;
				}
				if (hour>23)
					hour=0;
				callType.setText(CheckTime.checkTime(hour)+":"+CheckTime.checkTime(minute)+":"+CheckTime.checkTime(second));
				message = fakeCallhandler.obtainMessage(Keys.HANDLER_MSG);
				// Each tick schedules the next, so the counter keeps running until finish removes
				// the handler's messages.
				fakeCallhandler.sendMessageDelayed(message,Keys.REPEAT_TIME);
				break;
			case Keys.MSG_PICK_CALL:
				// Counters are still zero here, so the call type shows the zero start time before
				// the first tick.
				callType.setText(CheckTime.checkTime(hour)+":"+CheckTime.checkTime(minute)+":"+CheckTime.checkTime(second));
				message = fakeCallhandler.obtainMessage(Keys.HANDLER_MSG);
				fakeCallhandler.sendMessageDelayed(message,Keys.REPEAT_TIME);
				PlayCaller.playCaller(OutCallActivity.this);
				break;

			// END_CALL ends the call. Nothing in this class sends it.
			case Keys.END_CALL:
				finish();
				break;
			}
		}
	};

	@Override
	public void finish() {
		if (fakeCallhandler != null) {
			// Clearing messages first stops the tick and any pending pick, so playback cannot
			// start after the call ended.
			fakeCallhandler.removeCallbacksAndMessages(null);
		}
		// Logs the start as the creation time and the length as the elapsed seconds, as outgoing.
		InsertLog.insertNumber(OutCallActivity.this, currentTime,
				CheckTime.calculateSeconds(hour, minute, second),
				AppData.getString(this, "out_caller_number", ""),
				CallLog.Calls.OUTGOING_TYPE);
		PlayCaller.stopCaller();
		super.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only grid position 5 of CallBtnAdapter ends the call; other items do nothing.
		if (position == 5)
			finish();
	}

	@Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        // Pressing home or switching away ends the call and logs it, as the end button does.
        finish();
    }
}
