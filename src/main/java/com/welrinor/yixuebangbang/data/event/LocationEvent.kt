package com.welrinor.yixuebangbang.data.event

import com.welrinor.yixuebangbang.utils.location.LocationUtils

/**
 * EventBus message carrying a new location of the device.
 */
class LocationEvent(val location: LocationUtils.Location)
