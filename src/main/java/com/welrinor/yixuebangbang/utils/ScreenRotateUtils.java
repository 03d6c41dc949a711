package com.welrinor.yixuebangbang.utils;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Follows how the device is held while a video screen is in front and reports the angle, in
 * degrees as OrientationEventListener gives it (-1 while lying flat), to the one listener set.
 * One instance serves every screen: start in onResume, stop in onPause.
 */
public class ScreenRotateUtils {

    public interface OrientationChangeListener {
        void orientationChange(int orientation);
    }

    private static ScreenRotateUtils instance;

    /**
     * Side the device was last turned to, as Jzvd.autoFullscreen reads it: above 0 for landscape
     * (right side up, about 270 degrees), below 0 for reverse landscape (left side up, about 90).
     */
    private static float orientationDirection = 1f;

    private final OrientationEventListener eventListener;
    private OrientationChangeListener orientationChangeListener;
    private Activity activity;

    private ScreenRotateUtils(Context context) {
        eventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation >= 45 && orientation <= 135) {
                    orientationDirection = -1f;
                } else if (orientation >= 225 && orientation <= 315) {
                    orientationDirection = 1f;
                }
                if (activity != null && orientationChangeListener != null) {
                    orientationChangeListener.orientationChange(orientation);
                }
            }
        };
    }

    public static synchronized ScreenRotateUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenRotateUtils(context.getApplicationContext());
        }
        return instance;
    }

    public static float getOrientationDirection() {
        return orientationDirection;
    }

    /**
     * Starts listening for the given screen; reports go to the listener until stop.
     */
    public void start(Activity activity) {
        this.activity = activity;
        eventListener.enable();
    }

    public void stop() {
        eventListener.disable();
        activity = null;
    }

    public OrientationChangeListener getOrientationChangeListener() {
        return orientationChangeListener;
    }

    public void setOrientationChangeListener(OrientationChangeListener orientationChangeListener) {
        this.orientationChangeListener = orientationChangeListener;
    }
}
