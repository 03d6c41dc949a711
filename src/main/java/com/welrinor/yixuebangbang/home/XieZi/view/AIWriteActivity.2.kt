package com.welrinor.yixuebangbang.home.XieZi.view

/**
 * Request code that identifies the location and Bluetooth permission request when its result comes
 * back.
 */
private const val REQUEST_CODE_LOCATION_AND_BLUETOOTH_PERMISSION = 125
