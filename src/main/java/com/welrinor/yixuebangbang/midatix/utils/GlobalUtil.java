package com.welrinor.yixuebangbang.midatix.utils;

import android.content.res.Resources;

import com.welrinor.yixuebangbang.midatix.MultiPenController;

/**
 * The one pen controller of the app, and a dp to px conversion for the pen views.
 */
public class GlobalUtil {
    private static final MultiPenController multiPenController = new MultiPenController();

    public static MultiPenController getMultiPenController() {
        return multiPenController;
    }

    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
