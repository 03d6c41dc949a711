package com.welrinor.yixuebangbang.account.config

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.welrinor.yixuebangbang.utils.AppUtils

/**
 * Base of the one-key login page settings: the SDK helper, the activity that opens the page and
 * the "switch to other logins" view a subclass places on it.
 */
abstract class AuthBaseUIConfig(val mActivity: Activity, val mAuthHelper: PhoneNumberAuthHelper) {
    val mContext: Context = mActivity.applicationContext

    /** Registers the page's custom views and its styling with [mAuthHelper]. */
    abstract fun configAuthPage()

    /** A full-width "切换到其他方式" text, [marginTop] dp below the top of the page body. */
    protected fun initSwitchView(marginTop: Int): View = TextView(mActivity).apply {
        text = "切换到其他方式"
        setTextColor(Color.parseColor("#369AD5"))
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        gravity = Gravity.CENTER
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dp2px(mContext, 50f)).apply {
            setMargins(0, AppUtils.dp2px(mContext, marginTop.toFloat()), 0, 0)
        }
    }
}
