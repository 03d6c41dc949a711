/*
 * Lets the user set province, city and district, either by picking from a three-level wheel built
 * from the bundled region.json or by matching a location fix against
 * UserContext.instance.chinaCityList, then posts the joined text and moves on to MainActivity.
 * initData loads the region tree into options1Items, options2Items and options3Items and sets
 * isLoadData, which showPickerView needs before it opens. initView wires the clicks and asks for
 * coarse location; once it is granted, the location client feeds MyLocationListener. The picker
 * and the listener share currentChinaCity and the three options*SelectedIndex fields, so a located
 * district preselects the wheel and a set value makes later fixes be ignored. Confirm submits only
 * once currentChinaCity is non-null.
 */
package com.welrinor.yixuebangbang.account.view

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.location.LocationClientOption.LocationMode
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.github.nikartm.button.FitButton
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.AreaBean
import com.welrinor.yixuebangbang.account.data.bean.ChinaCityBean
import com.welrinor.yixuebangbang.account.data.bean.CityBean
import com.welrinor.yixuebangbang.account.data.bean.ProvinceBean
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.common.net.ApiService
import com.welrinor.yixuebangbang.MainActivity
import com.welrinor.yixuebangbang.mvvm.base.AppContext
import com.welrinor.yixuebangbang.mvvm.base.BaseActivity
import com.welrinor.yixuebangbang.mvvm.ext.execute
import com.welrinor.yixuebangbang.mvvm.http.RetrofitFactory
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse
import com.welrinor.yixuebangbang.utils.AppUtils
import com.welrinor.yixuebangbang.utils.DeviceIdUtil
import com.welrinor.yixuebangbang.utils.GetJsonDataUtil
import com.welrinor.yixuebangbang.utils.LogUtils
import com.welrinor.yixuebangbang.utils.toast

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class CommitAddressActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {

    /**
     * Returns android.R.id.content, the framework id of the window's root content container.
     */
    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }

    /**
     * Parsed province tree: each ProvinceBean's child holds its cities and each city's child its
     * areas; updateCurrentLocationText walks this tree directly rather than the flattened lists
     * below.
     */
    private var options1Items: List<ProvinceBean> = mutableListOf()
    /**
     * Index-aligned with options1Items: options2Items[i][j] is city j of province i, the shape
     * setPicker needs for its second wheel.
     */
    private val options2Items: MutableList<MutableList<CityBean>> = mutableListOf()
    /**
     * options3Items[i][j][k] is area k of city j in province i, built in the same loop as
     * options2Items so the three levels stay aligned.
     */
    private val options3Items: MutableList<MutableList<MutableList<AreaBean>>> = mutableListOf()
    /**
     * Set only after initJsonData has filled all three lists; until then showPickerView returns at
     * once.
     */
    private var isLoadData = false

    private var mLocationClient: LocationClient? = null
    private val myListener: BDLocationListener = MyLocationListener()
    private var location: BDLocation? = null

    /**
     * The chosen area as a code and name pair; null until a picker area or a located district sets
     * it, and once set the location listener stops acting.
     */
    private var currentChinaCity: ChinaCityBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_commite_address
    }

    /**
     * initEvent runs first, so the click handlers are in place whatever the outcome of the
     * permission request.
     */
    override fun initView() {
        initEvent()
        methodRequiresPermission()
    }

    override fun initData() {
        initJsonData()
    }

    private fun initEvent() {
        findViewById<LinearLayout>(R.id.locationPickerView).setOnClickListener {
            showPickerView()
        }

        findViewById<FitButton>(R.id.confirmButton).setOnClickListener {
            // Without a chosen area the user is asked to pick one and nothing is sent.
            if (currentChinaCity == null) {
                toast(this, "请先选择所在地区")
                return@setOnClickListener
            }
            commitAddress()
        }
    }

    /**
     * Joins the three TextViews' texts with no separator into gps_addr, so texts A, B and C are
     * sent as "ABC"; when UserContext has no mUser no request is made.
     */
    private fun commitAddress() {
        val provinceTextView = findViewById<TextView>(R.id.provinceTextView)
        val cityTextView = findViewById<TextView>(R.id.cityTextView)
        val areTextView = findViewById<TextView>(R.id.areaTextView)
        val address = "${provinceTextView.text}${cityTextView.text}${areTextView.text}"

        UserContext.instance.mUser?.let {
            val params: MutableMap<String, Any?> = mutableMapOf()
            params["device_id"] = DeviceIdUtil.getDeviceId(AppContext)
            params["session_id"] = it.session_id
            params["user_id"] = it.id
            params["gps_addr"] = address

            val json = Gson().toJson(params)
            // The map is sent as a JSON body with explicit UTF-8, so the address text goes over as
            // UTF-8.
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            execute(apiService.setUserAddr(body), object : Observer<BaseResponse> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }

                // Any emitted response leads to MainActivity; CLEAR_TASK together with NEW_TASK
                // removes this screen from the task, and fromPage is set to login for the next
                // screen.
                override fun onNext(t: BaseResponse) {
                    LogUtils.i("MainActivity", "提交地址: $address - $t")
                    startActivity(Intent().apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        val bundle = Bundle()
                        // 放入传递的字段
                        bundle.putString("fromPage", "login")
                        putExtras(bundle)
                        setClass(this@CommitAddressActivity, MainActivity::class.java)
                    })
                }

                // On failure only a log line is written; the user stays here and can press confirm
                // again.
                override fun onError(e: Throwable) {
                    LogUtils.e("MainActivity", e.message)
                }
            })
        }
    }

    /**
     * Maps currentChinaCity.citycode onto picker indices by code prefix: the first two characters
     * pick the province, the first four the city and the full code the area; for code 123456 it
     * looks for a province code starting 12, then a city starting 1234, then an area equal to
     * 123456.
     */
    private fun updateCurrentLocationText() {
        currentChinaCity?.apply {
            // substring throws when citycode has fewer than four characters, and the same holds
            // for the province and city codes read in the loops.
            val provinceCode = citycode.substring(0, 2)
            val cityCode = citycode.substring(0, 4)
            var provinceIndex = -1
            for ((index, item) in options1Items.withIndex()) {
                val code = item.code.substring(0, 2)
                if (code == provinceCode) {
                    provinceIndex = index
                    break
                }
            }
            // With no province match nothing changes, and the text views and indices keep their
            // earlier values.
            if (provinceIndex >= 0) {
                options1SelectedIndex = provinceIndex
                // 获取城市索引
                var cityIndex = -1
                for ((index, item) in options1Items[provinceIndex].child.withIndex()) {
                    val code = item.code.substring(0, 4)
                    if (code == cityCode) {
                        cityIndex = index
                        break
                    }
                }
                // The province text is set even when no city matches, and the city and area texts
                // then keep their old values.
                findViewById<TextView>(R.id.provinceTextView).text = options1Items[provinceIndex].name
                // 更新城市
                if (cityIndex >= 0) {
                    options2SelectedIndex = cityIndex
                    // 获取地区索引
                    var areaIndex = -1
                    val cityBean = options1Items[provinceIndex].child[cityIndex]
                    for ((index, item) in cityBean.child.withIndex()) {
                        // Areas need the full code to be equal, unlike the prefix matches used for
                        // province and city.
                        if (item.code == citycode) {
                            areaIndex = index
                            break
                        }
                    }

                    findViewById<TextView>(R.id.cityTextView).text = options1Items[provinceIndex].child[cityIndex].name
                    if (areaIndex >= 0) {
                        options3SelectedIndex = areaIndex
                    }
                    // The area index falls back to options3SelectedIndex when the located code has
                    // no exact match in this city's areas, so the area text comes from whatever
                    // index is already stored; none when that index is past this city's areas.
                    val bean = options1Items[provinceIndex].child[cityIndex].child.getOrNull(options3SelectedIndex)
                    findViewById<TextView>(R.id.areaTextView).text = bean?.name
                }
            }
        }
    }

    private var options1SelectedIndex = 0
    private var options2SelectedIndex = 0
    private var options3SelectedIndex = 0
    /**
     * The three indices persist between openings, so the wheel reopens on the last picked or
     * located entries.
     */
    private fun showPickerView() {

        // Before the region data has loaded, a tap on the location row does nothing.
        if (!isLoadData) {
            return
        }
        // The selection callback writes each level's text and stores the indices; a level that has
        // no items shows an empty string.
        var pickerView: OptionsPickerView<Any> = OptionsPickerBuilder(this, OnOptionsSelectListener { currentItemOptions1: Int, currentItemOptions2: Int, currentItemOptions3: Int, view: View? ->
            // 返回的分别是三个级别的选中位置
            var province: ProvinceBean? = null
            var city: CityBean? = null
            var area: AreaBean? = null
            if (options1Items.size > 0) {
                province = options1Items[currentItemOptions1]
            }
            // Skips provinces without cities, where options2Items[i] is empty and indexing it with
            // the wheel position would fail.
            if (options2Items.size > 0 && options2Items[currentItemOptions1].isNotEmpty()) {
                city = options2Items[currentItemOptions1][currentItemOptions2]
            }
            if (options2Items.size > 0 && options3Items[currentItemOptions1].isNotEmpty() && options3Items[currentItemOptions1][currentItemOptions2].isNotEmpty()) {
                area = options3Items[currentItemOptions1][currentItemOptions2][currentItemOptions3]
            }
            val provinceTextView = findViewById<TextView>(R.id.provinceTextView)
            provinceTextView.text = province?.pickerViewText?:""
            val cityTextView = findViewById<TextView>(R.id.cityTextView)
            cityTextView.text = city?.pickerViewText?:""
            val areaTextView = findViewById<TextView>(R.id.areaTextView)
            areaTextView.text = area?.pickerViewText?:""

            options1SelectedIndex = currentItemOptions1
            options2SelectedIndex = currentItemOptions2
            options3SelectedIndex = currentItemOptions3

            // currentChinaCity changes only when an area was picked, so picking a city with no
            // areas keeps any earlier value, or leaves confirm blocked if there was none.
            if (area != null) {
                currentChinaCity = ChinaCityBean(0, area.code, area.name)
            }
        })
                .setDecorView(findViewById<ConstraintLayout>(R.id.containerView))
                .setOutSideCancelable(false) // 点击外部不关闭
                .setCancelText(" ")// 取消按钮文字
                .setSelectOptions(options1SelectedIndex, options2SelectedIndex, options3SelectedIndex)//默认选中项
                .setTitleText("城市选择")
                .setContentTextSize(20)//滚轮文字大小
                .build()

        // toList copies only the outer lists; the inner city and area lists are still the same
        // objects as in the fields.
        pickerView.setPicker(options1Items.toList(), options2Items.toList(), options3Items.toList()) //三级选择器
        pickerView.show()
    }



    /**
     * Reads region.json, parses it and flattens the tree into the two aligned lists; a province
     * with 2 cities of 3 and 5 areas adds a 2-element list to options2Items and a list holding
     * lists of 3 and 5 to options3Items.
     */
    private fun initJsonData() {//解析数据

        val jsonData = GetJsonDataUtil().getJson(this, "region.json")
        var provinceList = parseData(jsonData)
        if (provinceList == null) {
            toast(this, "地区加载失败")
            return
        }
        // options1Items is the parsed list itself, so its order fixes the first wheel's indices.
        options1Items = provinceList


        val size = provinceList.size
        for (i in 0 until size) { // 遍历省份
            val cityList: MutableList<CityBean> = mutableListOf()
            val provinceAreaList: MutableList<MutableList<AreaBean>> = mutableListOf()
            val size = provinceList[i].child.size
            for (j in 0 until size) { // 遍历该省份的所有城市
                cityList.add(provinceList[i].child.get(j))
                //该城市对应地区所有数据
                val cityAreaList: MutableList<AreaBean> = mutableListOf()
                cityAreaList.addAll(provinceList[i].child.get(j).child)
                provinceAreaList.add(cityAreaList)
            }
            options2Items.add(cityList)
            options3Items.add(provinceAreaList)
        }

        // Set last, so the picker can't open on half-built lists.
        isLoadData = true
    }


    /**
     * Parses a JSON array of province objects one element at a time with Gson; on any exception it
     * prints the stack trace and returns what was parsed so far, so bad input gives a partial or
     * empty list, never null.
     */
    fun parseData(result: String?): List<ProvinceBean> {//Gson 解析
        val detail: MutableList<ProvinceBean> = mutableListOf()
        try {
            val jsonArray = JSONArray(result)
            val gson = Gson()
            for (i in 0 until jsonArray.length()) {
                // A null or non-object element throws here and ends parsing at that point through
                // the catch below.
                val entity = gson.fromJson(jsonArray.optJSONObject(i).toString(), ProvinceBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return detail
    }

    /**
     * Registers myListener and applies initLocation's options before start; initLocation
     * dereferences mLocationClient, so it must come after the assignment.
     */
    private fun iniLocationClient() {
        mLocationClient = LocationClient(this)
        mLocationClient!!.registerLocationListener(myListener)
        initLocation()
        mLocationClient?.start()
    }

    /**
     * Detaches the listener once the screen is no longer visible, so fixes stop being delivered to
     * it.
     */
    override fun onStop() {
        super.onStop()
        mLocationClient?.unRegisterLocationListener(myListener)
    }

    /**
     * Detaches the listener and stops the client; the safe calls cover the case where permission
     * never led to a client being created.
     */
    override fun onDestroy() {
        super.onDestroy()
        mLocationClient?.unRegisterLocationListener(myListener)
        mLocationClient?.stop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 将权限请求结果传递给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * EasyPermissions calls this again once RC_LOCATION is granted; it then takes the first branch
     * and starts location.
     */
    @AfterPermissionGranted(RC_LOCATION)
    private fun methodRequiresPermission() {
        val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
        if (EasyPermissions.hasPermissions(this, *perms)) {
            iniLocationClient()
        } else if (AppUtils.isHuaweiDevice()) { // 华为特殊说明
            XPopup.Builder(this).asConfirm("定位权限使用说明", "用于获取所处位置来自动填充省市区信息") {
                EasyPermissions.requestPermissions(
                        this,
                        "应用需要获取您的定位权限以提供完善的功能。",
                        RC_LOCATION,
                        *perms
                )
            }
                    .show()
        } else {
            EasyPermissions.requestPermissions(
                    this,
                    "应用需要获取您的定位权限以提供完善的功能。",
                    RC_LOCATION,
                    *perms
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        LogUtils.i("SelectedProviceActivity", "权限已获取")
    }

    /**
     * Only a permanent denial opens the app settings dialog; after an ordinary denial the manual
     * picker still works.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }

    /**
     * Reads UserContext.instance.chinaCityList as an ordered list: it first looks for an entry
     * named like location.province, then for one after it named like location.city, and only after
     * both compares later entries with location.district; for [P, X, C, D], P sets the province
     * index, X is skipped, C sets the city index and D, if equal to the district, becomes
     * currentChinaCity.
     */
    inner class MyLocationListener : BDLocationListener {
        override fun onReceiveLocation(location: BDLocation) {
            val time = location.time
            val locationID = location.locationID
            val locationType = location.locType
            val latitude = location.latitude
            val longitude = location.longitude
            val radius = location.radius
            val address = location.addrStr
            val country = location.country
            val countryCode = location.countryCode
            val city = location.city
            val cityCode = location.cityCode
            val district = location.district
            val street = location.street
            val streetNumber = location.streetNumber
            val locationDescribe = location.locationDescribe
            val poiList = location.poiList
            val buildingID = location.buildingID
            val buildingName = location.buildingName
            val floor = location.floor
            LogUtils.i(
                    "SelectedSchollActivity",
                    "${location.addrStr}, ${location.city}, ${location.district}, ${location.cityCode}"
            )
            // Fixes arrive every 5000 ms, and once a district has been picked or located later
            // fixes are ignored so they don't overwrite it.
            if (currentChinaCity != null) {
                return
            }
            this@CommitAddressActivity.location = location
            // 保留第一次定位的省市区
            if (UserContext.instance.chinaCityList.isNotEmpty()) {
                var selectedProvinceIndex = -1
                var selectedCityIndex = -1

                val size = UserContext.instance.chinaCityList.size
                for (i in 0 until size) {
                    val chinaCity = UserContext.instance.chinaCityList[i]
                    val cityName = chinaCity.cityname
                    if (selectedProvinceIndex < 0) {
                        if (cityName == location.province) {
                            selectedProvinceIndex = i
                        }
                        continue
                    }
                    if (selectedCityIndex < 0) {
                        if (cityName == location.city) {
                            selectedCityIndex = i
                        }
                        continue
                    }
                    // The loop doesn't stop at a match, so each later entry with the same name
                    // reassigns currentChinaCity and reruns updateCurrentLocationText.
                    if (location.district == cityName) {
                        currentChinaCity = UserContext.instance.chinaCityList[i]
                        updateCurrentLocationText()
                    }
                }
            }
        }
    }

    companion object {
        const val TAG = "CommitAddressActivity"
        const val RC_LOCATION = 1
    }

    /**
     * Back is ignored; a successful submit, which starts MainActivity in a fresh task, is what
     * leaves this screen.
     */
    override fun onBackPressed() {
        // 屏蔽返回键
    }

    /**
     * Created on first use by commitAddress through RetrofitFactory.
     */
    protected val apiService by lazy { RetrofitFactory.instance.create(ApiService::class.java) }

    /**
     * 百度地图定位部分
     */
    private fun initLocation() {
        val option = LocationClientOption()
        // 可选，设置定位模式，默认高精度
        // LocationMode.Hight_Accuracy：高精度；
        // LocationMode. Battery_Saving：低功耗；
        // LocationMode. Device_Sensors：仅使用设备；
        option.setLocationMode(LocationMode.Hight_Accuracy)
        // 可选，设置返回经纬度坐标类型，默认gcj02
        // gcj02：国测局坐标；
        // bd09ll：百度经纬度坐标；
        // bd09：百度墨卡托坐标；
        // 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
        option.setCoorType("bd09ll")
        // 可选，设置发起定位请求的间隔，int类型，单位ms
        // 如果设置为0，则代表单次定位，即仅定位一次，默认为0
        // 如果设置非0，需设置1000ms以上才有效
        option.setScanSpan(5000)
        // The listener's province, city and district lookups need address data in each fix, which
        // this option turns on.
        option.setIsNeedAddress(true)
        // 可选，设置是否使用gps，默认false
        // 使用高精度和仅用设备两种定位模式的，参数必须设置为true
        option.setOpenGps(true)
        option.setLocationNotify(true)
        option.setIsNeedLocationDescribe(true)
        option.setIsNeedLocationPoiList(true)
        option.setIgnoreKillProcess(false)
        option.SetIgnoreCacheException(false)
        option.setEnableSimulateGps(false)
        // The options take effect once set on the client; iniLocationClient calls this before
        // start.
        mLocationClient!!.setLocOption(option)
    }
}
