/*
 * Sets up the one-key phone-number login page shown through the PhoneNumberAuthHelper SDK.
 * configAuthPage first clears any custom views registered earlier. It then registers two views: a
 * visitor button that logs in as the visitor user and restarts MainActivity, and a switch view
 * whose handler only closes the page. Last, it applies the page's look through one AuthUIConfig.
 * mAuthHelper, mActivity and mContext come from AuthBaseUIConfig, and initVisitorView builds the
 * visitor button.
 */
package com.welrinor.yixuebangbang.account.config

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.mobile.auth.gatewayauth.AuthRegisterViewConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.welrinor.yixuebangbang.MainActivity
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.utils.AppUtils

class MyAuthUIConfig(activity: Activity, authHelper: PhoneNumberAuthHelper) : AuthBaseUIConfig(activity, authHelper) {
    //一键登录页，自定义授权页样式
    override fun configAuthPage() {
        // Both registries are cleared first so views from an earlier configuration do not stay on
        // the page next to the ones added below.
        mAuthHelper.removeAuthRegisterXmlConfig()
        mAuthHelper.removeAuthRegisterViewConfig()


        // 以游客身份登录并启动 app 的 activity
        val visitorBtn = AuthRegisterViewConfig.Builder().setView(initVisitorView()).setRootViewId(1).setCustomInterface { context ->
            UserContext.instance.loginSuccess(UserContext.visitorUser)
            // 退出当前页面
            mActivity.startActivity(Intent().apply {
                // CLEAR_TASK together with NEW_TASK empties the current task, so MainActivity
                // becomes its only activity and Back cannot return to the login flow.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                setClass(mActivity, MainActivity::class.java)
            })
            // The auth page is closed only after MainActivity has been started.
            mAuthHelper.quitLoginPage()
        }.build()
        mAuthHelper.addAuthRegistViewConfig("visitor_btn", visitorBtn)

        // This handler does not log anyone in; it only closes the auth page.
        val switchViewBtn = AuthRegisterViewConfig.Builder().setView(initSwitchView(350)).setRootViewId(AuthRegisterViewConfig.RootViewId.ROOT_VIEW_ID_BODY).setCustomInterface { context ->
            // 退出当前页面
            mAuthHelper.quitLoginPage()
        }.build()
        mAuthHelper.addAuthRegistViewConfig("switch_msg", switchViewBtn)

        // Sensor portrait is the default; only on API 26 exactly does the page take the
        // orientation of the activity beneath it.
        var orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
        }

        // setSwitchAccHidden(true) hides the SDK's own switch-account link, leaving the custom
        // switch view as the way out; the image and background paths are resource names, not file
        // paths.
        mAuthHelper.setAuthUIConfig(AuthUIConfig.Builder()
                .setAppPrivacyOne("《示例应用用户协议》", "http://www.app-site.example/license/agreement.html")
                .setAppPrivacyTwo("《隐私协议》", "http://www.app-site.example/license/privacy.html")
                .setAppPrivacyColor(Color.parseColor("#A1A0A0"), Color.parseColor("#369AD5"))
                .setSwitchAccHidden(true)
                .setLogBtnToastHidden(false)
                //授权页
                .setStatusBarColor(Color.WHITE)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
                .setLightColor(true)
                //授权页导航
                .setNavColor(Color.WHITE)
                .setNavText("")
                .setNavReturnImgPath("icon_close_gray")
                //协议页
                //条款名称
                .setWebNavTextSizeDp(20)
                //协议页状态栏
                //条款一和条款二的页面状态栏背景色
                .setWebViewStatusBarColor(Color.WHITE)
                .setWebNavColor(Color.BLACK)
                //进场出场动画
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setLogoImgPath("icon_gfxz")
                .setLogBtnBackgroundPath("onekey_login_btn_bg")
                .setLogBtnHeight(58)
                .setLogBtnMarginLeftAndRight(36)
                .setCheckboxHidden(false)
                .setCheckedImgPath("icon_checkbox_sel")
                .setUncheckedImgPath("icon_checkbox")
                .setScreenOrientation(orientation)
                .create())

    }

    /**
     * Builds a 75 by 26 dp button that sits at the right of its parent, is centred vertically and
     * has a 12 dp right margin.
     */
    private fun initVisitorView(): Button {
        return Button(mContext).apply {
            text = "直接进入"
            setTextColor(Color.parseColor("#B9B9B9"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            background = ContextCompat.getDrawable(mActivity, R.drawable.button_gray_border_bg)
            // The default Button padding is removed so the 14 dp label has the full 26 dp height.
            setPadding(0, 0, 0, 0)
            val mWidth = AppUtils.dp2px(mContext, 75f)
            val mHeight = AppUtils.dp2px(mContext, 26f)
            // The alignment rules only apply if the SDK places this view inside a RelativeLayout.
            layoutParams = RelativeLayout.LayoutParams(mWidth, mHeight).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
                setMargins(0, 0, AppUtils.dp2px(mContext, 12f), 0)
            }
        }
    }

}
