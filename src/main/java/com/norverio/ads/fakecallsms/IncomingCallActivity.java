/*
 * Form for setting up a fake call: caller name and number (typed or picked from contacts), image,
 * ringtone, and either a delay in seconds or a clock time. The delay is turned into an absolute
 * trigger time string by saveDelayTime, while a time picked in the dialog is written directly into
 * delayString with isCustomTime set. handleBtnClick dispatches by view id, validates the schedule
 * request and hands off to handleScheduleBtn, which writes the trigger time and caller details to
 * AppData keys and closes the form. CallActivity later reads "caller_name", "caller_number",
 * "call_type", "ringtone_path" and "thumbnail_uri" from the same store.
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
import com.norverio.ads.fakecallsms.utils.PlayCaller;
import com.asbtech.fakecallsms.R;

import java.util.Calendar;

public class IncomingCallActivity extends ActionBarActivity implements
		TextWatcher {

	/**
	 * Request codes matched against the result in onActivityResult.
	 */
	private final static int CONTACT_PICKER_REQUEST = 100;
	private final static int RINGTONE_PICKER_REQUEST = 200;
	private final static int SELECT_PICTURE_REQUEST = 300;

	private Button defaultRingTone, customTime, scheduleCall;

	private ImageView callerImage;
	private EditText callerName, callerNumber, delayText;

	/**
	 * True while a clock time from the picker is in effect instead of the delay field.
	 */
	private boolean isCustomTime;
	/**
	 * Delay in seconds; 10 when the field is empty.
	 */
	private int delayTime = 10;

	/**
	 * Target trigger time text built from hour, minute and second.
	 */
	private String delayString;
	private String thumbnailUri = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Incoming Call");
		setContentView(R.layout.activity_incoming_call);

		AdsManager.onCreateAd(this);

		initializeVariables();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		AdsManager.onResumeAd(this, R.id.adView);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		onBackPressed();
		return true;
	}

	private void initializeVariables() {
		// saveDelayTime(10) gives delayString a value before any input, and the ringtone path is
		// reset to the system default each time the form opens.
		PlayCaller.enableCaller(this);

		callerImage = (ImageView) findViewById(R.id.callerImage);
		callerName = (EditText) findViewById(R.id.callerName);
		callerNumber = (EditText) findViewById(R.id.callerNumber);
		delayText = (EditText) findViewById(R.id.delayText);

		callerNumber.addTextChangedListener(this);
		delayText.addTextChangedListener(this);

		defaultRingTone = (Button) findViewById(R.id.defaultRingtone);
		customTime = (Button) findViewById(R.id.customTime);
		scheduleCall = (Button) findViewById(R.id.scheduleCall);

		saveDelayTime(delayTime);

		AppData.putString(
				this,
				"ringtone_path",
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
						.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * One watcher serves both fields, told apart by focus; text changes in an unfocused field are
	 * ignored. A number change refreshes the name via ContactDetails.getName, falling back to the
	 * current name, and enables scheduling only while the number is non-empty. Typing a delay
	 * cancels any picked clock time.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (callerNumber.isFocused()) {
			callerName.setText(ContactDetails.getName(this, s.toString(),
					callerName.getText().toString()));

			if (callerNumber.getText().toString().length() > 0) {
				scheduleCall.setEnabled(true);
				scheduleCall.setTextColor(getResources()
						.getColor(R.color.White));
			} else {
				scheduleCall.setEnabled(false);
				scheduleCall.setTextColor(getResources().getColor(
						R.color.DarkGray));
			}

		} else if (delayText.isFocused()) {
			delayTime = delayText.getText().toString().length() == 0 ? 10
					: CheckTime.stringToTime(delayText.getText().toString());
			clearCustomTime();
		}
	}

	public void handleBtnClick(View view) {
		Intent intent;

		switch (view.getId()) {
		case R.id.selectContact:
			AdsManager.onCreateAd(this);
			// Focus is moved to the number field so that a number filled in from the picker result
			// passes through the number branch of afterTextChanged while focus is still there.
			callerNumber.requestFocus();

			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);

			startActivityForResult(intent, CONTACT_PICKER_REQUEST);
			break;

		case R.id.defaultRingtone:
			AdsManager.onCreateAd(this);
			intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
					"Select Ringtone");
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
					RingtoneManager.TYPE_RINGTONE);

			startActivityForResult(intent, RINGTONE_PICKER_REQUEST);
			break;

		case R.id.callerImage:
			AdsManager.onCreateAd(this);
			new ChangeCallerImage(this, callerImage);
			break;

		// Clears the delay field and opens a 24-hour picker at the current time that cannot be
		// dismissed by cancel. If it closes with the button still showing the default label,
		// meaning no time was picked, the delay reverts to 10.
		case R.id.customTime:
			AdsManager.onCreateAd(this);
			clearDelayText();

			Calendar calen = Calendar.getInstance();

			TimePickerDialog customTimeBox = new TimePickerDialog(this,
					timePickerListener, calen.get(Calendar.HOUR_OF_DAY),
					calen.get(Calendar.MINUTE), true);
			customTimeBox.setCancelable(false);

			customTimeBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (customTime.getText().toString()
							.equalsIgnoreCase(getString(R.string.customTime))) {
						delayTime = 10;
						delayText.setText("10");
						clearCustomTime();
					}
				}
			});

			customTimeBox.show();
			break;

		case R.id.scheduleCall:
			AdsManager.onCreateAd(this);
			calen = Calendar.getInstance();

			// The call is refused if the picked clock time equals the current time text while the
			// delay is 30 s or less. While no clock time is picked, it is also refused if the delay
			// field is empty or above 30.
			if (customTime.getText().toString().equals(CheckTime.getTime(calen))
					&& delayTime <= 30)
				Toast.makeText(this, "Select Correct Time.", Toast.LENGTH_SHORT)
						.show();
			else if (!isCustomTime && delayText.getText().toString().trim().isEmpty()) {
				Toast.makeText(this, "Please set delay time.",
						Toast.LENGTH_SHORT).show();
				delayText.requestFocus();
			} else if (!isCustomTime && Integer
					.valueOf(delayText.getText().toString().trim()) > 30) {
				Toast.makeText(this, "Please set delay time less than 30.",
						Toast.LENGTH_SHORT).show();
				delayText.requestFocus();
			} else
				handleScheduleBtn();

			break;
		}
	}

	/**
	 * The seconds part is always built from 0, so a picked time triggers at the start of that
	 * minute.
	 */
	private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hour, int minute) {
			delayString = CheckTime.checkTime(hour) + ":"
					+ CheckTime.checkTime(minute) + ":"
					+ CheckTime.checkTime(0);

			customTime.setText(delayString);
			isCustomTime = true;
		}
	};

	/**
	 * Adds the delay to the current second with one carry per unit; at 10:59:55 with delay 10 the
	 * second becomes 65, then minute 60 and second 5, then 11:00:05. Hour 23 rolling over becomes
	 * 0. The parameter shadows the field of the same name.
	 */
	private void saveDelayTime(int delayTime) {
		Calendar calen = Calendar.getInstance();

		int delayHour = calen.get(Calendar.HOUR_OF_DAY);
		int delayMin = calen.get(Calendar.MINUTE);
		int delaySec = calen.get(Calendar.SECOND);

		delaySec += delayTime;

		if (delaySec >= 60) {
			delayMin++;

			delaySec = delaySec - 60;
		}

		if (delayMin >= 60) {
			delayHour++;

			delayMin = 0;
		}

		if (delayHour > 23)
			delayHour = 0;

		delayString = CheckTime.checkTime(delayHour) + ":"
				+ CheckTime.checkTime(delayMin) + ":"
				+ CheckTime.checkTime(delaySec);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CONTACT_PICKER_REQUEST:
				setValuesForContact(data);
				break;

			case RINGTONE_PICKER_REQUEST:
				String path = null;

				Uri uri = data
						.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

				// When the picker returns no URI, path stays null and null is stored as the
				// ringtone path.
				if (uri != null) {
					path = uri.toString();
				}
				defaultRingTone.setText(RingtoneManager.getRingtone(this, uri)
						.getTitle(this));
				AppData.putString(this, "ringtone_path", path);
				break;

			// Resolves the image's file path through the MediaStore DATA column of the first row
			// and stores it as the thumbnail. It decodes at inSampleSize 2, halving each
			// dimension. Any Exception or Error during decoding, such as running out of memory,
			// falls back to the "image_uri" drawable.
			case SELECT_PICTURE_REQUEST:
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filePath = cursor.getString(columnIndex);
				AppData.putString(this, "thumbnail_uri", filePath);

				try {
					if (AppData.getString(this, "thumbnail_uri", null) != null) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 2;

						Bitmap bitmap = BitmapFactory.decodeFile(filePath,
								options);
						callerImage.setImageBitmap(bitmap);
					} else
						callerImage
								.setImageDrawable(getResources()
										.getDrawable(
												AppData.getInt(this,
														"image_uri",
														R.drawable.image4)));
				} catch (Exception | Error e) {
					callerImage.setImageDrawable(getResources().getDrawable(
							AppData.getInt(this, "image_uri", R.drawable.image4)));
				}

				cursor.close();
				break;

			}
		}
	}

	/**
	 * In delay mode the trigger time is recomputed from the moment of pressing, so the delay
	 * counts from scheduling; a picked clock time is used unchanged.
	 */
	private void handleScheduleBtn() {
		if (!isCustomTime)
			saveDelayTime(delayTime);

		// The time and details are saved only when the new trigger time differs from the stored
		// "out_delay_time".
		if (!delayString.equals(
				AppData.getString(this, "out_delay_time", ""))) {
			AppData.putString(this, "delay_time", delayString);
			// An empty name becomes "Unknown", and for "Unknown" callers the stored number gets a
			// "+91-" prefix.
			if (callerName.getText().toString().equals(""))
				callerName.setText("Unknown");

			AppData.putString(this, "caller_name", callerName.getText()
					.toString().trim());

			if (callerName.getText().toString().equals("Unknown"))
				AppData.putString(this, "caller_number", "+91-"
						+ callerNumber.getText().toString().trim());
			else
				AppData.putString(this, "caller_number", callerNumber.getText()
						.toString().trim());

			AppData.putString(this, "call_type", getString(R.string.incoming));

			Toast.makeText(this, getString(R.string.inschedule),
					Toast.LENGTH_SHORT).show();

			finish();
		} else
			Toast.makeText(this, getString(R.string.anotherName),
					Toast.LENGTH_LONG).show();
	}

	/**
	 * Reads name and number from the first row of the picked contact and strips spaces from the
	 * number. If the query fails or throws, the defaults "Unknown" and "" remain. The finally
	 * block always fills the fields and sets or clears "thumbnail_uri", showing btn_add_image when
	 * there is no photo.
	 */
	private void setValuesForContact(Intent data) {
		String contactName = "Unknown";
		String contactNumber = "";

		thumbnailUri = null;
		Cursor cursor = null;

		try {
			Uri result = data.getData();

			cursor = getContentResolver()
					.query(result,
							new String[] {
									ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
									ContactsContract.CommonDataKinds.Phone.NUMBER },
							null, null, null);

			if (cursor != null) {
				cursor.moveToFirst();

				contactName = cursor
						.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

				contactNumber = cursor
						.getString(
								cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
						.replace(" ", "");

				thumbnailUri = ContactDetails.getPhotoUri(this, contactNumber);
			}
		} catch (Exception e) {
			Log.e("Contact Picker", "Failed to get contact data", e);
		} finally {
			if (cursor != null)
				cursor.close();

			callerName.setText(contactName);
			callerNumber.setText(contactNumber);

			if (thumbnailUri != null) {
				callerImage.setImageURI(Uri.parse(thumbnailUri));
				AppData.putString(this, "thumbnail_uri", thumbnailUri);
			} else {
				callerImage.setImageDrawable(getResources().getDrawable(
						R.drawable.btn_add_image));
				AppData.putString(this, "thumbnail_uri", null);
			}
		}
	}

	/**
	 * Restores the default label that the dismiss listener compares against to detect that no time
	 * was picked.
	 */
	private void clearCustomTime() {
		customTime.setText(getString(R.string.customTime));
		isCustomTime = false;
	}

	private void clearDelayText() {
		delayText.setText("");
	}
}
