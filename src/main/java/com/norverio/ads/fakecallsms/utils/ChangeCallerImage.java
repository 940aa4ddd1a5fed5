/*
 * Lets the user choose the caller's picture in a dialog that opens as soon as this object is
 * built. Picking one of the four bundled images saves its drawable id under IMAGE_URI, clears the
 * stored gallery thumbnail for the current screen, updates the given ImageView and closes the
 * dialog. The fifth button starts a gallery picker with PHOTO_PICKER_REQUEST, so its result
 * arrives in the activity's onActivityResult and not here.
 */
package com.norverio.ads.fakecallsms.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norverio.ads.fakecallsms.OutgoingCallActivity;
import com.asbtech.fakecallsms.R;

public class ChangeCallerImage implements View.OnClickListener {

    private Activity activity;
    private ImageView callerImage;
    /**
     * Only these four buttons get the square size; imageButton5 is a plain Button wired up
     * separately.
     */
    private int[] imageIds = {R.id.imageButton1, R.id.imageButton2, R.id.imageButton3, R.id.imageButton4};
    /**
     * Created by setCallerImage from the constructor, so it exists before any onClick can dismiss
     * it.
     */
    private AlertDialog dialog;

    public ChangeCallerImage(Activity activity, ImageView callerImage) {
        this.activity = activity;
        this.callerImage = callerImage;
        setCallerImage();
    }

    @Override
    public void onClick(View view) {
        // Ids that match no case fall through and do nothing.
        switch (view.getId()) {
            case R.id.imageButton1:
                setImageUri(R.drawable.image1);
                break;
            case R.id.imageButton2:
                setImageUri(R.drawable.image2);

                break;
            case R.id.imageButton3:
                setImageUri(R.drawable.image3);

                break;
            case R.id.imageButton4:
                setImageUri(R.drawable.image4);
                break;
            case R.id.imageButton5:
                Intent photoPickerIntent =
                        new Intent(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType("image/*");
                activity.startActivityForResult(photoPickerIntent, Keys.PHOTO_PICKER_REQUEST);
                dialog.dismiss();
                break;
        }
    }

    /**
     * Shows a dialog for choosing the caller image, either one of the
     * bundled images or a picture from the gallery.
     */
    private void setCallerImage() {

        try {
            // The Builder constructor that takes a theme is missing on older platforms, where it
            // throws NoSuchMethodError, so the fallback builds an unthemed dialog.
            dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
        } catch (NoSuchMethodError e) {
            dialog = new AlertDialog.Builder(activity).create();
        }

        dialog.setTitle(activity.getString(R.string.app_name));
        dialog.setIcon(R.drawable.ic_launcher);
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_change_caller_image, null);
        int width = DisplayUtils.width(activity);
        // Each square's side is 35.5% of the screen width, so a 1080-pixel-wide screen gives 383
        // pixels. The weight of 1 shares the row evenly, and one params object serves all four
        // buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (width * (0.355f)), (int) (width * (0.355f)), 1);
        ImageButton[] buttons = new ImageButton[imageIds.length];
        for (int i = 0; i < imageIds.length; i++) {
            buttons[i] = (ImageButton) view.findViewById(imageIds[i]);
            buttons[i].setLayoutParams(params);
            buttons[i].setOnClickListener(this);
        }
        // This id matches the gallery case in onClick, so the picker launch is handled there.
        Button button = (Button) view.findViewById(R.id.imageButton5);
        button.setOnClickListener(this);

        dialog.setView(view);
        dialog.show();
    }

    /**
     * set the image uri in shared preferences.
     */
    private void setImageUri(int imageUri) {
        // Compares fully qualified class names. The outgoing-call screen clears its own gallery
        // thumbnail key; any other activity clears the incoming one.
        if (activity.getClass().getName().equalsIgnoreCase(OutgoingCallActivity.class.getName())) {
            // putString with null removes the key, so code reading this thumbnail falls back to
            // its default and the bundled image applies.
            AppData.putString(activity, Keys.OUT_THUMBNAIL_URI, null);
        } else {
            AppData.putString(activity, Keys.THUMBNAIL_URI, null);
        }
        // The stored int is the drawable resource id itself, which later readers can pass straight
        // to setImageResource.
        AppData.putInt(activity, Keys.IMAGE_URI, imageUri);
        callerImage.setImageResource(imageUri);
        dialog.dismiss();
    }

}
