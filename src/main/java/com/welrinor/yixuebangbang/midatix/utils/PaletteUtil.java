/*
 * Converts pen page coordinates to screen coordinates for a given width and height by delegating
 * to the SDK manager singleton.
 */
package com.welrinor.yixuebangbang.midatix.utils;

import com.midatix.blesdk.manager.MidaTixBleManager;

public class PaletteUtil {

    public static float[] convertXY(int width, int height, double x, double y) {
        return MidaTixBleManager.getInstance().conver2ScreenXY(width, height, (float) x, (float) y);
    }

}
