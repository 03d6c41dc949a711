/*
 * Lets the user choose a province, city and area from a three-level picker built from the bundled
 * "region.json" asset, and tries to preselect that choice from a Baidu location fix. initData
 * parses the asset into options1Items, copies it into the parallel lists options2Items and
 * options3Items, and sets isLoadData, which gates the picker. initView wires the buttons and asks
 * for fine location permission; once it is granted, the location client delivers fixes to
 * MyLocationListener, which matches names against UserContext's chinaCityList and fills
 * currentChinaCity. Both the picker callback and updateCurrentLocationText write the three
 * selected indices, and the next picker opens at those positions. Confirm sends currentChinaCity
 * as Gson JSON to SelectedSchollActivity.
 */
package com.welrinor.yixuebangbang.account.view

import android.content.Intent

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.google.gson.Gson
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.AreaBean
import com.welrinor.yixuebangbang.account.data.bean.ChinaCityBean
import com.welrinor.yixuebangbang.account.data.bean.CityBean
import com.welrinor.yixuebangbang.account.data.bean.ProvinceBean
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.GetJsonDataUtil
import com.welrinor.yixuebangbang.utils.LogUtils
import com.welrinor.yixuebangbang.utils.toast

import kotlinx.android.synthetic.main.activity_selected_province.*

import org.jetbrains.anko.startActivity
import org.json.JSONArray

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class SelectedProviceActivity : LifecycleActivity<AccountViewModel>(), EasyPermissions.PermissionCallbacks {

    companion object {
        const val TAG = "SelectedProviceActivity"
        const val RC_LOCATION = 1

    }

    /**
     * 定位客户端
     */
    private var mLocationClient: LocationClient? = null

    /**
     * 定位数据结果
     */
    private var location: BDLocation? = null

    /**
     * The same instance must be passed to register and unregister, so it is created once per
     * activity.
     */
    private val myListener: BDLocationListener = MyLocationListener()

    /**
     * Set either by a picker choice that reaches area level or by a location match; once non-null,
     * later location fixes are ignored, and confirm is refused while it is null.
     */
    private var currentChinaCity: ChinaCityBean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_selected_province
    }

    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        super.initView()
        initEvent()
        // If the permission is already held, the location client starts right here, before
        // initData has loaded the region lists.
        methodRequiresPermission();
    }

    override fun getLoadContentLayoutId(): Int {
        return R.id.contentView
    }

    override fun initData() {
        super.initData()

        // showSuccess runs after initJsonData even when initJsonData returns early.
        initJsonData()
        showSuccess()
    }

    /**
     * Event
     */
    private fun initEvent() {
        backBtn.setOnClickListener { onBackPressed() }

        locationPickerView.setOnClickListener {
            showPickerView()
        }

        confirmButton.setOnClickListener {
            if (null == currentChinaCity) {
                toast("请先选择所在地区")
                return@setOnClickListener
            }

            // The whole bean travels as a JSON string under the extra key "selectedCity".
            val selectedCity: String = Gson().toJson(currentChinaCity)
            startActivity<SelectedSchollActivity>("selectedCity" to selectedCity)
        }
    }

    /**
     * 更新城市选择
     */
    private fun updateCurrentLocationText() {
        // Maps currentChinaCity's code onto picker indices by prefix: the province is the first
        // whose code shares the first two characters, the city the first whose code shares the
        // first four, and the area needs an exact match. For example, a code "123456" looks for
        // prefix "12", then "1234", then "123456". The code needs at least four characters, or
        // substring throws.
        var currentSelectedProvince: Int = -1
        var currentSelectedCity: Int = -1
        var currentSelectedArea: Int = -1

        if (null != currentChinaCity) {
            val currentProvinceCode2 = currentChinaCity!!.citycode.substring(0,2)
            val currentProvinceCode4 = currentChinaCity!!.citycode.substring(0,4)


            currentSelectedProvince = options1Items.indexOfFirst {

                return@indexOfFirst it.code.substring(0,2) == currentProvinceCode2
            }
            if (currentSelectedProvince >= 0) {
                // Storing the index makes the next showPickerView open on this province through
                // setSelectOptions.
                options1SelectedIndex = currentSelectedProvince

                currentSelectedCity = options1Items[currentSelectedProvince].child.indexOfFirst {
                    return@indexOfFirst it.code.substring(0,4) == currentProvinceCode4
                }

                // The province label is updated even when no city matches, so the city and area
                // labels may still show an earlier choice.
                provinceTextView.text = options1Items[currentSelectedProvince].name
                if (currentSelectedCity >= 0) {
                    options2SelectedIndex = currentSelectedCity
                    currentSelectedArea = options1Items[currentSelectedProvince].child[options2SelectedIndex].child.indexOfFirst {
                        return@indexOfFirst it.code == currentChinaCity!!.citycode
                    }

                    cityTextView.text = options1Items[currentSelectedProvince].child[options2SelectedIndex].name
                    if (currentSelectedArea >= 0) {
                        options3SelectedIndex = currentSelectedArea
                    }

                    // If no area matched, options3SelectedIndex keeps whatever value it held
                    // before; no area is shown when that index is past this city's areas.
                    areaTextView.text = options1Items[currentSelectedProvince].child[options2SelectedIndex].child.getOrNull(options3SelectedIndex)?.name
                }
            }
        }
    }

    /**
     * Current picker positions, shared by the picker callback, updateCurrentLocationText and
     * setSelectOptions; they start at 0.
     */
    private var options1SelectedIndex: Int = 0
    private var options2SelectedIndex: Int = 0
    private var options3SelectedIndex: Int = 0
    /**
     * Becomes true only at the end of a successful initJsonData.
     */
    private var isLoadData: Boolean = false

    /**
     * options2Items[i] holds the cities of options1Items[i], and options3Items[i][c] holds the
     * areas of city c in that province, in the same order as the JSON tree.
     */
    private var options1Items: List<ProvinceBean> = mutableListOf()
    private val options2Items = mutableListOf<MutableList<CityBean>>()
    private val options3Items = mutableListOf<MutableList<MutableList<AreaBean>>>()

    private fun showPickerView() { // 弹出选择器

        // A tap before the region data has loaded does nothing.
        if (!isLoadData) {
            return
        }

        // The three positions index the parallel lists; the size checks turn an empty level into
        // null. For example, a province with no cities gives an empty options2Items[options1], so
        // the city and the area are both null and their labels become "".
        val pvOptions = OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, options2, options3, v -> //返回的分别是三个级别的选中位置

                    val selectedProvince: ProvinceBean? =
                            if (options1Items.size > 0) options1Items[options1] else null
                    val selectedCity: CityBean? =
                            if (options2Items.size > 0
                                    && options2Items.get(options1).size > 0)
                                options2Items[options1][options2] else null
                    val selectedArea: AreaBean? =
                            if (options2Items.size > 0
                                    && options3Items[options1].size > 0
                                    && options3Items[options1][options2].size > 0)
                                options3Items[options1][options2][options3]
                            else null

                    provinceTextView.text = selectedProvince?.pickerViewText ?: ""
                    cityTextView.text = selectedCity?.pickerViewText ?: ""
                    areaTextView.text = selectedArea?.pickerViewText ?: ""

                    options1SelectedIndex = options1
                    options2SelectedIndex = options2
                    options3SelectedIndex = options3

                    // A choice without an area leaves the previous currentChinaCity in place.
                    if (null != selectedArea) {
                        this.currentChinaCity = ChinaCityBean(0, selectedArea.code, selectedArea.name)
                    }

                })
                .setDecorView(containerView)
                .setOutSideCancelable(false)
                .setCancelText(" ")
                .setSelectOptions(options1SelectedIndex, options2SelectedIndex, options3SelectedIndex)
                .setTitleText("城市选择")
                .setContentTextSize(20)
                .build<Any>()

        // toList gives the picker new outer lists, while the inner city and area lists are still
        // shared.
        pvOptions.setPicker(options1Items.toList(), options2Items.toList(), options3Items.toList())//三级选择器
        pvOptions.show()
    }


    /**
     * 解析地区数据
     */
    private fun initJsonData() {//解析数据

        // Reads the raw JSON text from the assets folder.
        var JsonData = GetJsonDataUtil().getJson(this, "region.json")//获取assets目录下的json文件数据

        val jsonBean = parseData(JsonData)//用Gson 转成实体

        // parseData returns a list even on failure, so a failed parse reaches the loops below with
        // an empty list.
        if (jsonBean == null) {
            toast("地区加载失败")
            return
        }

        options1Items = jsonBean
        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */

        for (i in 0..options1Items.size - 1) {//遍历省份

            // For a province with no children, 0..-1 is an empty range, so an empty city list and
            // an empty area list are added. This keeps options2Items and options3Items the same
            // size as options1Items.
            val CityList = mutableListOf<CityBean>()//该省的城市列表（第二级）
            val Province_AreaList = mutableListOf<MutableList<AreaBean>>()

            for (c in 0..options1Items[i].child.size - 1) {//遍历该省份的所有城市
                val city: CityBean = options1Items.get(i).child.get(c)

                CityList.add(city)//添加城市

                val City_AreaList: MutableList<AreaBean> = mutableListOf()

                for (d in 0..options1Items[i].child[c].child.size - 1) {
                    val area: AreaBean = options1Items.get(i).child.get(c).child.get(d)

                    City_AreaList.add(area)
                }
                Province_AreaList.add(City_AreaList)
            }

            options2Items.add(CityList)
            options3Items.add(Province_AreaList)
        }

        // Set only after all three lists are filled, so showPickerView never sees lists of
        // different lengths.
        isLoadData = true
    }

    /**
     * Parses each element of the JSON array with Gson. Any exception, for example from a null or
     * malformed string or from an element that is not an object, stops the loop and returns the
     * provinces parsed so far; the result is never null.
     */
    fun parseData(result: String?): List<ProvinceBean>? {
        val detail: MutableList<ProvinceBean> = mutableListOf()
        try {
            val data = JSONArray(result)
            val gson = Gson()
            for (i in 0 until data.length()) {
                val entity = gson.fromJson<ProvinceBean>(data.optJSONObject(i).toString(), ProvinceBean::class.java)
                detail.add(entity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return detail
    }


    /**
     * The listener is registered before start so that the first fix is delivered. initLocation
     * must run between construction and start, because it dereferences mLocationClient with !!.
     */
    private fun iniLocationClient() {
        mLocationClient = LocationClient(this) //声明LocationClient类

        mLocationClient?.registerLocationListener(myListener)

        initLocation()

        mLocationClient?.start()
    }

    /**
     * 注销定位监听
     */
    override fun onStop() {
        super.onStop()
        // Only the listener is removed here; the client itself is stopped in onDestroy.
        mLocationClient?.unRegisterLocationListener(myListener)
    }

    /**
     * 退出当前界面，注销定位监听
     */
    override fun onDestroy() {
        super.onDestroy()
        mLocationClient?.unRegisterLocationListener(myListener)
        mLocationClient?.stop()
    }


    /**
     * 权限处理
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied and re-invokes the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * After a grant, this method runs again, finds the permission held and starts the location
     * client.
     */
    @AfterPermissionGranted(RC_LOCATION)
    private fun methodRequiresPermission() {
        val perms = arrayOf("android.permission.ACCESS_FINE_LOCATION");
        if (EasyPermissions.hasPermissions(this, *perms)) {
            iniLocationClient()
        } else {
            EasyPermissions.requestPermissions(this, "应用需要获取您的定位权限以提供完善的功能。",
                    RC_LOCATION, *perms);
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        LogUtils.i(TAG, "权限已获取")
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // A permanent denial cannot be asked again in-app, so the user is sent to the system
        // settings dialog.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).build().show()
        }
    }


    /**
     * 设置定位属性
     */
    private fun initLocation() {
        // Sets high-accuracy mode, bd09ll coordinates, a fix every 5000 ms, GPS on, address,
        // description and POI data, and simulated-location filtering.
        val option = LocationClientOption()
        /**
         *可选，设置定位模式，默认高精度
         *LocationMode.Hight_Accuracy：高精度；
         *LocationMode. Battery_Saving：低功耗；
         *LocationMode. Device_Sensors：仅使用设备；
         */
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy)

        /**
         * 可选，设置返回经纬度坐标类型，默认gcj02
         * gcj02：国测局坐标；
         * bd09ll：百度经纬度坐标；
         * bd09：百度墨卡托坐标；
         * 海外地区定位，无需设置坐标类型，统一返回wgs84类型坐标
         */
        option.setCoorType("bd09ll")

        /**
         * 可选，设置发起定位请求的间隔，int类型，单位ms
         * 如果设置为0，则代表单次定位，即仅定位一次，默认为0
         * 如果设置非0，需设置1000ms以上才有效
         */
        option.setScanSpan(5000)

        /**
         * 可选，是否需要地址信息
         */
        option.setIsNeedAddress(true)

        /**
         * 可选，设置是否使用gps，默认false
         * 使用高精度和仅用设备两种定位模式的，参数必须设置为true
         */
        option.setOpenGps(true)


        option.setLocationNotify(true)

        /**
         * 可选，是否需要位置描述信息
         */
        option.setIsNeedLocationDescribe(true)

        /**
         * 可选，是否需要周边POI信息，默认为不需要，即参数为false
         * 如果开发者需要获得周边POI信息，此处必须为true
         */
        option.setIsNeedLocationPoiList(true)

        /**
         *可选，定位SDK内部是一个service，并放到了独立进程
         *设置是否在stop的时候杀死这个进程
         */
        option.setIgnoreKillProcess(false)

        /**
         * 可选，是否收集Crash信息，默认收集，即参数为false
         */
        option.SetIgnoreCacheException(false)

        /**
         *可选，设置是否开启可以模拟位置过滤，默认为开启，
         *开发者如果需要通过模拟位置来定位，则将该值设置为false。
         */
        option.setEnableSimulateGps(false)

        // Requires iniLocationClient to have created the client first.
        mLocationClient!!.setLocOption(option)
    }


    /**
     * 实现BDLocationListener接口
     */
    inner class MyLocationListener : BDLocationListener {

        /**
         * 接收异步返回的定位结果，参数是BDLocation类型参数。
         */
        override fun onReceiveLocation(bdLocation: BDLocation) {

            // Only addrStr, cityStr, district and cityCode are used below, in the log line; the
            // other values are read but not used.
            val time = bdLocation.time // 获取定位时间

            val locationID = bdLocation.locationID // 获取定位唯一ID，用于排查定位问题

            val locationType = bdLocation.locType // 获取定位类型、定位错误返回码

            val lati = bdLocation.latitude // 获取纬度信息

            val longit = bdLocation.longitude // 获取经度信息

            val radius = bdLocation.radius // 获取定位精准度

            val addrStr = bdLocation.addrStr // 获取地址信息

            val country = bdLocation.country // 获取国家信息

            val countryCode = bdLocation.countryCode // 获取国家码

            val cityStr = bdLocation.city // 获取城市信息

            val cityCode = bdLocation.cityCode // 获取城市码

            val district = bdLocation.district // 获取区县信息

            val street = bdLocation.street // 获取街道信息

            val streetNumber = bdLocation.streetNumber // 获取街道码

            val locationDescribe = bdLocation.locationDescribe // 获取当前位置描述信息

            val poiList = bdLocation.poiList // 获取当前位置周边POI信息

            val buildingID = bdLocation.buildingID // 室内精准定位下，获取楼宇ID

            val buildingName = bdLocation.buildingName // 室内精准定位下，获取楼宇名称

            val floor = bdLocation.floor // 室内精准定位模式下，获取当前位于的楼层

            LogUtils.i("SelectedSchollActivity", "${addrStr}, ${cityStr}, ${district}, ${cityCode}")

            // Keeps a user's picker choice, or an earlier match, from being overwritten by the
            // fixes that arrive every five seconds.
            if (null != currentChinaCity) {
                return
            }

            location = bdLocation

            if (UserContext.getInstance().chinaCityList.isNotEmpty()) {

                // The indices are only markers of progress: a single pass finds the province name,
                // then a later entry with the city name, then a later entry with the district
                // name. The list must therefore order a province before its city and the city
                // before its districts. For example, names [P, x, C, y, D] match P at 0, C at 2
                // and D at 4.
                var currentSelectedProvince: Int = -1
                var currentSelectedCity: Int = -1

                // 依次匹配省、市、区县
                for (i in 0 until UserContext.getInstance().chinaCityList.size) {
                    val cityName = UserContext.getInstance().chinaCityList[i].cityname

                    if (currentSelectedProvince < 0) {

                        if (cityName == bdLocation.province) {

                            currentSelectedProvince = i
                        }
                    } else if (currentSelectedCity < 0) {
                        if (cityName == bdLocation.city) {
                            currentSelectedCity = i
                        }
                    } else {

                        if (bdLocation.district == cityName) {
                            // Every later entry whose name equals the district also matches, so
                            // the last such entry wins.
                            currentChinaCity = UserContext.getInstance().chinaCityList[i]

                            // Moves the picker indices and labels to the matched entry.
                            updateCurrentLocationText()
                        }


                    }
                }

            }

        }
    }

    /**
     * No view-model data is observed by this screen.
     */
    override fun dataObserver() {
    }

}
