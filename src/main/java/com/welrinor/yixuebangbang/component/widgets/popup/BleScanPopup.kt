/*
 * Full-screen popup for finding and choosing a Bluetooth LE device with the MidaTix SDK. A `step`
 * value picks which of three content panels shows: the start panel, the scanning panel (radar
 * animation plus a 60-second countdown) and the device list. The connect button starts a scan. The
 * caller then pushes results in through setMineDevice and setNewInstance and reacts to taps
 * through the BleDeviceEventListener. It reports connection progress back through onConnecting,
 * onConnected, onDisconnect and onConnectFailed. Dismissing the popup always stops the scan, the
 * animation and the countdown.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

import android.content.Context
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.android.flexbox.FlexboxLayout
import com.midatix.blesdk.interfaces.KCBLEException
import com.midatix.blesdk.manager.MidaTixBleManager
import com.midatix.blesdk.model.KCBleDevice
import com.lxj.xpopup.impl.FullScreenPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.midatix.utils.Utils
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.toast

class BleScanPopup(context: Context) : FullScreenPopupView(context) {

    private lateinit var countdownTextView: TextView
    private lateinit var buttonConnect: View
    private lateinit var buttonClose: View

    private lateinit var bleConnectMineButton: View
    /**
     * Built once in onCreate. It is cancelled and restarted on each scan rather than recreated.
     */
    private lateinit var countDownTimer: ScanCountDownTimer
    private var mListener: BleDeviceEventListener? = null

    /**
     * Kept equal to the adapter's data so a clicked row position can index this list directly.
     */
    private var mDeviceList: List<KCBleDevice> = listOf();

    private var contentConnect: View? = null
    private var contentScan: View? = null
    private var contentList: View? = null

    private var titleTextView: TextView? = null

    /**
     * Device currently being connected, matched by address to grey out its button. It is null when
     * nothing is connecting.
     */
    var bleDevice: KCBleDevice? = null
    private var mMineBleDevice: KCBleDevice? = null

    private var step = 1 // 1: init  2:scan 3: connecting

    private val deviceAdapter =
        object :
            BaseQuickAdapter<KCBleDevice, BaseViewHolder>(R.layout.item_ble_device, null) {
            override fun convert(holder: BaseViewHolder, item: KCBleDevice) {
                holder.setText(R.id.ble_name, item.device.name)
                holder.setText(R.id.ble_mac, item.device.address)
                // The row whose address matches the device being connected shows the disabled
                // button instead of the connect button; with none connecting, every row can connect.
                val disable = bleDevice?.device?.address == item.device.address
                holder.setVisible(R.id.ble_connect_button, !disable)
                holder.setVisible(R.id.ble_connect_button_disable, disable)
            }
        }


    override fun onDismiss() {
        super.onDismiss()
        stopScan()
    }

    /**
     * Views are bound here, so the public setters that call findViewById or updateContent need the
     * popup to have been created first.
     */
    override fun onCreate() {
        super.onCreate()
        countdownTextView = findViewById(R.id.countdown_text)
        buttonConnect = findViewById(R.id.button_connect)
        buttonClose = findViewById<View>(R.id.button_close)
        bleConnectMineButton = findViewById<View>(R.id.ble_connect_mine_button)
        contentConnect = findViewById(R.id.content_connect)
        contentScan = findViewById(R.id.content_scan)
        contentList = findViewById(R.id.content_list)
        titleTextView = findViewById(R.id.ble_title)

        // Counts down 60 seconds, updating the label once per second.
        countDownTimer = ScanCountDownTimer(60000L, 1000, countdownTextView)
        initRecyclerview()
        initEvent()
        updateContent()
        Log.i(TAG, "onCreate: ${Utils.getNavigationBarHeightIfRoom(context)}")
    }

    private fun initEvent() {
        buttonConnect.setOnClickListener {
            startScan()
        }
        buttonClose.setOnClickListener { dismiss() }
        // The mine device is reported with position 0, since it is not a row of the list.
        bleConnectMineButton.setOnClickListener {
            mMineBleDevice?.let { device ->
                bleDevice = KCBleDevice(device.device, device.rssi)
                updateMineDeviceState()
                mListener?.onConnectDevice(0, bleDevice!!)
            }
        }
    }

    private fun initRecyclerview() {
        val recyclerView = findViewById<RecyclerView>(R.id.ryc_device)
        val itemDecoration = LinearOffsetsItemDecoration(RecyclerView.VERTICAL);
        itemDecoration.apply {
            setOffsetFirst(false)
            setItemOffsets(this@BleScanPopup.dp(7.5f));
        }
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = deviceAdapter
        deviceAdapter.addChildClickViewIds(R.id.ble_connect_button)

        deviceAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bleDevice = mDeviceList[position]
            mListener?.onConnectDevice(position, bleDevice)
        }
    }

    /**
     * The title and the visible panel follow `step`.
     */
    private fun updateContent() {
        if (step == 1) {
            contentConnect?.visibility = View.VISIBLE
            contentScan?.visibility = View.GONE
            contentList?.visibility = View.GONE
            titleTextView?.text = "智能笔连接"
        } else if (step == 2) {
            contentConnect?.visibility = View.GONE
            contentScan?.visibility = View.VISIBLE
            contentList?.visibility = View.GONE
            titleTextView?.text = "扫描设备"
        } else {
            contentConnect?.visibility = View.GONE
            contentScan?.visibility = View.GONE
            contentList?.visibility = View.VISIBLE
            titleTextView?.text = "连接设备"
        }
    }

    /**
     * Swaps the enabled and disabled connect icons of the mine device.
     */
    private fun updateMineDeviceState() {
        mMineBleDevice?.let {
            // Compared by MAC address; nothing changes unless the mine device is set, and with no
            // connecting device the mine device can connect.
            val disable = bleDevice?.device?.address == it.device.address
            findViewById<AppCompatImageView>(R.id.ble_connect_mine_button).also {
                it.visibility =
                    if (!disable) View.VISIBLE else View.GONE
            }
            findViewById<AppCompatImageView>(R.id.ble_connect_mine_button_disable).also {
                it.visibility = if (disable) View.VISIBLE else View.GONE
            }
        }
    }


    /**
     * If Bluetooth is off, only a toast is shown and the popup stays on its current step.
     */
    private fun startScan() {
        try {
            if (!MidaTixBleManager.getInstance().isBleOpen) {
                context.toast("蓝牙未打开")
                return
            }
            // If startScan throws KCBLEException, the remaining steps are skipped, so the panel,
            // animation and countdown do not change.
            MidaTixBleManager.getInstance().startScan()
            step = 2
            updateContent()
            startScanAnim()
            countDownTimer.start()
        } catch (e: KCBLEException) {
            e.printStackTrace()
        }
    }

    /**
     * Also runs on every dismiss, even if no scan was started.
     */
    private fun stopScan() {
        MidaTixBleManager.getInstance().stopScan()
        stopScanAnim()
        countDownTimer.cancel()
        // CountDownTimer.cancel does not call onFinish, so it is called here to reset the label to
        // 60.
        countDownTimer.onFinish()
    }

    private fun startScanAnim() {
        // Rotates 0 to 360 degrees about the view's centre, once every 2 seconds, repeating until
        // cleared in stopScanAnim.
        val rotateAnimation = RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateAnimation.duration = 2000
        rotateAnimation.repeatCount = Animation.INFINITE

        findViewById<AppCompatImageView>(R.id.radar_scan).setAnimation(rotateAnimation);
        findViewById<AppCompatImageView>(R.id.radar_scan).startAnimation(rotateAnimation)
    }

    private fun stopScanAnim() {
        if (findViewById<AppCompatImageView>(R.id.radar_scan).animation != null) {
            findViewById<AppCompatImageView>(R.id.radar_scan).clearAnimation()
        }
    }


    /**
     * Returns this so it can be chained while building the popup.
     */
    fun setEventListener(listener: BleDeviceEventListener): BleScanPopup {
        mListener = listener
        return this
    }


    inner class ScanCountDownTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        private val textView: TextView
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division truncates, so 59 400 ms left shows "59".
            textView.text = (millisUntilFinished / 1000).toString()
        }

        override fun onFinish() {
            textView.text = "60"
        }
    }

    /**
     * Switches to the list panel and reveals the separate section for this device. Call it before
     * setNewInstance so the list can leave this device out.
     */
    fun setMineDevice(device: KCBleDevice) {
        mMineBleDevice = device
        step = 3;
        updateContent()
        findViewById<TextView>(R.id.device_mine).visibility = View.VISIBLE
        findViewById<FlexboxLayout>(R.id.device_mine_content).visibility = View.VISIBLE
        findViewById<TextView>(R.id.ble_name_mine).text = device.device.name
        findViewById<TextView>(R.id.ble_mac_mine).text = device.device.address
    }

    fun setNewInstance(list: List<KCBleDevice>) {
        // leave out the mine device, it is shown separately
        val deviceList = mutableListOf<KCBleDevice>()
        list.forEach {
            // With mine device address AA and input [AA, BB], only BB is kept. If no mine device
            // is set, every device is kept.
            val deviceValid =
                mMineBleDevice?.let { device -> device.device.address != it.device.address }
                    ?: true
            if (deviceValid) {
                deviceList.add(it)
            }
        }
        mDeviceList = deviceList
        // Receiving results moves the popup to the list panel, whatever step it was on.
        step = 3;
        updateContent()
        deviceAdapter.setNewInstance(deviceList)
    }

    fun initState() {
        step = 1
        updateContent()
    }

    /**
     * Stores a new KCBleDevice built from the given device and rssi, then refreshes the mine
     * icons. Only the row at `position` is rebound, so a row that was greyed out earlier keeps its
     * state until it is rebound.
     */
    fun onConnecting(position: Int, device: KCBleDevice) {
        this.bleDevice = KCBleDevice(device.device, device.rssi)
        updateMineDeviceState()
        deviceAdapter.notifyItemChanged(position)
    }

    /**
     * A successful connection closes the popup, which also stops the scan through onDismiss.
     */
    fun onConnected() {
        dismiss()
    }

    fun onDisconnect() {
        bleDevice = null
        updateMineDeviceState()
        // Rebinds every row so the greyed-out row shows its connect button again.
        deviceAdapter.notifyItemRangeChanged(0, mDeviceList.size)
    }

    /**
     * Clears the connecting device and rebinds every row, the same as onDisconnect.
     */
    fun onConnectFailed() {
        bleDevice = null
        updateMineDeviceState()
        deviceAdapter.notifyItemRangeChanged(0, mDeviceList.size)
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_ble_scan
    }

    companion object {
        const val TAG = "BleScanPopup"
    }
}
