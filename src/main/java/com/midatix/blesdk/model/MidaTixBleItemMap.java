/*
 * Thread-safe map of connected BLE items keyed by the device address read through each item's
 * gatt, with lookup by BluetoothDevice or address and a for-each view of the values.
 */
package com.midatix.blesdk.model;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * description：BLE设备map，用于循环
 */
public class MidaTixBleItemMap {

    private ConcurrentHashMap<String, MidaTixBleItem> map;

    public MidaTixBleItemMap() {
        this.map = new ConcurrentHashMap<>();
    }

    /**
     * Dereferences gatt, so an item has to be added before close; an existing entry for the same
     * address is replaced and returned.
     */
    public MidaTixBleItem add(final MidaTixBleItem item) {
        return map.put(item.gatt.getDevice().getAddress(), item);
    }

    public MidaTixBleItem get(final BluetoothDevice device) {
        return map.get(device.getAddress());
    }

    /**
     * Also goes through gatt, so once an item is closed it can be removed only through the address
     * overload.
     */
    public MidaTixBleItem remove(final MidaTixBleItem item) {
        return map.remove(item.gatt.getDevice().getAddress());
    }

    /**
     * A null or empty address returns null instead of reaching ConcurrentHashMap, which rejects
     * null keys.
     */
    public MidaTixBleItem remove(final String address) {
        if (TextUtils.isEmpty(address))
            return null;
        else
            return map.remove(address);

    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    /**
     * Each for-each takes a fresh weakly consistent iterator, so removing items inside the loop
     * does not throw.
     */
    public Iterable<MidaTixBleItem> itemItr() {
        return new Iterable<MidaTixBleItem>() {
            @Override
            public Iterator<MidaTixBleItem> iterator() {
                return map.values().iterator();
            }
        };
    }

}
