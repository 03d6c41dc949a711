/*
 * LitePal table row for a remembered Bluetooth device, keyed by a unique name.
 */
package com.welrinor.yixuebangbang.home.data.bean

import java.util.Date

import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

class BleDeviceBean: LitePalSupport() {
    var id : Long = 0
    var mac: String = ""
    @Column(unique = true, defaultValue = "unknown")
    var name: String = ""
    var lastBindDate: Date = Date()
}
