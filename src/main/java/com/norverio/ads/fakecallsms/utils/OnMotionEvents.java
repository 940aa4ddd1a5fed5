package com.norverio.ads.fakecallsms.utils;

import android.view.MotionEvent;
import android.view.View;

/**
 * This interface is responsible for handling motion events.
 */
public interface OnMotionEvents {

    /**
     * This method will be called on action down.
     *
     * @param view  Dragging View.
     * @param event MotionEvent
     */
    public void handleActionDown(View view, MotionEvent event);

    /**
     * This method will be called on action move.
     *
     * @param view  Dragging View.
     * @param event MotionEvent
     */
    public void handleActionMove(View view, MotionEvent event);

    /**
     * This method will be called on action up.
     *
     * @param view  Dragging View.
     * @param event MotionEvent
     */
    public void handleActionUp(View view, MotionEvent event);
}
