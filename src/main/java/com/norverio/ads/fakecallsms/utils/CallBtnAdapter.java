/*
 * Supplies six in-call image buttons to an AbsListView, sizing each from the screen at
 * construction. getView reuses a recycled ImageView when one is passed in and only swaps its
 * drawable by position.
 */
package com.norverio.ads.fakecallsms.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.asbtech.fakecallsms.R;

public class CallBtnAdapter extends BaseAdapter {

    private Activity activity;
    private int width, height;
    /**
     * Array order sets each position, from add call at 0 to end call at 5; getCount's fixed 6 must
     * match this length.
     */
    private int[] btnImageIds = {

            R.drawable.addcall, R.drawable.keypad,
            R.drawable.headset, R.drawable.speaker,
            R.drawable.mute, R.drawable.endcall

    };

    public CallBtnAdapter(Activity activity) {
        this.activity = activity;
        // For example, a 1080x1920 screen gives buttons 356 by 336 pixels, since 1080*0.33=356.4
        // and 1920*0.175=336 are truncated to int.
        width = (int) (DisplayUtils.width(activity) * (0.33f));
        height = (int) (DisplayUtils.height(activity) * (0.175f));

    }

    @Override
    public int getCount() {
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imgBtn;
        if (convertView == null) {
            imgBtn = new ImageView(activity);
            imgBtn.setScaleType(ImageView.ScaleType.FIT_XY);
            imgBtn.setLayoutParams(new AbsListView.LayoutParams(width, height));
            imgBtn.setPadding(2, 2, 2, 2);
        } else {
            // A recycled view already has its size and padding, so only the image below needs to
            // change.
            imgBtn = (ImageView) convertView;
        }
        imgBtn.setImageDrawable(activity.getResources().getDrawable(btnImageIds[position]));

        return imgBtn;
    }
}
