/*
 * Drives the AI writing entry screen: it manages the permissions for Bluetooth smart pens, scans
 * for pens, connects to them and binds to a remembered pen, then hands pen-down dots to the
 * word-writing screen. Button clicks lead to checkPermission, then showBlePopup, which lets the
 * user start a scan that feeds onDeviceScanned through EventBus, then connection, which builds a
 * SmartPen whose callbacks update the scan popup, the view model and the loading dialog. Binding
 * works through the same scan path: bindDevice sets mBindFlag and starts a timeout, and a matching
 * scan result connects automatically. State is shared across these callbacks through
 * mCurrentSmartPen, popupView, loadingPopup and mDevices, and all EventBus handlers run on the
 * main thread.
 */
package com.welrinor.yixuebangbang.home.XieZi.view

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import cn.jzvd.Jzvd

import com.midatix.blesdk.interfaces.KCBLEException
import com.midatix.blesdk.manager.MidaTixBleManager
import com.midatix.blesdk.model.KCBleDevice
import com.midatix.blesdk.model.KCDot
import com.midatix.blesdk.model.KCDotType
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.component.widgets.popup.BindDevicePopup
import com.welrinor.yixuebangbang.component.widgets.popup.BleDeviceEventListener
import com.welrinor.yixuebangbang.component.widgets.popup.BleScanPopup
import com.welrinor.yixuebangbang.home.XieZi.vm.AIWriteViewModel
import com.welrinor.yixuebangbang.midatix.KCBleEventManager
import com.welrinor.yixuebangbang.midatix.SmartPen
import com.welrinor.yixuebangbang.midatix.bean.KCBleEvent
import com.welrinor.yixuebangbang.midatix.utils.GlobalUtil
import com.welrinor.yixuebangbang.midatix.utils.PaletteUtil2
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.common.AppManager
import com.welrinor.yixuebangbang.utils.AppUtils
import com.welrinor.yixuebangbang.utils.setDarkStatusIcon
import com.welrinor.yixuebangbang.utils.setStatusTransparent
import com.welrinor.yixuebangbang.utils.toast

import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

private const val REQUEST_CODE_LOCATION_AND_BLUETOOTH_PERMISSION = 125

/**
 * AI书写Activity
 */
class AIWriteActivity : LifecycleActivity<AIWriteViewModel>(), EasyPermissions.PermissionCallbacks {

    /**
     * Created lazily on the first showBlePopup and then reused, so scan results and connection
     * progress keep updating the same instance while it is shown.
     */
    private var popupView: BleScanPopup? = null
    private var loadingPopup: LoadingPopupView ? = null
    /**
     * Pen built by the multi-pen controller for the most recent connection attempt, with null
     * before the first attempt; the KC connect and disconnect events are forwarded to it.
     */
    private var mCurrentSmartPen: SmartPen? = null
    /**
     * While this stays false, connection disconnects every pen already connected before it builds
     * a new one.
     */
    private var mSupportMultiConnect = false
    /**
     * Set in onResume and cleared in onPause; onReceiveDot ignores dots while it is false.
     */
    private var isForeground = false //是否在前台


    /**
     * Time in milliseconds of the last scan event that onDeviceScanned accepted; it is used to
     * drop events that arrive within one second of that.
     */
    private var mFoundTime: Long = 0

    // 绑定相关
    private var mBindFlag: Boolean = false // 是否需要自动连接
    /**
     * Scanned pens keyed by Bluetooth address, so repeated sightings of one pen replace its entry
     * and do not add duplicates.
     */
    private val mDevices = HashMap<String, KCBleDevice>()
    /**
     * Created in initHandler, which initView calls, so bindDevice and onDeviceScanned must not run
     * before initView.
     */
    private lateinit var mTimeoutHandler: Handler
    private lateinit var mTimeoutRunnable: Runnable

    override fun onBackPressed() {
        // When the video player consumes the back press, for example to leave fullscreen, the
        // activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // The KC event manager is told about each resume; its matching onDestroy call is made when
        // the activity is destroyed.
        KCBleEventManager.getInstance().onResume(this)
        isForeground = true
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        KCBleEventManager.getInstance().onDestroy(this)
        // Every connected pen is disconnected and the shared controller is torn down with the
        // screen, so pens do not stay connected after leaving it.
        GlobalUtil.getMultiPenController().disconnectAll()
        GlobalUtil.getMultiPenController().destroy()
        // Pairs with the register call in initView; without it the activity would keep receiving
        // BLE events after destruction.
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the user returns from the app settings screen of EasyPermissions, the permissions
        // are checked again and the scan popup opens only if all of them were granted there.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (hasPermissions()) {
                showBlePopup()
            }
        }
    }

    companion object {
        const val TAG = "AIWriteActivity"
    }

    override fun initView() {
        super.initView()
        setDarkStatusIcon(this, true)
        setStatusTransparent(this)
        // Click listeners are attached before the handler exists, but none of the listeners use
        // the handler until bindDevice runs after a user click, so the order is harmless.
        initEvent()
        initHandler()
        // The bind label reflects the MAC stored from an earlier session as soon as the screen
        // opens.
        updateBindStatus()
        //注册EventBus，才能收到事件
        EventBus.getDefault().register(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ai_write
    }

    // 布局控制
    override fun getLoadContentLayoutId(): Int {
        // Load states are drawn over the whole content root and not over a single child view.
        return android.R.id.content
    }

    override fun initData() {
        super.initData()
        // Nothing is loaded remotely, so the success state is shown at once.
        showSuccess()
    }

    private fun initEvent() {
        // 添加点击事件
        findViewById<AppCompatImageView>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }

        findViewById<AppCompatImageView>(R.id.button_ml).setOnClickListener {
            // With no pen selected yet, the permission and scan flow runs instead of opening the
            // list, so the list screen is only reached with a connected pen.
            if (mViewModel.selectedDevice == null) {
                checkPermission()
            } else {
                startActivity<AIWriteListActivity>("aiWriteMlType" to AIWriteListActivity.AIWriteListType.Base)
            }
        }

        findViewById<AppCompatImageView>(R.id.button_use_help).setOnClickListener {
            // 点击使用帮助
            startActivity<AIWriteHelpActivity>()
        }

        findViewById<LinearLayout>(R.id.ble_button).setOnClickListener {
            clickBluetooth()
        }

        findViewById<LinearLayout>(R.id.bind_button).setOnClickListener {
            clickBind()
        }
    }

    private fun initHandler() {
        // Bound to the main looper because the timeout runnable dismisses dialogs and shows a
        // toast, which must happen on the UI thread.
        mTimeoutHandler = Handler(Looper.getMainLooper())
        mTimeoutRunnable = Runnable {
            bindDeviceTimeout()
        }
    }

    override fun dataObserver() {
        mViewModel.deviceName.observe(this) {
            // An empty device name stands for "disconnected"; any non-empty name switches the icon
            // and label to connected.
            if (it.isNotEmpty()) {
                findViewById<TextView>(R.id.ble_state_text).text = "已连接"
                findViewById<AppCompatImageView>(R.id.ble_state_image)
                    .setImageResource(R.drawable.icon_ble_connected)
            } else {
                findViewById<TextView>(R.id.ble_state_text).text = "未连接"
                findViewById<AppCompatImageView>(R.id.ble_state_image)
                    .setImageResource(R.drawable.icon_ble_disconnect)
            }
        }
    }

    private fun updateBindStatus() {
        // Only emptiness is checked here, so a stored MAC of any length shows as bound, while
        // bindDevice also requires at least four characters.
        val lastDeviceMac = UserContext.getInstance().lastDeviceMac
        var isBindDevice = false
        if (lastDeviceMac.isNotEmpty()) {
            isBindDevice = true
        }
        if (isBindDevice) {
            findViewById<TextView>(R.id.bind_state_text).text = "已绑定"
            findViewById<AppCompatImageView>(R.id.bind_state_image)
                .setImageResource(R.drawable.icon_bind_high)
        } else {
            findViewById<TextView>(R.id.bind_state_text).text = "未绑定"
            findViewById<AppCompatImageView>(R.id.bind_state_image)
                .setImageResource(R.drawable.icon_bind_normal)
        }
    }

    private fun bindDevice() {
        try {
            // Checked first so that a closed adapter gives a toast and does not start a scan that
            // would find nothing.
            if (!MidaTixBleManager.getInstance().isBleOpen()) {
                toast(this, "蓝牙未打开")
                return
            }

            val lastDeviceMac = UserContext.getInstance().lastDeviceMac

            // Short values are skipped because the value is matched as an address suffix in
            // onDeviceScanned; for example "EEF" (3 characters) never starts a scan, while "EEFF"
            // does.
            if (lastDeviceMac.isEmpty() || lastDeviceMac.length < 4) {
                // 未绑定直接返回
            } else {
                // The scan is started before mBindFlag is set; scan events are delivered through
                // EventBus on the main thread, so none can run before the flag is set.
                MidaTixBleManager.getInstance().startScan()
                mBindFlag = true
                showLoadingDialog("正在搜索并绑定设备...")
                // The timeout is 10 × 60 × 1000 = 600000 ms, ten minutes; onDeviceScanned removes
                // this runnable when it auto-connects a matching pen.
                mTimeoutHandler.postDelayed(mTimeoutRunnable, 10 * 60 * 1000L)
            }
        } catch (e: KCBLEException) {
            e.printStackTrace()
        }
    }

    private fun bindDeviceTimeout() {
        // Runs only if no matching pen was found before the timer fired; it stops the scan and
        // removes the loading dialog that bindDevice opened.
        MidaTixBleManager.getInstance().stopScan()
        hideLoadingDialog()
        toast(this, "搜索超时，请检查设备后重试")
    }

    private fun gotoAIWriteWord(dot: KCDot) {
        // The pen key and the first dot's page and coordinates are passed so the word screen can
        // start from the place where the pen touched down.
        startActivity<AIWriteWordActivity>(
            "penDeviceKey" to mCurrentSmartPen?.deviceKey,
            "pageId" to dot.pageID,
            "dotX" to dot.get_x(),
            "dotY" to dot.get_y(),
        )
    }

    /**
     * The request code must match every requestPermissions call below. EasyPermissions re-invokes
     * this method once all permissions for it are granted.
     */
    @AfterPermissionGranted(REQUEST_CODE_LOCATION_AND_BLUETOOTH_PERMISSION)
    private fun checkPermission() {
        // On Huawei devices an explanation dialog is shown first and the request goes out only
        // when the user confirms; otherwise the request is made directly with the same permission
        // sets.
        if (hasPermissions()) {
            showBlePopup()
        } else {
            if (AppUtils.isHuaweiDevice()) {
                XPopup.Builder(this)
                    .asConfirm(
                        "定位和蓝牙和存储权限使用说明",
                        "APP需要您允许定位和蓝牙权限，用于发现附近的蓝牙设备并连接使用"
                    ) {
                        // The permission sets per SDK level must match hasPermissions exactly; for
                        // example, on API 31 and up the request asks for BLUETOOTH_SCAN and
                        // BLUETOOTH_CONNECT, and if hasPermissions checked other permissions the
                        // popup would never open after a grant.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//12以上
                            EasyPermissions.requestPermissions(
                                this,
                                getString(R.string.permission_location_and_bluetooth_rationale_message),
                                REQUEST_CODE_LOCATION_AND_BLUETOOTH_PERMISSION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.BLUETOOTH_SCAN,
                                Manifest.permission.BLUETOOTH_CONNECT
                            )
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//10以上
                            EasyPermissions.requestPermissions(
                                this,
                                getString(R.string.permission_location_and_bluetooth_rationale_message),
                                REQUEST_CODE_LOCATION_AND_BLUETOOTH_PERMISSION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN
                            )
                        } else {
                            EasyPermissions.requestPermissions(
                                this,
                                getString(R.string.permission_location_and_bluetooth_rationale_message),
                                REQUEST_CODE_LOCATION_AND_BLUETOOTH_PERMISSION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        }
                    }
                    .show()
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {//12以上
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.permission_location_and_bluetooth_rationale_message),
                        REQUEST_CODE_LOCATION_AND_BLUETOOTH_PERMISSION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//10以上
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.permission_location_and_bluetooth_rationale_message),
                        REQUEST_CODE_LOCATION_AND_BLUETOOTH_PERMISSION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN
                    )
                } else {
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.permission_location_and_bluetooth_rationale_message),
                        REQUEST_CODE_LOCATION_AND_BLUETOOTH_PERMISSION,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                }
            }
        }
    }

    private fun requestManageAllFilePermission() {
        try {
            //提示用户开启权限
            val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
            intent.addCategory("android.intent.category.DEFAULT")
            intent.data = Uri.parse(String.format("package:%s", applicationContext.packageName))
            startActivityForResult(intent, 2296)
        } catch (e: Exception) {
            val intent = Intent()
            intent.action = Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION
            startActivityForResult(intent, 2296)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the system result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied and re-invokes the annotated checkPermission when every permission
        // is granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun clickBind() {
        BindDevicePopup(this).let {
            XPopup.Builder(this)
                .setPopupCallback(object : SimpleCallback() {
                    // On dismissal the bind label is refreshed from the MAC that the popup may
                    // have stored, then an automatic search for that pen starts; bindDevice does
                    // nothing when no usable MAC is stored.
                    override fun onDismiss(popupView: BasePopupView) {
                        super.onDismiss(popupView)
                        updateBindStatus()
                        bindDevice()
                    }
                })
                .asCustom(it)
                .show()
        }
    }

    private fun clickBluetooth() {
        // Tapping the Bluetooth button does nothing while a device is already selected.
        if (mViewModel.selectedDevice == null) {
            checkPermission()
        }
    }

    // region 蓝牙相关
    private fun showBlePopup() {
        if (null == popupView) {
            popupView = BleScanPopup(this)
                .setEventListener(object : BleDeviceEventListener {
                    override fun onConnectDevice(positon: Int, pen: KCBleDevice) {
                        connection(positon, pen)
                    }

                })
        }
        // The state is reset on each show, because the popup instance is reused from earlier
        // openings.
        popupView?.initState()
        XPopup.Builder(this)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                }
            })
            .asCustom(popupView)
            .show()
    }

    private fun connection(position: Int, pen: KCBleDevice) {
        // 暂停扫描
        MidaTixBleManager.getInstance().stopScan()

        // 如果是已有设备，不允许连接
        if (GlobalUtil.getMultiPenController().contains(pen)) {
            Log.d(TAG, "item click: " + pen.device + " already connect")
            return
        }

        // 不支持多连且有其他已连接设备，清除全部已连接的设备
        if (!mSupportMultiConnect) {
            Log.d(TAG, "item click: not support multi connect, disconnect all first")
            GlobalUtil.getMultiPenController().disconnectAll()
        }

        // The controller builds the pen object first, then connect drives the callbacks below;
        // mCurrentSmartPen is replaced on each attempt, so only the newest pen receives the
        // forwarded KC events.
        mCurrentSmartPen = GlobalUtil.getMultiPenController().buildConnectingPen(pen)

        mCurrentSmartPen?.connect(pen, object : SmartPen.ConnectCallback {
            override fun onStartConnect(bleDevice: KCBleDevice) {
                Log.d(TAG, "onStartConnect: " + bleDevice.device)
                // The popup is updated only while it is showing; the callbacks can also come from
                // an automatic bind when the popup is closed.
                if (null != popupView && popupView!!.isShow) {
                    popupView!!.onConnecting(position, bleDevice)
                }
            }

            override fun onConnectFailed(bleDevice: KCBleDevice, exception: KCBLEException) {
                Log.d(TAG, "onConnectFailed: " + bleDevice.device + ", e = " + exception)
                toast(this@AIWriteActivity, "连接失败")

                // During an automatic bind the loading dialog from bindDevice is still open, so it
                // is dismissed on both failure and success.
                if (null != loadingPopup && loadingPopup!!.isShow) {
                    hideLoadingDialog()
                }
                if (null != popupView && popupView!!.isShow) {
                    popupView!!.onConnectFailed()
                }
            }

            override fun onConnected(bleDevice: KCBleDevice) {
                Log.d(TAG, "onConnected: " + bleDevice.device)
                toast(this@AIWriteActivity, "连接成功")
                // The view model records the device, and its deviceName change drives the
                // connected label in dataObserver.
                mViewModel.connectedDevice(bleDevice)

                if (null != loadingPopup && loadingPopup!!.isShow) {
                    hideLoadingDialog()
                }
                if (null != popupView && popupView!!.isShow) {
                    popupView!!.onConnected()
                }
            }

            override fun onDisConnect(device: KCBleDevice, isActive: Boolean) {
                Log.d(TAG, "onDisConnect: " + device.device + ", disconnect active = " + isActive)
                toast(this@AIWriteActivity, "与智能笔的连接断开了")
                // Both the popup and the view model are updated, so the label goes back to
                // disconnected whether the disconnect was active or not.
                deviceIsDisConnect()
                mViewModel.disconnectedDevice()
            }
        })
    }

    private fun deviceIsDisConnect() {
        if (null != popupView && popupView!!.isShow) {
            popupView!!.onDisconnect()
        }
    }
    // endregion

    // region 离线书写
    /**
     * 检查点
     */
    private fun checkDot(dot: KCDot) {
        val isInWrodRect = PaletteUtil2.isInWordRect(dot)
        // The word screen is opened only when the dot lies in the word area and that screen is not
        // already in the stack, so a stream of pen-down dots does not open a pile of copies.
        val isShowNowActivity = AppManager.getInstance().isActivityInStack(this, AIWriteWordActivity::class.java)

        if (isInWrodRect && !isShowNowActivity) {
            gotoAIWriteWord(dot)
        }
    }
    // endregion

    // region 权限判断
    private fun hasPermissions(): Boolean {
        // Each SDK tier checks the same set that checkPermission requests for that tier: API 31
        // and up adds the new scan and connect permissions, API 29 to 30 adds the legacy Bluetooth
        // permissions, and older versions need location only.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { //12以上
            EasyPermissions.hasPermissions(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //10以上
            EasyPermissions.hasPermissions(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )
        } else {
            EasyPermissions.hasPermissions(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        // EasyPermissions can report a partial grant here, so the full set is checked again before
        // the popup opens.
        if (hasPermissions()) {
            showBlePopup()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // Location is singled out because a missing location grant produces its own message; any
        // other denied permission gives the generic failure toast.
        if (perms.contains(Manifest.permission.ACCESS_FINE_LOCATION) || perms.contains(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            toast(this, "没有定位权限")
        } else {
            toast(this, "权限申请不成功")
        }
    }
    // endregion

    // region 加载框
    private fun showLoadingDialog(message: String) {
        // A second call while a dialog is showing keeps the current dialog and drops the new
        // message, so two loading dialogs never stack.
        if (loadingPopup != null && loadingPopup!!.isShow) {
            return
        }

        // Touching outside cannot dismiss the dialog; it closes only through hideLoadingDialog, on
        // connect, failure or timeout.
        loadingPopup = XPopup.Builder(this)
            .dismissOnTouchOutside(false)
            .asLoading( message)

        loadingPopup?.show()
    }

    private fun hideLoadingDialog() {
        if (null != loadingPopup) {
            // The reference is kept after dismissal; showLoadingDialog checks isShow, so a
            // dismissed instance is simply replaced.
            loadingPopup?.dismiss()
        }
    }
    // endregion

    // region KC相关
    /**
     * 搜索蓝牙设备回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceScanned(event: KCBleEvent.DeviceScanned) {
        // An event is handled only if more than 1000 ms have passed since the last accepted one;
        // an event arriving inside that window is dropped without being stored. For example, after
        // an accept at 5000 an event at 5800 is ignored and one at 6001 is processed.
        if (mFoundTime + 1000 < System.currentTimeMillis()) {
            mFoundTime = System.currentTimeMillis()
            val pen = event.device
            mDevices[pen.device.address] = pen

            // The stored MAC is matched as a suffix of the colon-free address. For example,
            // "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", which matches a stored "EEFF" or "eeff",
            // because the stored value is uppercased first. With no MAC stored, no pen is mine.
            val isMinePen = if (UserContext.getInstance().lastDeviceMac.isNotEmpty() && pen.device.address.replace(":", "").endsWith(UserContext.getInstance().lastDeviceMac.uppercase())) {
                true
            } else {
                false
            }
            // In bind mode a matching pen connects straight away and the ten-minute timeout is
            // cancelled; otherwise the popup marks the pen as the user's own, or refreshes the
            // list with every pen seen so far.
            if (mBindFlag && isMinePen) {
                connection(0, pen)
                mTimeoutHandler.removeCallbacks(mTimeoutRunnable)
            } else {
                if (isMinePen) {
                    popupView?.setMineDevice(pen)
                } else {
                    popupView?.setNewInstance(mDevices.values.toMutableList())
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onScanStop(event: KCBleEvent.ScanStop) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnected(event: KCBleEvent.Connected) {
        Log.w(TAG, "onConnected")
        // The SDK connect event is forwarded to the pen of the latest attempt; nothing happens if
        // no attempt has been made.
        mCurrentSmartPen?.connected()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDisconnect(event: KCBleEvent.Disconnect) {
        Log.w(TAG, "onDisconnect")
        // The disconnect event is forwarded to the current pen in the same way as the connect
        // event.
        mCurrentSmartPen?.disconnect()

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotSupportBle(event: KCBleEvent.NotSupportBle) {
        toast(this, "缺少权限")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNotOpenBle(event: KCBleEvent.NotOpenBle) {
        toast(this, "设备蓝牙开关未打开")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMissingPermission(event: KCBleEvent.MissingPermission) {
        // The missing permission is logged for diagnosis, while the user only sees a generic
        // toast.
        Log.d(TAG, "onMissingPermission: ${event.permission}")
        toast(this, "缺少权限")
    }


    /**
     * 接收点
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDot(event: KCBleEvent.ReceiveDot) {
        // Only pen-down dots are checked, so each stroke is tested once instead of once per point.
        // Nothing happens while the activity is not resumed, because isForeground is cleared in
        // onPause.
        if (isForeground && event.dot.type == KCDotType.PEN_DOWN) {
            checkDot(event.dot)
        }
    }
    // endregion
}
