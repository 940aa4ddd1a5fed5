/*
 * Shows a full-screen incoming-call screen over the lock screen, filled from values stored in
 * AppData, and rings and vibrates until the user acts or a timeout fires. Dragging the answer
 * button toward the reject button swaps the pick layout for a button grid, stops the ringing,
 * calls PlayCaller.playCaller and starts a self-repeating elapsed-time counter on fakeCallhandler.
 * Dragging the reject button toward the answer button, grid item 5, or the MISSED_CALL message
 * scheduled in onCreate all end in finish(). finish() releases sound and vibration, drops pending
 * handler messages and writes a call-log entry whose type depends on which layout is visible.
 */
package com.norverio.ads.fakecallsms;

import android.app.Activity;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norverio.ads.fakecallsms.utils.AppData;
import com.norverio.ads.fakecallsms.utils.CallBtnAdapter;
import com.norverio.ads.fakecallsms.utils.CheckTime;
import com.norverio.ads.fakecallsms.utils.DisplayUtils;
import com.norverio.ads.fakecallsms.utils.InsertLog;
import com.norverio.ads.fakecallsms.utils.Keys;
import com.norverio.ads.fakecallsms.utils.OnMotionEvents;
import com.norverio.ads.fakecallsms.utils.PlayCaller;
import com.asbtech.fakecallsms.R;

public class CallActivity extends Activity implements View.OnTouchListener, OnMotionEvents, AdapterView.OnItemClickListener {

	private Ringtone ringtone;

	private AudioManager audioManager;

	private TextView callerName, callerNumber, callType;
	private ImageView callerImage;
	private LinearLayout callPickLayout;
	private GridView gridView;

	private ImageButton answerCall, rejectCall;

	private boolean isAnswerEnabled, isRejectEnabled;

	private Vibrator vibrator;

	private TextView space;

	/**
	 * Distance a button moves on each ACTION_MOVE event, set to 2% of screen width; on a 1080 px
	 * wide screen that is 21.6 px.
	 */
	private float PIXEL_TO_MOVE;

	/**
	 * Creation time, passed to InsertLog as the call's timestamp.
	 */
	private long currentTime;

	private Message message;

	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static Activity callActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_call_screen);

		callActivity = this;

		// defining flags to make activity open on locked screen
		Window window = getWindow();

		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		initializeVariables();

		// Timeout in seconds read from "missed_call_duration" (default Keys.END_CALL_TIME),
		// converted to ms; 30 gives 30000 ms. The key is removed right after, so later calls fall
		// back to the default.
		message = fakeCallhandler.obtainMessage(MISSED_CALL);
		fakeCallhandler.sendMessageDelayed(message,
				AppData.getInt(this, "missed_call_duration", Keys.END_CALL_TIME) * 1000);
		AppData.removeKey(this, "missed_call_duration");
	}

	private void initializeVariables() {
		currentTime = System.currentTimeMillis();

		int screenWidth = DisplayUtils.width(this);

		// Answer and reject buttons are square at 23% of screen width, e.g. 248 px on a 1080 px
		// screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) (screenWidth * 0.23f), (int) (screenWidth * 0.23f));

		callerName = (TextView) findViewById(R.id.name);
		callerNumber = (TextView) findViewById(R.id.number);
		callType = (TextView) findViewById(R.id.callType);
		callerImage = (ImageView) findViewById(R.id.callerImage);
		answerCall = (ImageButton) findViewById(R.id.answerCall);
		rejectCall = (ImageButton) findViewById(R.id.rejectCall);
		space = (TextView) findViewById(R.id.space);
		space.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (screenWidth * 0.4f), (int) (screenWidth * 0.05f)));

		answerCall.setLayoutParams(params);
		rejectCall.setLayoutParams(params);

		callPickLayout = (LinearLayout) findViewById(R.id.callPickLayout);
		gridView = (GridView) findViewById(R.id.callBtnGrid);
		gridView.setAdapter(new CallBtnAdapter(this));

		gridView.setOnItemClickListener(this);

		answerCall.setOnTouchListener(this);
		rejectCall.setOnTouchListener(this);

		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		setValues();
	}

	private void setValues() {
		PIXEL_TO_MOVE = DisplayUtils.width(this) * 0.02f;

		// A stored thumbnail URI wins; otherwise "image_uri" is used as a drawable resource id,
		// defaulting to image4.
		if (AppData.getString(this, "thumbnail_uri", null) != null)
			callerImage.setImageURI(Uri.parse(AppData.getString(this,
					"thumbnail_uri", null)));
		else
			callerImage.setImageDrawable(getResources().getDrawable(
					AppData.getInt(this, "image_uri", R.drawable.image4)));

		callerName.setText(AppData.getString(this, "caller_name", "Unknown"));
		callerNumber.setText(AppData.getString(this, "caller_number", ""));
		callType.setText(getString(R.string.incoming));

		// The ringtone plays only in normal ringer mode and only when "call_type" is incoming or
		// missed; vibration below starts in every mode.
		int ringState = audioManager.getRingerMode();

		if (ringState == AudioManager.RINGER_MODE_NORMAL) {
			if (AppData.getString(this, "call_type",
					getString(R.string.incoming)).equals(
					getString(R.string.incoming))
					|| AppData.getString(this, "call_type",
							getString(R.string.incoming)).equals(
							getString(R.string.missed))) {
				ringtone = RingtoneManager.getRingtone(
						this,
						Uri.parse(AppData.getString(
								this,
								"ringtone_path",
								RingtoneManager
										.getActualDefaultRingtoneUri(this,
												RingtoneManager.TYPE_RINGTONE)
										.toString())));
				ringtone.setStreamType(AudioManager.STREAM_SYSTEM);
				ringtone.play();
			}
		}

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Pattern {0, 1000, 1000} with repeat index 0: no initial wait, vibrate 1 s, pause 1 s,
		// loop until cancel().
		if (vibrator != null)
			vibrator.vibrate(new long[] { 0, 1000, 1000 }, 0);
	}

	/**
	 * Back is ignored, so the screen only closes through the drag gestures, the timeout or the
	 * grid.
	 */
	@Override
	public void onBackPressed() {
	}

	/**
	 * Handler messages are dropped first so a pending CALL_TIME or MISSED_CALL cannot run after
	 * closing. A still-visible pick layout means the call was never answered (MISSED_TYPE); a
	 * visible grid means it was answered (INCOMING_TYPE), logged with the counted hour, minute and
	 * second turned into seconds.
	 */
	@Override
	public void finish() {

		stopRingtone();

		if (fakeCallhandler != null)
			fakeCallhandler.removeCallbacksAndMessages(null);

		if (callPickLayout.getVisibility() == View.VISIBLE)
			InsertLog.insertNumber(this, currentTime, CheckTime
					.calculateSeconds(hour, minute, second),
					AppData.getString(this, "caller_number", ""),
					CallLog.Calls.MISSED_TYPE);
		else if (gridView.getVisibility() == View.VISIBLE)
			InsertLog.insertNumber(this, currentTime, CheckTime
					.calculateSeconds(hour, minute, second),
					AppData.getString(this, "caller_number", ""),
					CallLog.Calls.INCOMING_TYPE);

		PlayCaller.stopCaller();

		super.finish();
	}

	/**
	 * Can run more than once: released objects are nulled and skipped by the null checks. The
	 * ringtone is nulled only if it was still playing.
	 */
	private void stopRingtone() {

		if (ringtone != null) {
			if (ringtone.isPlaying()) {
				ringtone.stop();
				ringtone = null;
			}
		}

		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}

	}

	/**
	 * Returning true consumes every event, so the touched button keeps receiving MOVE and UP after
	 * DOWN.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			handleActionDown(v, event);
			break;

		case MotionEvent.ACTION_MOVE:
			handleActionMove(v, event);
			break;

		case MotionEvent.ACTION_UP:
			handleActionUp(v, event);
			break;
		}

		return true;
	}

	/**
	 * Start positions captured on ACTION_DOWN and restored on release or when a drag cannot
	 * advance.
	 */
	private float answerX, rejectX;

	@Override
	public void handleActionDown(View v, MotionEvent event) {
		if (v.getId() == R.id.answerCall) {
			isAnswerEnabled = true;
			isRejectEnabled = false;
			answerX = answerCall.getX();
		} else if (v.getId() == R.id.rejectCall) {
			isAnswerEnabled = false;
			isRejectEnabled = true;
			rejectX = rejectCall.getX();
		}

		v.setScaleX(1.5f);
		v.setScaleY(1.5f);
	}

	/**
	 * Each MOVE event shifts the armed button by PIXEL_TO_MOVE, independent of finger position.
	 * Answer triggers when its X reaches rejectCall.getX() minus reject's width, e.g. reject at
	 * 800 with width 248 triggers at 552. The hasMessages guards keep repeated MOVE events from
	 * restarting the timer, PlayCaller or the finish message.
	 */
	@Override
	public void handleActionMove(View v, MotionEvent event) {
		if (isAnswerEnabled) {
			if (answerCall.getX() >= rejectCall.getX()
					- rejectCall.getWidth()) {
				callPickLayout.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);

				if (!fakeCallhandler.hasMessages(CALL_TIME)) {
					callType.setText(new StringBuilder()
							.append(CheckTime.checkTime(hour)).append(":")
							.append(CheckTime.checkTime(minute)).append(":")
							.append(CheckTime.checkTime(second)).toString());

					// Cancels the timeout so an answered call is not closed as missed.
					fakeCallhandler.removeMessages(MISSED_CALL);
					message = fakeCallhandler.obtainMessage(CALL_TIME);
					fakeCallhandler.sendMessageDelayed(message, Keys.REPEAT_TIME);

					stopRingtone();
					PlayCaller.playCaller(this);
				}
			} else if ((answerCall.getX() + answerCall.getWidth()) < rejectCall
					.getX())
				answerCall.setX(answerCall.getX() + PIXEL_TO_MOVE);
			else
				answerCall.setX(answerX);

		} else if (isRejectEnabled) {
			if (rejectCall.getX() <= (answerCall.getX() + answerCall
					.getWidth())) {
				if (!fakeCallhandler.hasMessages(FINISH_CALL)) {
					fakeCallhandler.removeMessages(MISSED_CALL);
					message = fakeCallhandler.obtainMessage(FINISH_CALL);
					fakeCallhandler.sendMessageDelayed(message, 50);
				}
			} else if (rejectCall.getX() > (answerCall.getX() + answerCall
					.getWidth()))
				rejectCall.setX(rejectCall.getX() - PIXEL_TO_MOVE);
			else
				rejectCall.setX(rejectX);
		}
	}

	/**
	 * Restores the armed button's position and scale and disarms both, so later MOVE events do
	 * nothing.
	 */
	@Override
	public void handleActionUp(View v, MotionEvent event) {
		if (isAnswerEnabled)
			answerCall.setX(answerX);
		else if (isRejectEnabled)
			rejectCall.setX(rejectX);

		isAnswerEnabled = false;
		isRejectEnabled = false;

		v.setScaleX(1.0f);
		v.setScaleY(1.0f);
	}

	/**
	 * Elapsed time shown while answered, advanced once per CALL_TIME tick.
	 */
	private int second = 0, minute = 0, hour = 0;

	private final static int CALL_TIME = 1;
	private final static int MISSED_CALL = 2;
	private final static int FINISH_CALL = 4;

	// Handler of fake call screen
	private Handler fakeCallhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Seconds carry into minutes and minutes into hours, wrapping after 23; 0:59:59 plus
			// one tick gives 1:00:00. It reposts itself every Keys.REPEAT_TIME until finish()
			// removes messages.
			case CALL_TIME:
				second++;

				if (second >= 60) {
					minute++;
					second = second - 60;
				}

				if (minute >= 60) {
					hour++;
					minute = 0;
				}

				if (hour > 23)
					hour = 0;

				callType.setText(new StringBuilder()
						.append(CheckTime.checkTime(hour)).append(":")
						.append(CheckTime.checkTime(minute)).append(":")
						.append(CheckTime.checkTime(second)).toString());

				message = fakeCallhandler.obtainMessage(CALL_TIME);
				fakeCallhandler.sendMessageDelayed(message, Keys.REPEAT_TIME);
				break;

			// Timeout and reject both end through finish(), which writes the log entry.
			case MISSED_CALL:
			case FINISH_CALL:
				finish();
			}
		}
	};

	/**
	 * Only grid position 5 ends the call; other positions do nothing here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position == 5)
			finish();
	}

	/**
	 * Leaving via Home silences ring and vibration but keeps the activity; the pending MISSED_CALL
	 * still closes it later.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		stopRingtone();
	}

}
