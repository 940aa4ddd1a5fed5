/*
 * Runs the home screen, which opens the incoming, outgoing and missed call setup screens and
 * shares an invite text. On creation it loads an ad and sizes the three image buttons from the
 * screen width. It sends all clicks to one listener and starts FakeService. The ad is resumed in
 * onResume, and back shows ExitDialog instead of leaving.
 */
package com.norverio.ads.fakecallsms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.norverio.ads.fakecallsms.services.FakeService;
import com.norverio.ads.fakecallsms.utils.AdsManager;
import com.norverio.ads.fakecallsms.utils.DisplayUtils;
import com.norverio.ads.fakecallsms.utils.ExitDialog;
import com.asbtech.fakecallsms.R;

public class MainActivity extends ActionBarActivity implements View.OnClickListener {
	private Button tellFriend;
	private ImageButton[] btns;
	/**
	 * Each id is looked up and cast to ImageButton in initializeVariables, so each must name an
	 * ImageButton in activity_main, or the cast or the following setLayoutParams call throws.
	 */
	private int[] ids = { R.id.incomingCall, R.id.outgoingCall,
			R.id.missedCall, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewGroup view = (ViewGroup) getLayoutInflater().inflate(R.layout.activity_main, null);
		setContentView(view);
		initializeVariables();
	}

	private void initializeVariables() {
		AdsManager.onCreateAd(this);
		int width = DisplayUtils.width(this);
		// One params object is shared by all three buttons: a square whose side is 35.5% of the
		// screen width, with weight 1, so a width of 1080 gives 383 by 383 pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * 0.355f), (int) (width * 0.355f), 1.0f);
		btns = new ImageButton[ids.length];
		for (int i = 0; i < ids.length; i++) {
			btns[i] = (ImageButton) findViewById(ids[i]);
			btns[i].setLayoutParams(params);
			btns[i].setOnClickListener(this);
		}
		tellFriend=(Button) findViewById(R.id.tellFriend);
		tellFriend.setOnClickListener(this);
		// This runs on every onCreate; a second startService for an already running service
		// delivers a new start request to the same instance rather than creating another.
		startService(new Intent(this, FakeService.class));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.incomingCall:
			startActivity(new Intent(MainActivity.this, IncomingCallActivity.class));
			break;
		case R.id.outgoingCall:
			startActivity(new Intent(MainActivity.this, OutgoingCallActivity.class));
			break;
		case R.id.missedCall:
			startActivity(new Intent(MainActivity.this, MissedCallActivity.class));
			break;
		case R.id.tellFriend:
			tellFriend();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdsManager.onResumeAd(this, R.id.adView);
	}
	private void tellFriend() {
		// Each share request triggers the ad loader again, as the setup screens' buttons do.
		AdsManager.onCreateAd(this);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.inviteMsg));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
				Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.inviteTitle)));
	}

	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; leaving is left to ExitDialog.
		new ExitDialog(this).show();
	}
}
