/*
 * State for one connected BLE device: its GATT handle, mode, Rx and Tx characteristics, and text
 * buffers and finish flags for camera-image and offline data, all as public mutable fields. close
 * releases the GATT link and clears gatt, which also changes how equals and hashCode see the item.
 */
package com.midatix.blesdk.model;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.midatix.blesdk.manager.MidaTixBleManager;

import java.util.Objects;

/**
 * description：BLE连接的设备实体类型
 */
public class MidaTixBleItem {

    public BluetoothGatt gatt;
    public MidaTixBleManager.Mode mode;
    public BluetoothGattCharacteristic RxChar = null;
    public BluetoothGattCharacteristic TxChar = null;

    public int pIdx = 0;
    public String mAllCameraImgData = "";
    public String mAllOfflineData = "";
    public Boolean isCameraImgDataFinish = false;
    public Boolean isOfflineDataFinish = false;
    public String allOfflineData = "";

    /**
     * Disconnect runs before close, and gatt is set to null afterwards, so a second call does
     * nothing.
     */
    public void close() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /**
     * Both this method and hashCode read gatt.getDevice() only while gatt is set; close() sets it
     * to null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MidaTixBleItem that = (MidaTixBleItem) o;
        return (Objects.equals(this.gatt, that.gatt) && (this.gatt == null || Objects.equals(this.gatt.getDevice(), that.gatt.getDevice())));
    }

    /**
     * The hash changes once close clears gatt, so an item kept in a hash-based set has to be
     * removed before it is closed.
     */
    @Override
    public int hashCode() {
        return Objects.hash(gatt, gatt == null ? null : gatt.getDevice());
    }

}
