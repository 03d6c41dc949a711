/*
 * Callback receiving a list position and a KCBleDevice through onConnectDevice.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

import com.midatix.blesdk.model.KCBleDevice

interface BleDeviceEventListener {
    fun onConnectDevice(positon:Int,pen:KCBleDevice)
}
