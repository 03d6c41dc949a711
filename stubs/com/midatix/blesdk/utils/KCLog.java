// Stand-in for the MidaTix pen SDK's core (com.midatix.blesdk), missing here: only the members this app calls.
package com.midatix.blesdk.utils;

import android.util.Log;

/** The SDK's log: errors go to the Android log. */
public class KCLog {
    private static final KCLog INSTANCE = new KCLog();

    public static KCLog getInstance() {
        return INSTANCE;
    }

    public void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
