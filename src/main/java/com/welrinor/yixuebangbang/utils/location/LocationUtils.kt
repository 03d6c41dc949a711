package com.welrinor.yixuebangbang.utils.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.welrinor.yixuebangbang.utils.LogUtils

/**
 * 定位服务
 */
class LocationUtils(private val context: Context) {

    // 声明定位客户端类实例并配置定位SDK参数
    private val locationClient: LocationClient = LocationClient(context)
    // 监听函数
    private var myListener: BDAbstractLocationListener? = null
    /**
     * Cleared by stopLocation, so a fix that arrives after stopping reaches no caller.
     */
    private var locationListener: ((LatLng, Address) -> Unit)? = null

    init {
        // bd09ll is Baidu's own coordinate system, not WGS84. The LatLng values handed to callers
        // are in bd09ll. With a 5000 ms scan span the callback fires repeatedly until
        // stopLocation.
        val option = LocationClientOption().apply {
            // 设置定位模式：高精度
            setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)
            // 设置返回经纬度坐标类型
            // bd09ll：百度经纬度坐标
            setCoorType("bd09ll")
            // 设置发起定位请求的间隔，单位ms
            setScanSpan(5000)
            // 设置需要地址信息
            setIsNeedAddress(true)
            // 设置使用gps
            setOpenGps(true)
            // 设置当GPS有效时输出GPS结果
            setLocationNotify(true)
            // 设置需要位置描述信息
            setIsNeedLocationDescribe(true)
            // 设置需要周边POI信息
            setIsNeedLocationPoiList(true)
            // 定位SDK内部是一个service，并放到了独立进程，设置stop时是否不杀死这个进程
            setIgnoreKillProcess(false)
            // 设置是否忽略缓存异常
            SetIgnoreCacheException(false)
            // 设置是否需要过滤GPS仿真结果
            setEnableSimulateGps(false)
        }
        locationClient.setLocOption(option)
    }

    /**
     * 开始定位
     */
    fun startLocation(listener: (LatLng, Address) -> Unit) {
        // Only the coarse permission is checked. Without it the method returns and the listener is
        // never called.
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        } else {
            // A new listener instance is created and registered on every call, in place of the
            // previous one.
            myListener?.let { locationClient.unRegisterLocationListener(it) }
            val newListener = MyLocationListener()
            myListener = newListener
            locationListener = listener

            locationClient.registerLocationListener(newListener)
            locationClient.start()
        }
    }

    /**
     * 停止定位
     */
    fun stopLocation() {
        locationClient.stop()
        myListener?.let { locationClient.unRegisterLocationListener(it) }
        locationListener = null
        myListener = null
    }

    /**
     * 定位监听
     */
    inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(location: BDLocation) {
            // 获取定位类型、定位错误返回码，具体信息可参照类参考中BDLocation类中的说明
            location.time  //获取定位时间
            location.locationID //获取SDK产生的定位ID
            location.locType //获取定位类型


            location.latitude  // 获取纬度信息
            location.longitude // 获取经度信息
            location.radius  // 获取定位精准度
            location.addrStr // 获取地址信息
            location.country // 获取国家信息
            location.countryCode // 获取国家码
            location.city  // 获取城市信息
            location.cityCode // 获取城市码
            location.district // 获取区县信息
            location.street // 获取街道信息
            location.streetNumber // 获取街道门牌号
            location.locationDescribe // 获取当前位置描述信息
            location.poiList // 获取当前位置周边POI信息
            location.buildingID // 室内精准定位下，获取楼宇ID
            location.buildingName // 室内精准定位下，获取楼宇名称
            location.floor // 室内精准定位下，获取当前位置所处的楼层信息
            LogUtils.i(
                "MyLocationListener",
                "${location.addrStr}, ${location.province}, ${location.city}, ${location.district}, ${location.cityCode}"
            )

            // 回调定位信息
            val latLng = LatLng(location.latitude, location.longitude)
            // adCode follows the six-digit Chinese administrative division code, whose first four
            // digits identify province and city. For example, 110105 becomes 110100. A failed or
            // partial fix, without province, city or a code of four characters, is not passed on.
            var cityCode: String = location.adCode ?: return
            if (cityCode.length < 4 || location.province == null || location.city == null) return
            cityCode = cityCode.substring(0, 4) + "00"
            val address = Address(
                location.province,
                location.city,
                cityCode,
                location.district
            )

            // Null after stopLocation, in which case the result is dropped.
            locationListener?.invoke(latLng, address)
        }
    }

    /**
     * 经纬度结构体
     */
    data class LatLng(val latitude: Double, val longitude: Double)

    /**
     * 地址信息
     */
    data class Address(
        val province: String, //省份
        val city: String,  //城市
        val cityCode: String, //城市编码
        val area: String?,  //地区，可为空
    )

    /**
     * 定位结果：经纬度与地址
     */
    data class Location(val latLng: LatLng?, val address: Address)
}
