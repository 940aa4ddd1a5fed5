/*
 * Plays a looping call-back voice. enableCaller shows a single-choice dialog whose checked row
 * comes from the stored "index". It saves that index and the matching VOICE_ENABLED value, "off",
 * "male" or "female". playCaller reads that value, creates a player for the matching raw sound and
 * starts it at 30% volume, and stopCaller releases the player held in the static field.
 */
package com.norverio.ads.fakecallsms.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.asbtech.fakecallsms.R;

public class PlayCaller {

    private static MediaPlayer mediaPlayer;

    /**
     * Shows a dialog for choosing the call back voice.
     */
	public static void enableCaller(final Activity context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Enable Call Back Voice");
		String[] str = { "Off", "Male Caller", "Female Caller" };
		// The stored "index" reopens the dialog on the last choice; with nothing stored, row 0,
		// "Off", is checked.
		builder.setSingleChoiceItems(str, AppData.getInt(context, "index", 0),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppData.putInt(context, "index", which);
						switch (which) {
						case 0:
							AppData.putString(context, Keys.VOICE_ENABLED,
									"off");
							break;
						case 1:
							AppData.putString(context, Keys.VOICE_ENABLED,
									"male");
							break;
						case 2:
							AppData.putString(context, Keys.VOICE_ENABLED,
									"female");
							break;
						}
						dialog.dismiss();
					}
				});
		builder.show();
	}

    /**
     * This method will play caller back voice.
     */
	public static void playCaller(Activity context) {
		try {
			// With nothing stored, the default "off" keeps the voice silent until the user picks
			// one.
			if (!AppData.getString(context, Keys.VOICE_ENABLED, "off").equals(
					"off")) {
				if (AppData.getString(context, Keys.VOICE_ENABLED, "off")
						.equals("male")) {
					mediaPlayer = MediaPlayer.create(context, R.raw.male);
				} else if (AppData.getString(context, Keys.VOICE_ENABLED, "off")
						.equals("female")) {
					mediaPlayer = MediaPlayer.create(context, R.raw.female);
				}
				// If MediaPlayer.create returned null, or no player was ever created, the call
				// here throws and the catch below swallows it, so no voice plays.
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				// Looping keeps the voice repeating until stopCaller runs.
				mediaPlayer.setLooping(true);
				mediaPlayer.setVolume(0.3f, 0.3f);
				mediaPlayer.start();
			}
		} catch (Error | Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * This method will stop the call back voice.
     */
	public static void stopCaller() {
		try {
			// Does nothing if playCaller never created a player.
			if (mediaPlayer != null) {
				mediaPlayer.setLooping(false);
				mediaPlayer.pause();
				mediaPlayer.stop();
				// release frees the player's native resources; the field still points at it
				// afterwards.
				mediaPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
