/*
 * Reads screen size and density so that views can be sized. width and height take the default
 * display's size in pixels from getSize. If that call throws, including an Error such as
 * NoSuchMethodError, they fall back to the older getWidth and getHeight. setTextSize maps the
 * density bucket to a fixed text size and shows a toast that names the bucket.
 */
package com.norverio.ads.fakecallsms.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

public class DisplayUtils {

    public static int width(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int x;
        try {
            Point point = new Point();
            // The size follows the current rotation, so width and height swap in landscape.
            display.getSize(point);
            x = point.x;
        } catch (Error | Exception e) {
            x = display.getWidth();
        }
        return x;
    }

    public static int height(Activity activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int y;
        try {
            Point point = new Point();
            display.getSize(point);
            y = point.y;
        } catch (Error | Exception e) {
            y = display.getHeight();
        }
        return y;
    }

    public static float setTextSize(Activity activity, float baseSize) {
        // Densities with no case here keep this 15.
        float textSize = 15f;
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Maps low to 20, medium to 25, high to 30, xhigh to 35, xxhigh to 40, xxxhigh to 45 and
        // tv to 60. DENSITY_400 sets no size and keeps 15.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                // A toast shows on every call. Toast.makeText throws when called from a thread
                // without a Looper, so call this on the UI thread.
                Toast.makeText(activity, "DENSITY_LOW", Toast.LENGTH_SHORT).show();
                textSize = 20f;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                Toast.makeText(activity, "DENSITY_MEDIUM", Toast.LENGTH_SHORT).show();
                textSize = 25f;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                Toast.makeText(activity, "DENSITY_HIGH", Toast.LENGTH_SHORT).show();
                textSize = 30f;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                Toast.makeText(activity, "DENSITY_XHIGH", Toast.LENGTH_SHORT).show();
                textSize = 35f;
                break;
            case DisplayMetrics.DENSITY_400:
                Toast.makeText(activity, "DENSITY_400", Toast.LENGTH_SHORT).show();
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                Toast.makeText(activity, "DENSITY_XXHIGH", Toast.LENGTH_SHORT).show();
                textSize = 40f;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                Toast.makeText(activity, "DENSITY_XXXHIGH", Toast.LENGTH_SHORT).show();
                textSize = 45f;
                break;
            case DisplayMetrics.DENSITY_TV:
                Toast.makeText(activity, "DENSITY_TV", Toast.LENGTH_SHORT).show();
                textSize = 60f;
                break;
        }
        return textSize;
    }
}
