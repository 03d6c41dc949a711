package com.welrinor.yixuebangbang.midatix.utils;

import android.content.Context;
import android.view.ViewConfiguration;

public class Utils {

    /**
     * The navigation bar's height in px, or 0 when the device has hardware keys instead of one.
     */
    public static int getNavigationBarHeightIfRoom(Context context) {
        if (ViewConfiguration.get(context).hasPermanentMenuKey()) {
            return 0;
        }
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
