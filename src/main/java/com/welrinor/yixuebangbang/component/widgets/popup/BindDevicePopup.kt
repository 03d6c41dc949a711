/*
 * Asks for a device MAC address in a full-screen popup and passes it to UserContext for binding.
 * onCreate wires the buttons, then pre-fills the field with the last bound MAC and relabels the
 * button when one is stored. A click rejects an empty field, and bindDevice rejects fewer than
 * four characters. Only after both checks does it call UserContext.instance.bindDevice and
 * dismiss.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

import android.content.Context
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.lxj.xpopup.impl.FullScreenPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.utils.toast

class BindDevicePopup(context: Context) :
        FullScreenPopupView(context) {

    companion object {
        const val TAG = "BindDevicePopup"
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_bind_device
    }

    override fun onCreate() {
        super.onCreate()
        initEvent()
        updateContent()
    }

    private fun initEvent() {
        val bindButton: TextView = findViewById(R.id.bind_button)
        bindButton.setOnClickListener {
            val etText: EditText = findViewById(R.id.macEditText)
            val mac = etText.text.toString()
            if (mac.isEmpty()) {
                toast(context, "请输入设备的MAC地址")
                return@setOnClickListener
            }

            bindDevice(mac)
        }

        val buttonClose: AppCompatImageView = findViewById(R.id.button_close)
        buttonClose.setOnClickListener { dismiss() }
    }

    private fun updateContent() {
        val lastDeviceMAC = UserContext.instance.getLastDeviceMac()

        // 读取上次绑定的设备MAC地址，直接赋值到输入框
        if (lastDeviceMAC.isNotEmpty()) {
            val etText: EditText = findViewById(R.id.macEditText)
            etText.setText(lastDeviceMAC)

            val bindButton: TextView = findViewById(R.id.bind_button)
            bindButton.text = "连接"
        }
    }

    /**
     * Only the length is checked here, and the text is passed on exactly as typed.
     */
    private fun bindDevice(mac: String) {
        if (mac.length < 4) {
            toast(context, "请输入至少4个字符")
            return
        }

        UserContext.instance.bindDevice(mac)
        dismiss()
    }
}
