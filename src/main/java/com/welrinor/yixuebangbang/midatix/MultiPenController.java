/*
 * Keeps track of smart pens in two maps: pens still connecting, keyed by device key, and
 * established pens, held in a SmartPenLruHashMap. A pen is usually created with
 * buildConnectingPen, moved to the established map with addPen, and dropped from the pending map
 * with removeConnectingPen. Every public method is synchronized on this controller, so the maps
 * are only touched under one lock. Lookups by BluetoothDevice use getAddress() as the key, so they
 * find a pen only when its getDeviceKey() equals that address.
 */
package com.welrinor.yixuebangbang.midatix;

import android.bluetooth.BluetoothDevice;

import com.midatix.blesdk.model.KCBleDevice;
import com.welrinor.yixuebangbang.midatix.utils.SmartPenLruHashMap;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MultiPenController {
    private final SmartPenLruHashMap mPenLruHashMap = new SmartPenLruHashMap();
    private final HashMap<String, SmartPen> mPenTempHashMap = new HashMap<>();

    /**
     * A fresh SmartPen is always constructed, but if a pending pen with the same key exists that
     * earlier instance is returned and the new one is discarded.
     */
    public synchronized SmartPen buildConnectingPen(KCBleDevice device) {
        SmartPen smartPen = new SmartPen(device);

        if (!mPenTempHashMap.containsKey(smartPen.getDeviceKey())) {
            mPenTempHashMap.put(smartPen.getDeviceKey(), smartPen);
        } else {
            smartPen = mPenTempHashMap.get(smartPen.getDeviceKey());
        }

        return smartPen;
    }

    public synchronized void removeConnectingPen(SmartPen pen) {
        if (pen == null) {
            return;
        }
        mPenTempHashMap.remove(pen.getDeviceKey());
    }

    public synchronized void addPen(SmartPen pen) {
        if (pen == null) {
            return;
        }
        mPenLruHashMap.put(pen.getDeviceKey(), pen);
    }

    public synchronized void removePen(SmartPen pen) {
        if (pen == null) {
            return;
        }
        mPenLruHashMap.remove(pen.getDeviceKey());
    }

    /**
     * Delegates to the BluetoothDevice overload, so a KCBleDevice is found only through its
     * wrapped platform device's address.
     */
    public synchronized boolean contains(KCBleDevice device) {
        return device != null && this.contains(device.getDevice());
    }

    public synchronized boolean contains(BluetoothDevice device) {
        return device != null && mPenLruHashMap.containsKey(device.getAddress());
    }

    public synchronized SmartPen getSmartPen(KCBleDevice device) {
        return device != null && this.contains(device) ? this.getSmartPen(device.getDevice()) : null;
    }

    public synchronized SmartPen getSmartPen(BluetoothDevice device) {
        return device != null && this.contains(device) ? mPenLruHashMap.get(device.getAddress()) : null;
    }

    /**
     * Unlike the device overloads this skips contains() and returns null directly for an unknown
     * key.
     */
    public synchronized SmartPen getSmartPen(String deviceKey) {
        return deviceKey != null ? mPenLruHashMap.getOrDefault(deviceKey, null) : null;
    }

    /**
     * The pen is marked as an intentional disconnect before disconnect() is called, letting the
     * pen tell a user-requested drop from a link loss.
     */
    public synchronized void disconnect(KCBleDevice device) {
        if (this.contains(device)) {
            SmartPen smartPen = this.getSmartPen(device);
            smartPen.setActiveDisconnect();
            smartPen.disconnect();
        }
    }

    /**
     * The loop runs over a copy, because each pen's disconnect() removes it from the map. Entries
     * are cleared after the loop. Pending pens are left untouched.
     */
    public synchronized void disconnectAll() {
        Set<Map.Entry<String, SmartPen>> pens = new LinkedHashSet<>(mPenLruHashMap.entrySet());
        for (Map.Entry<String, SmartPen> pen : pens) {
            SmartPen smartPen = pen.getValue();
            smartPen.setActiveDisconnect();
            smartPen.disconnect();
        }
        mPenLruHashMap.clear();
    }

    /**
     * Established pens are destroyed and cleared first, then pending ones; after this both maps
     * are empty.
     */
    public synchronized void destroy() {
        Set<Map.Entry<String, SmartPen>> pens = mPenLruHashMap.entrySet();
        for (Map.Entry<String, SmartPen> pen : pens) {
            SmartPen smartPen = pen.getValue();
            smartPen.destroy();
        }
        mPenLruHashMap.clear();

        Set<Map.Entry<String, SmartPen>> tempPens = mPenTempHashMap.entrySet();
        for (Map.Entry<String, SmartPen> pen : tempPens) {
            SmartPen smartPen = pen.getValue();
            smartPen.destroy();
        }
        mPenTempHashMap.clear();
    }
}
