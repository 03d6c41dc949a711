// Stand-in for ExpandableLayout (com.github.aakira.expandablelayout), not served here: only the members this app calls.
package com.github.aakira.expandablelayout;

import android.animation.TimeInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

public class Utils {
    public static final int LINEAR_INTERPOLATOR = 8;

    /** A linear interpolator for LINEAR_INTERPOLATOR, an accelerate-decelerate one otherwise. */
    public static TimeInterpolator createInterpolator(int type) {
        return type == LINEAR_INTERPOLATOR ? new LinearInterpolator() : new AccelerateDecelerateInterpolator();
    }
}
