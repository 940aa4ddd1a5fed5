/*
 * Collects a fake missed call's caller, number, duration and start time, and stores them in
 * AppData for later use. The start is either a delay in seconds or a picked clock time, and
 * isCustomTime tells which. Both end up as the HH:MM:SS string delayString. One TextWatcher serves
 * the number and delay fields, and focus decides which one changed. The schedule button validates
 * the inputs and then calls handleScheduleBtn, which writes the caller keys and call_type and
 * closes the screen. Contact, ringtone and photo pickers report back through onActivityResult.
 */
package com.norverio.ads.fakecallsms;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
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

public class MissedCallActivity extends ActionBarActivity implements TextWatcher {
	private EditText callerName, callerNumber, duration, delayText;
	private ImageView callerImage;
	private Button customTime, defaultRingTone, scheduleCall;
	/**
	 * Clock time of the scheduled call as hour:minute:second, written by saveDelayTime or by the
	 * time picker, and stored as delay_time.
	 */
	private String delayString;
	/**
	 * Delay in seconds from scheduling; 10 until the delay field is edited.
	 */
	private int delayTime = 10;
	/**
	 * True only after a time is picked and until clearCustomTime; while true, delayString is kept
	 * as picked and the delay field checks are skipped.
	 */
	private boolean isCustomTime;
	private String  thumbnailUri = null;
	private static final int CONTACT_PICKER_REQUEST = 100;
	private static final int RINGTONE_PICKER_REQUEST = 200;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Missed Call");
		setContentView(R.layout.activity_missed_call);
		AdsManager.onCreateAd(this);
		initializeVariables();
		//showing android up/back arrow
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdsManager.onResumeAd(this, R.id.adView);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//handling android up/back arrow
		onBackPressed();
		return true;
	}
	// initializing and storing all required variables
	private void initializeVariables() {
		PlayCaller.enableCaller(this);
		callerImage = (ImageView) findViewById(R.id.callerImage);
		callerName = (EditText) findViewById(R.id.callerName);
		callerNumber = (EditText) findViewById(R.id.callerNumber);
		duration = (EditText) findViewById(R.id.duration);
		delayText = (EditText) findViewById(R.id.delayText);
		callerNumber.addTextChangedListener(this);
		delayText.addTextChangedListener(this);
		defaultRingTone = (Button) findViewById(R.id.defaultRingtone);
		customTime = (Button) findViewById(R.id.customTime);
		scheduleCall = (Button) findViewById(R.id.scheduleCall);
		// Fills delayString with now plus 10 seconds; handleScheduleBtn recomputes it unless a
		// clock time was picked.
		saveDelayTime(delayTime);
		// Stores the default ringtone at once, so ringtone_path holds a value even if the ringtone
		// picker is never used.
		AppData.putString(this, "ringtone_path", RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
				.toString());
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
		// Text set on a field that lacks focus is ignored here, so programmatic changes to
		// delayText or callerName do not re-enter this logic.
		if (callerNumber.isFocused()) {
			// On each number edit the name field is rewritten with ContactDetails.getName, given
			// the typed number and the current name.
			callerName.setText(ContactDetails.getName(this,
					s.toString(), callerName.getText().toString()));
			
			// Scheduling is enabled only while a number is present; clearing the number disables
			// it and greys the label.
			if (callerNumber.getText().toString().length() > 0) {
				scheduleCall.setEnabled(true);
				scheduleCall
						.setTextColor(getResources().getColor(R.color.White));
			} else {
				scheduleCall.setEnabled(false);
				scheduleCall.setTextColor(getResources().getColor(
						R.color.DarkGray));
			}
		} else if(delayText.isFocused()){
			// An empty delay field falls back to 10 seconds. Typing a delay also drops any picked
			// clock time, so the most recent choice wins.
			int time=10;
			if (delayText.getText().toString().length()!=0) {
				time=CheckTime.stringToTime(delayText.getText().toString());
			}
			delayTime=time;
			clearCustomTime();
		}
	}

	public void handleBtnClick(View v) {
		switch (v.getId()) {
		case R.id.callerImage:
			AdsManager.onCreateAd(this);
			new ChangeCallerImage(this, callerImage);
			break;
		case R.id.selectContact:
			AdsManager.onCreateAd(this);
			callerNumber.requestFocus();
			Intent contactPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			startActivityForResult(contactPickerIntent, CONTACT_PICKER_REQUEST);
			break;
		case R.id.customTime:
			AdsManager.onCreateAd(this);
			// Emptying the delay field first means the delay check at scheduling cannot pass on an
			// old value while a clock time is being chosen.
			clearDelayText();
			Calendar mcurrentTime = Calendar.getInstance();
			TimePickerDialog timePickerDialog = new TimePickerDialog(this,
					timePickerListener, mcurrentTime.get(Calendar.HOUR_OF_DAY),
					mcurrentTime.get(Calendar.MINUTE), true);
			// Back and outside touches cannot close the picker, so it closes only through its own
			// buttons, and then the dismiss listener runs.
			timePickerDialog.setCancelable(false);
			timePickerDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// onTimeSet runs before dismissal and changes the button label, so the
							// label still equals the default text only when no time was set. In
							// that case the delay is reset to 10 seconds.
							if (customTime
									.getText()
									.toString()
									.equalsIgnoreCase(
											getString(R.string.customTime))) {
								delayTime = 10;
								delayText.setText("10");
								clearCustomTime();
							}
						}
					});
			timePickerDialog.show();
			break;
		case R.id.defaultRingtone:
			AdsManager.onCreateAd(this);
			// Opens the system ringtone picker for ringtones only, offering the default entry and
			// hiding the silent one.
			Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					"Select Ringtone");
			ringtoneIntent.putExtra(
					RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			ringtoneIntent.putExtra(
					RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			ringtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_RINGTONE);
			startActivityForResult(ringtoneIntent, RINGTONE_PICKER_REQUEST);
			break;
		case R.id.scheduleCall:
			AdsManager.onCreateAd(this);
			Calendar calen = Calendar.getInstance();
			// Checks run in this order, and the first failure shows a toast and stops. A custom
			// time matching the current CheckTime.getTime text is refused while delayTime is 30 or
			// less. Next come, while no clock time is picked, an empty delay and a delay of 30 or
			// more; then an empty duration, and a duration of 30 or more.
			if (customTime.getText().toString()
					.equals(CheckTime.getTime(calen))
					&& delayTime <= 30) {
				Toast.makeText(this, "Select Correct Time.",
						Toast.LENGTH_SHORT).show();
			} else if (!isCustomTime && delayText.getText().toString().trim().isEmpty()) {
				Toast.makeText(
						this,
						"Please set delay time first.",
						Toast.LENGTH_SHORT).show();
				delayText.requestFocus();
			} else if (!isCustomTime && Integer.valueOf(delayText.getText().toString().trim()) >= 30) {
				Toast.makeText(
						this,
						"Please set delay time less than 30.",
						Toast.LENGTH_SHORT).show();
				delayText.requestFocus();
			} else if(duration.getText().toString().trim().isEmpty()) {
				Toast.makeText(
						this,
						"Please set duration first.",
						Toast.LENGTH_SHORT).show();
				duration.requestFocus();
			}
			else if (Integer.valueOf(duration.getText().toString().trim()) >= 30) {
				Toast.makeText(
						this,
						"Please set duration less than 30.",
						Toast.LENGTH_SHORT).show();
				duration.requestFocus();
			} else {
				// Reached only when every check above passed, so duration holds a number below 30
				// here.
				handleScheduleBtn();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Builds delayString from the picked hour and minute with a seconds part of 0, and marks the
	 * time as custom. delayTime is left as it was, and the first scheduling check uses it.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int selectedHour,
				int selectedMinute) {
			delayString = CheckTime.checkTime(selectedHour) + ":"
					+ CheckTime.checkTime(selectedMinute) + ":"
					+ CheckTime.checkTime(0);
			customTime.setText(delayString);
			isCustomTime = true;
		}
	};

	/**
	 * Adds currentDelay seconds to the current clock time with manual carries. For example,
	 * 14:59:55 plus 10 gives seconds 65, so 5 and minute 60. That carries to hour 15 minute 0,
	 * giving 15:00:05. One subtraction handles seconds sums up to 119, so delays up to 60. Past 23
	 * the hour wraps to 0 and no date is kept.
	 */
	private void saveDelayTime(int currentDelay) {
		Calendar calender = Calendar.getInstance();
		int hour = calender.get(Calendar.HOUR_OF_DAY);
		int minutes = calender.get(Calendar.MINUTE);
		int seconds = calender.get(Calendar.SECOND)+currentDelay;
		if (seconds>=60) {
			minutes++;
			seconds-=60;
		}
		if (minutes >= 60) {
			hour++;
			minutes = 0;
		}
		if (hour > 23)
			hour = 0;
		delayString =CheckTime.checkTime(hour) + ":"
				+ CheckTime.checkTime(minutes) + ":"
				+ CheckTime.checkTime(seconds);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker results are ignored, so the previous contact, ringtone and
		// image stay.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CONTACT_PICKER_REQUEST:
				setValuesForContact(data);
				break;
			case RINGTONE_PICKER_REQUEST:
				// A null picked URI leaves ringtonePath null, and that null is stored as
				// ringtone_path.
				String ringtonePath = null;
				Uri ringTone = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (ringTone != null)
					ringtonePath = ringTone.toString();
				defaultRingTone.setText(RingtoneManager.getRingtone(
						this, ringTone).getTitle(this));
				AppData.putString(this, "ringtone_path",ringtonePath);
				break;
			// PHOTO_PICKER_REQUEST delivers a picked image. Its file path is read from the MediaStore
			// DATA column and stored as thumbnail_uri.
			case Keys.PHOTO_PICKER_REQUEST:
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				System.out.println(picturePath);
				AppData.putString(this, "thumbnail_uri",picturePath);
				// Decodes with inSampleSize 2, halving each dimension and keeping a quarter of the
				// pixels. Any Exception or Error, such as running out of memory, falls back to the
				// drawable id stored under image_uri, or image4.
				try {
					if (AppData.getString(this, "thumbnail_uri", null) != null){
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;
						Bitmap bitmap = BitmapFactory.decodeFile(picturePath,
								options);
						callerImage.setImageBitmap(bitmap);
					}else{
						callerImage.setImageDrawable(getResources()
								.getDrawable(AppData.getInt(this, "image_uri",
										R.drawable.image4)));
					}
				} catch (Exception e) {
					callerImage.setImageDrawable(getResources()
							.getDrawable(AppData.getInt(this, "image_uri",
									R.drawable.image4)));
				} catch (Error e) {
					callerImage.setImageDrawable(getResources().getDrawable(
							AppData.getInt(this, "image_uri", R.drawable.image4)));
				}
				// The cursor is closed only after the image work, since picturePath was read from
				// it.
				cursor.close();
				break;
			}
		}
	}

	private void handleScheduleBtn() {
		// Without a picked clock time the delay is measured from pressing schedule, not from
		// opening the screen.
		if (!isCustomTime)
			saveDelayTime(delayTime);
		// Refuses a missed call whose time equals the stored outgoing call time, and shows
		// anotherName instead, storing nothing.
		if (!delayString.equals(AppData.getString(this, "out_delay_time",""))) {
			AppData.putString(this, "delay_time", delayString);
			// An empty name becomes Unknown. For any name equal to Unknown, the number gets a
			// fixed +91- prefix, so number 12345 is stored as +91-12345; other names keep the
			// number as typed.
			if (callerName.getText().toString().equals(""))
				callerName.setText("Unknown");
			AppData.putString(this, "caller_name",
					callerName.getText().toString().trim());
			if (callerName.getText().toString().equals("Unknown")) {
				AppData.putString(this, "caller_number","+91-"
						+ callerNumber.getText().toString().trim());
			} else {
				AppData.putString(this, "caller_number",
						callerNumber.getText().toString().trim());
			}
			AppData.putString(this, "call_type",getString(R.string.missed));
			// Validation guarantees a non-empty value below 30 here.
			AppData.putInt(this, "missed_call_duration",
					Integer.valueOf(duration.getText().toString().trim()));
			Toast.makeText(this, getString(R.string.missschedule), Toast.LENGTH_SHORT)
			.show();
			// Closing right after storing returns to the home screen.
			finish();
		} else {
			Toast.makeText(this, getString(R.string.anotherName),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Fills the form from a picked phone row. Name and number default to Unknown and empty, and
	 * spaces are removed from the number, so "98 765 43" becomes "9876543". The photo is looked up
	 * by that number. Query failures are logged, and the finally block still writes the defaults.
	 * Setting the number while it has focus, as after selectContact, runs afterTextChanged, which
	 * can rewrite the name just set.
	 */
	private void setValuesForContact(Intent data) {
		Cursor cursor = null;
		thumbnailUri=null;
		String contactName="Unknown",contactNumber = "";

		    try {
		        Uri result = data.getData();
		        cursor=getContentResolver().query(result,
		        		new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
		        				ContactsContract.CommonDataKinds.Phone.NUMBER },
		        		null,null,null);
		        if (cursor!=null) {
		        	cursor.moveToFirst();
		        	int indexName = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
		        	int indexPhoneNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
		        	contactName = cursor.getString(indexName);
		        	contactNumber = cursor.getString(indexPhoneNumber);
		        	contactNumber = contactNumber.replace(" ", "");
		        	thumbnailUri = ContactDetails.getPhotoUri(this, contactNumber);
				}
		    } catch (Exception e) {
		        Log.e("Contact Picker", "Failed to get contact data", e);
		    }finally {
				if (cursor!=null) {
					cursor.close();
				}
				callerName.setText(contactName);
				callerNumber.setText(contactNumber);
				if (thumbnailUri!=null) {
					callerImage.setImageURI(Uri.parse(thumbnailUri));
					AppData.putString(this, "thumbnail_uri",thumbnailUri);
				} else {
					// Without a photo, the add-image placeholder is shown and any stored
					// thumbnail_uri is cleared, so an earlier contact's photo is not kept.
					callerImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_add_image));
					AppData.putString(this, "thumbnail_uri", null);
				}
			}
}

	private void clearCustomTime() {
		// The default label set here is what the time picker's dismiss listener compares against.
		customTime.setText(getString(R.string.customTime));
		isCustomTime = false;
	}

	private void clearDelayText() {
		delayText.setText("");
	}
}
