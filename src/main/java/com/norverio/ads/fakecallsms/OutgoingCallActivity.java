/*
 * Lets the user schedule one fake outgoing call by entering a caller name, a number, a call
 * duration, and either a delay in seconds or a clock time from a picker. The delay field and the
 * picked clock time exclude each other: typing a delay clears the picked time, and opening the
 * picker empties the delay field. Shared state joins these paths: delayTime, isCustomTime and
 * delayString. The schedule button validates the fields, fixes delayString and writes it, the
 * caller details and the duration to the AppData keys prefixed "out_" that FakeService polls.
 * Contact and photo pickers return through onActivityResult and fill the fields and image.
 */
package com.norverio.ads.fakecallsms;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norverio.ads.fakecallsms.utils.AdsManager;
import com.norverio.ads.fakecallsms.utils.AppData;
import com.norverio.ads.fakecallsms.utils.ChangeCallerImage;
import com.norverio.ads.fakecallsms.utils.CheckTime;
import com.norverio.ads.fakecallsms.utils.ContactDetails;
import com.norverio.ads.fakecallsms.utils.Keys;
import com.norverio.ads.fakecallsms.utils.PlayCaller;
import com.asbtech.fakecallsms.R;

import java.util.Calendar;

public class OutgoingCallActivity extends ActionBarActivity implements TextWatcher {
	private final static int CONTACT_PICKER_REQUEST = 100;
	private ImageView callerImage;
	private EditText callerName, callerNumber, duration, delayText;
	/**
	 * Delay in seconds, counted from the moment Schedule is pressed. It starts at 10 and returns
	 * to 10 whenever the delay field is emptied.
	 */
	private int delayTime = 10;
	private Button customTime, scheduleCall;
	/**
	 * True only after the time picker sets a time. While true, delayString holds that time, and
	 * the delay checks and recalculation are skipped.
	 */
	private boolean isCustomTime;
	/**
	 * thumbnailUri is set only by setValuesForContact. delayString is the trigger time that
	 * handleScheduleBtn compares and stores.
	 */
	private String thumbnailUri = null, delayString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle("Outgoing Call");
		setContentView(R.layout.activity_outgoing_call);
		
		AdsManager.onCreateAd(OutgoingCallActivity.this);
		
		initializeVariables();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		AdsManager.onResumeAd(OutgoingCallActivity.this, R.id.adView);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the home/up arrow, is handled as a back press.
		this.onBackPressed();
		return true;
	}

	private void initializeVariables() {
		PlayCaller.enableCaller(OutgoingCallActivity.this);
				
		callerImage = (ImageView) findViewById(R.id.callerImage);
		callerName = (EditText) findViewById(R.id.callerName);
		callerNumber = (EditText) findViewById(R.id.callerNumber);
		duration = (EditText) findViewById(R.id.duration);
		delayText = (EditText) findViewById(R.id.delayText);
		callerNumber.addTextChangedListener(this);
		delayText.addTextChangedListener(this);
		customTime = (Button) findViewById(R.id.customTime);
		scheduleCall = (Button) findViewById(R.id.scheduleCall);
		// Seeds delayString with a time 10 seconds after the screen opens. handleScheduleBtn
		// recomputes it at press time unless a clock time was picked.
		saveDelayTime(delayTime);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Both the number field and the delay field share this watcher, so focus decides which
		// field changed.
		if (callerNumber.isFocused()) {
			// The name is replaced by whatever ContactDetails.getName returns for the new number,
			// with the current name as the fallback argument.
			callerName.setText(ContactDetails.getName(
					OutgoingCallActivity.this, s.toString(), callerName
							.getText().toString()));
			// Schedule is enabled only while a number is present; the White or DarkGray text color
			// shows the state.
			if (callerNumber.getText().toString().length() > 0) {
				scheduleCall.setEnabled(true);
				scheduleCall.setTextColor(getResources().getColor(
						R.color.White));
			} else {
				scheduleCall.setEnabled(false);
				scheduleCall.setTextColor(getResources().getColor(
						R.color.DarkGray));
			}
		} else if (delayText.isFocused()) {
			// An empty delay field falls back to 10 seconds. Typing a delay also clears any custom
			// clock time through clearCustomTime.
			delayTime = ((delayText.getText().toString().length() != 0) ? CheckTime
					.stringToTime(delayText.getText().toString())
					: 10);
			clearCustomTime();
		}

	}

	public void handleBtnClick(View v) {
		Intent intent;

		// Dispatches clicks by view id, and each branch first calls AdsManager.onCreateAd.
		switch (v.getId()) {
		case R.id.callerImage:
			AdsManager.onCreateAd(OutgoingCallActivity.this);
			new ChangeCallerImage(OutgoingCallActivity.this, callerImage);
			break;
		case R.id.selectContact:
			AdsManager.onCreateAd(OutgoingCallActivity.this);
			// Focusing the number field first means the later setText in setValuesForContact
			// passes the isFocused check in afterTextChanged, which updates the schedule button.
			callerNumber.requestFocus();
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(Phone.CONTENT_ITEM_TYPE);

			startActivityForResult(intent, CONTACT_PICKER_REQUEST);
			break;
		case R.id.customTime:
			AdsManager.onCreateAd(OutgoingCallActivity.this);
			clearDelayText();
			Calendar mcurrentTime = Calendar.getInstance();
			TimePickerDialog mTimePicker = new TimePickerDialog(
					OutgoingCallActivity.this, outTimePickerListener,
					mcurrentTime.get(Calendar.HOUR_OF_DAY),
					mcurrentTime.get(Calendar.MINUTE), true);
			// With cancel disabled, the dialog closes only through its own buttons, so onDismiss
			// below runs on every close.
			mTimePicker.setCancelable(false);

			mTimePicker
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {

							// If the button still shows its default label, no time was set, so the
							// 10 second delay and its text are restored.
							if (customTime.getText().toString()
									.equalsIgnoreCase(
											getString(R.string.customTime))) {
								delayTime = 10;
								delayText.setText("10");
								clearCustomTime();
							}
						}
					});

			mTimePicker.show();
			break;
		case R.id.scheduleCall:
			AdsManager.onCreateAd(OutgoingCallActivity.this);
			Calendar calen = Calendar.getInstance();
			
			// Rejects the press when the button's text equals CheckTime.getTime for the current
			// moment while delayTime is at most 30.
			if (customTime.getText().toString()
					.equals(CheckTime.getTime(calen))
					&& delayTime <= 30) {
				Toast.makeText(OutgoingCallActivity.this,
						"Select Correct Time.", Toast.LENGTH_SHORT).show();
				return;
			} else {
				// The delay field counts only while no clock time is picked.
				if (!isCustomTime && delayText.getText().toString().trim().isEmpty()) {
					Toast.makeText(OutgoingCallActivity.this,
							"Please set delay time.", Toast.LENGTH_SHORT)
							.show();
					delayText.requestFocus();
					return;
				}
				
				// The delay is parsed again from the field text here; values up to 30 pass, so
				// "30" is accepted and "31" is refused.
				if (!isCustomTime && Integer.valueOf(delayText.getText().toString().trim()) > 30) {
					Toast.makeText(OutgoingCallActivity.this,
							"Please set delay time less than 30.", Toast.LENGTH_SHORT)
							.show();
					delayText.requestFocus();
					return;
				}
				
				// Duration is required in every mode and must be at most 30; it is stored as an
				// int under "out_call_duration".
				if (duration.getText().toString().trim().isEmpty()) {
					Toast.makeText(OutgoingCallActivity.this,
							"Please set duration first.", Toast.LENGTH_SHORT)
							.show();
					duration.requestFocus();
					return;
				}
				
				if (Integer.valueOf(duration.getText().toString().trim()) > 30) {
					Toast.makeText(OutgoingCallActivity.this,
							"Please set duration less than 30.", Toast.LENGTH_SHORT)
							.show();
					duration.requestFocus();
					return;
				}
				
				handleScheduleBtn();
			}
			break;
		}
	}

	// Builds the "HH:mm:ss" trigger time, delayTime seconds from now.
	private void saveDelayTime(int delayTime) {
		// Example: at 14:59:55 with delay 10, second becomes 65, so minute becomes 60 and second
		// 5. Minute then becomes 0 and hour 15, giving 15:00:05. At 23:59:55 the hour reaches 24
		// and wraps to 0.
		Calendar calendar = Calendar.getInstance();

		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND) + delayTime;

		if (second >= 60) {
			minute++;
			second -= 60;
		}

		if (minute >= 60) {
			hour++;
			minute = 0;
		}
		if (hour > 23)
			hour = 0;

		delayString = CheckTime.checkTime(hour)
				+ ":"
				+ CheckTime.checkTime(minute)
				+ ":"
				+ CheckTime.checkTime(second);
	}

	private TimePickerDialog.OnTimeSetListener outTimePickerListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			// Seconds are fixed at 0. Picking 7:05 stores checkTime(7), checkTime(5) and
			// checkTime(0) joined with colons, and shows that string on the button.
			delayString = CheckTime.checkTime(selectedHour) + ":"
					+ CheckTime.checkTime(selectedMinute) + ":"
					+ CheckTime.checkTime(0);
			customTime.setText(delayString);
			isCustomTime = true;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled picker leaves the fields and image as
		// they were.
		if (resultCode == RESULT_OK) {
			Cursor cursor;
			Uri selectedImage;
			String[] filePathColumn;
			int columnIndex;
			
			switch (requestCode) {
			case CONTACT_PICKER_REQUEST:
				setValuesForContact(data);
				break;
			case Keys.PHOTO_PICKER_REQUEST:
				selectedImage = data.getData();
				filePathColumn = new String[] { MediaStore.Images.Media.DATA };
				cursor = getContentResolver().query(selectedImage,filePathColumn, null, null,null);
				cursor.moveToFirst();
				columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String path = cursor.getString(columnIndex);
				// The path is written before the check below, so the decode branch runs whenever
				// the stored value is non-null.
				AppData.putString(OutgoingCallActivity.this, "out_thumbnail_uri", path);
				try {
					if (AppData.getString(OutgoingCallActivity.this, "out_thumbnail_uri", null) != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// A sample size of 2 decodes at half width and half height, which is a
						// quarter of the pixels.
						options.inSampleSize = 2;
						callerImage.setImageBitmap(BitmapFactory.decodeFile(path, options));
					} else
						callerImage.setImageDrawable(getResources()
								.getDrawable(AppData.getInt(OutgoingCallActivity.this, "image_uri", R.drawable.image4)));
				} catch (Error e) {
					callerImage.setImageDrawable(getResources()
							.getDrawable(AppData.getInt(OutgoingCallActivity.this, "image_uri", R.drawable.image4)));
				} catch (Exception e) {
					callerImage.setImageDrawable(getResources()
							.getDrawable(AppData.getInt(OutgoingCallActivity.this, "image_uri", R.drawable.image4)));
				}
				cursor.close();
				break;
			}
		}
	}


	private void handleScheduleBtn() {
		// Recomputing at press time makes the delay count from this moment rather than from when
		// the screen opened.
		if(!isCustomTime)
			saveDelayTime(delayTime);
		
		// Refuses a time equal to the scheduled incoming call, storing nothing. The service checks
		// the incoming time first and skips the outgoing one in the same tick.
		if (!AppData.getString(OutgoingCallActivity.this, "delay_time", "")
				.equals(delayString)) {
			AppData.putString(OutgoingCallActivity.this, "out_delay_time",
					delayString);
			// An empty name is saved as "Unknown", and such callers get "+91-" in front of the
			// stored number, for example 98765 becomes +91-98765.
			if (callerName.getText().toString().equals(""))
				callerName.setText("Unknown");
			AppData.putString(OutgoingCallActivity.this, "out_caller_name", callerName.getText().toString()
					.trim());
			if (callerName.getText().toString().equals("Unknown"))
				AppData.putString(OutgoingCallActivity.this, "out_caller_number", "+91-"
						+ callerNumber.getText().toString().trim());
			else
				AppData.putString(OutgoingCallActivity.this, "out_caller_number", callerNumber.getText().toString()
						.trim());
			AppData.putInt(OutgoingCallActivity.this, "out_call_duration", Integer.valueOf(duration
					.getText().toString().trim()));
			Toast.makeText(OutgoingCallActivity.this,
					getString(R.string.outschedule), Toast.LENGTH_SHORT)
					.show();
			// The activity closes only after a successful save; a rejected time keeps the screen
			// open.
			finish();
		} else
			Toast.makeText(OutgoingCallActivity.this,
					getString(R.string.anotherName), Toast.LENGTH_LONG).show();

	}

	private void setValuesForContact(Intent data) {
		// Defaults are applied in finally even if the query throws, so a failed pick leaves the
		// name "Unknown", the number empty and the image reset.
		String name = "Unknown";
		String phoneNumber = "";
		thumbnailUri = null;
		Cursor cursor = null;
		
		try {
			Uri result = data.getData();
			
			String[] projection = { Phone.DISPLAY_NAME, Phone.NUMBER };

			cursor = getContentResolver().query(result, projection, null, null,null);

			if (cursor != null) {
				
				cursor.moveToFirst();

				int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
				int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);

				name = cursor.getString(nameIndex);
				phoneNumber = cursor.getString(phoneIndex);
				// Spaces are stripped before the photo lookup, for example "98 76 5" becomes
				// "98765".
				phoneNumber = phoneNumber.replace(" ", "");

				thumbnailUri = ContactDetails.getPhotoUri(OutgoingCallActivity.this, phoneNumber);
			} 
		} catch (Exception e) {
			Log.e("Contact Picker", "Failed to get contact data", e);
		} finally {
			if (cursor != null) 
				cursor.close();
			
			callerName.setText(name);
			callerNumber.setText(phoneNumber);
			
			if (thumbnailUri != null) {
				callerImage.setImageURI(Uri.parse(thumbnailUri));
				AppData.putString(OutgoingCallActivity.this, "out_thumbnail_uri", thumbnailUri);
			} else {
				callerImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_image));
				// Without a contact photo the stored thumbnail is cleared, so an older picked
				// image is not kept for this call.
				AppData.putString(OutgoingCallActivity.this, "out_thumbnail_uri", null);
			}
		}
	}
	
	private void clearCustomTime() {
		customTime.setText(getString(R.string.customTime));
		isCustomTime = false;
	}

	private void clearDelayText() {
		delayText.setText("");
	}

}
