// Stand-in for the Baidu location SDK (com.baidu.location), not served here: only the members this app calls.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Location client without a location service behind it: each start() reports one result of type
 * {@link BDLocation#TypeNone} (no location, empty address) to the registered listeners, on the
 * main thread.
 */
public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Runnable report = () -> {
        BDLocation none = new BDLocation(BDLocation.TypeNone);
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(none);
        }
    };

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }
}
