// Stand-in for the MidaTix pen SDK's core (com.midatix.blesdk), missing here: only the members this app calls.
// No pen can be had here, so this manager drives one simulated pen instead of a BLE link: a scan finds it (its
// name is what the phone's Bluetooth knows for its address), it connects and reports ready, battery and firmware,
// and what it writes is fed in with feedDot, dot by dot as the real pen sends them.
package com.midatix.blesdk.manager;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

import com.midatix.blesdk.interfaces.IBleEventEx;
import com.midatix.blesdk.interfaces.KCBLEException;
import com.midatix.blesdk.model.KCBleDevice;
import com.midatix.blesdk.model.KCDot;
import com.midatix.blesdk.model.KCDotType;

public class MidaTixBleManager {
    /** Only named by MidaTixBleItem. */
    public enum Mode {
    }

    /** The simulated pen's Bluetooth address. */
    public static final String SIMULATED_PEN_MAC = "D8:0B:CB:60:3A:7E";
    private static final int SIMULATED_PEN_POWER = 86;
    private static final String SIMULATED_PEN_FIRMWARE = "KC-P1 1.0.0";
    /** The printed page in pen units. */
    private static final float PAGE_WIDTH = 140f;
    private static final float PAGE_HEIGHT = 210f;

    private static final MidaTixBleManager INSTANCE = new MidaTixBleManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IBleEventEx callback;
    private KCBleDevice connected;

    /** While scanning: the pen advertises about once a second until it is connected. */
    private final Runnable advertise = new Runnable() {
        @Override
        public void run() {
            if (connected == null && callback != null) {
                callback.onBleDeviceScaned(new KCBleDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SIMULATED_PEN_MAC), -52));
            }
            handler.postDelayed(this, 1000);
        }
    };

    public static MidaTixBleManager getInstance() {
        return INSTANCE;
    }

    public boolean isBleOpen() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setCallback(IBleEventEx callback) throws KCBLEException {
        this.callback = callback;
    }

    public void startScan() throws KCBLEException {
        if (!isBleOpen()) throw new KCBLEException("bluetooth is off");
        handler.removeCallbacks(advertise);
        handler.postDelayed(advertise, 500);
    }

    public void stopScan() {
        handler.removeCallbacks(advertise);
        if (callback != null) callback.onBleScanStop();
    }

    /** Only the simulated pen answers; a connect to any other address gets no answer. */
    public void connectDevice(final KCBleDevice device) throws KCBLEException {
        if (!isBleOpen()) throw new KCBLEException("bluetooth is off");
        if (!SIMULATED_PEN_MAC.equals(device.getDevice().getAddress())) return;
        handler.postDelayed(() -> {
            connected = device;
            if (callback == null) return;
            callback.onBleConnect();
            callback.onBleDeviceReady();
            callback.onRcvPower(SIMULATED_PEN_POWER);
            callback.onBleFirmVersion(SIMULATED_PEN_FIRMWARE);
        }, 300);
    }

    public void disconnect() {
        if (connected == null) return;
        connected = null;
        handler.post(() -> {
            if (callback != null) callback.onBleDisConnect();
        });
    }

    /** A position on the page (pen units) as a position on a view of the given size. */
    public float[] conver2ScreenXY(int width, int height, float x, float y) {
        return new float[]{x * width / PAGE_WIDTH, y * height / PAGE_HEIGHT};
    }

    /** The simulated pen writes one dot on page pageId at (x, y) in pen units; it sends only while connected. */
    public void feedDot(KCDotType type, int pageId, double x, double y) {
        if (connected == null || callback == null) return;
        callback.onReceiveDot(new KCDot(type, 0, pageId, x, y, System.currentTimeMillis()));
    }
}
