// Stand-in for the MidaTix pen SDK's core (com.midatix.blesdk), missing here: only the members this app calls.
package com.midatix.blesdk.model;

import android.bluetooth.BluetoothDevice;

/** A pen found by a scan: the Bluetooth device and its signal strength. */
public class KCBleDevice {
    private final BluetoothDevice device;
    private final int rssi;

    public KCBleDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }
}
