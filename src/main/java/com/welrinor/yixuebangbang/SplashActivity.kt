/*
 * Runs the launch screen: initView starts a permission request on Android 6.0 and later, then
 * checks whether privacy consent was stored for the current app version. If it was, the screen
 * waits for the splash delay and opens MainActivity or OnboardingActivity depending on whether
 * UserContext holds a LoginState. Otherwise it shows a privacy dialog whose styled tip text links
 * to the terms and privacy policy screens. Accepting stores consent with the version and
 * continues, while exiting stores refusal and closes. Permission results reach KtPermissions only
 * through the onRequestPermissionsResult override.
 */
package com.welrinor.yixuebangbang

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.welrinor.yixuebangbang.account.data.context.LoginState
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.component.widgets.privacy.PrivacyDialog
import com.welrinor.yixuebangbang.component.widgets.privacy.PrivacyPolicyActivity
import com.welrinor.yixuebangbang.component.widgets.privacy.TermsActivity
import com.welrinor.yixuebangbang.mvvm.base.BaseActivity
import com.welrinor.yixuebangbang.mvvm.common.Preference
import com.welrinor.yixuebangbang.onboarding.OnboardingActivity
import com.welrinor.yixuebangbang.utils.AppUtils
import com.welrinor.yixuebangbang.utils.setStatusTransAndDarkIcon
import com.welrinor.yixuebangbang.utils.permission.KtPermissions

class SplashActivity : BaseActivity() {
    companion object {
        /**
         * Delay in milliseconds before gotoNext leaves the splash screen, so 1000 means one
         * second.
         */
        const val ANIMATION_DURATION = 1000L
        const val TAG = "SplashActivity"
    }

    /**
     * The consent flag and the version code it was saved under are both read in checkPrivacy and
     * written by the dialog buttons, so a new version code asks again even when consent was
     * stored.
     */
    private var SP_PRIVACY by Preference("sp_privacy", false)
    private var SP_VERSION_CODE by Preference("sp_version_code", 0L)
    private var isCheckPrivacy = false //检测隐私状态
    private var currentVersionCode = 0L //当前版本号
    /**
     * Its callback fires only after onRequestPermissionsResult forwards the system result to it.
     */
    private var kPermission = KtPermissions(this)

    private fun initEvent() {
        // 权限检测
        getPermission()
    }

    private fun gotoNext() {
        // Posting on the root layout delays the screen change by ANIMATION_DURATION and runs it on
        // the main thread.
        findViewById<ConstraintLayout>(R.id.splash).postDelayed({

            // A user whose state is LoginState goes to the main screen, and any other state goes
            // to onboarding.
            if (UserContext.instance.mState is LoginState) {
                val intent = Intent()
                intent.setClass(this, MainActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent()
                intent.setClass(this, OnboardingActivity::class.java)
                startActivity(intent)
            }
            // Finishing takes the splash off the back stack, so Back does not return here.
            finish()
        }, ANIMATION_DURATION)// 加载动画
    }


    private fun getPermission() {
        // Runtime permission requests exist only from API 23, so older versions go straight to the
        // privacy check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permission = arrayOf(
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            kPermission.requestPermission(permission, { isAllow ->
                Log.i(TAG, "isAllow---" + isAllow)
                if (isAllow) {
                    checkPrivacy()
                } else {
                    // When the callback reports false, the splash closes without reaching the
                    // privacy check.
                    finish()
                }
            })
        } else {
            checkPrivacy()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The result is handed to KtPermissions first so that the requestPermission callback above
        // runs.
        kPermission.onRequestPermissionsResult(requestCode, permissions, grantResults)
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * 隐私策略
     */
    fun checkPrivacy() {
        currentVersionCode = AppUtils.getAppVersionCode(this)
        isCheckPrivacy = SP_PRIVACY
        // For example, consent stored under version 5 while the app is now version 6 fails the
        // equality, and the dialog is shown again.
        if ((isCheckPrivacy && SP_VERSION_CODE == currentVersionCode)) {
            gotoNext()
        } else {
            showPrivacy()
        }
    }

    /**
     * 隐私协议
     */
    fun showPrivacy() {
        var dialog = PrivacyDialog(this)
        var tvPrivacyTips = dialog.findViewById<TextView>(R.id.tv_privacy_tips)
        var btnExit = dialog.findViewById<TextView>(R.id.btn_exit)
        var btnEnter = dialog.findViewById<TextView>(R.id.btn_enter)
        // The dialog is shown before its text and width are set, and the three views come from the
        // dialog's own layout.
        dialog.show()
        //句子信息
        var tips = resources.getString(R.string.privacy_tips)
        //关键字信息
        var key1 = resources.getString(R.string.privacy_tips_key1)
        var key2 = resources.getString(R.string.privacy_tips_key2)
        //找到关键字的位置
        var start1 = tips.indexOf(key1)
        var end1 = start1 + key1.length
        var start2 = tips.indexOf(key2)
        var end2 = start2 + key2.length
        var ssb = SpannableString(tips)
        //设置关键字颜色和字号
        ssb.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.colorAccent)), start1, end1,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        ssb.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.colorAccent)), start2, end2,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // The size is 18 dp because the second argument is true.
        ssb.setSpan(AbsoluteSizeSpan(18, true), start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        ssb.setSpan(AbsoluteSizeSpan(18, true), start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        //添加点击事件
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@SplashActivity, TermsActivity::class.java)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false//去掉下划线
            }
        }, start1, end1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        ssb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@SplashActivity, PrivacyPolicyActivity::class.java)
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false//去掉下划线
            }
        }, start2, end2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // LinkMovementMethod makes the clickable spans respond to taps, and the transparent
        // highlight hides the press color.
        tvPrivacyTips.highlightColor = Color.TRANSPARENT
        tvPrivacyTips.movementMethod = LinkMovementMethod.getInstance()
        tvPrivacyTips.text = ssb
        //设置宽度
        val m = windowManager
        val d = m.defaultDisplay //为获取屏幕宽、高
        val p = dialog.window!!.attributes //获取对话框当前的参数值
        p.width = (d.width * 0.8).toInt() //宽度设置为屏幕的0.8
        // Changed attributes take effect only once they are assigned back to the window.
        dialog.window?.attributes = p
        btnExit.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("ApplySharedPref")
            override fun onClick(v: View) {
                dialog.dismiss()
                // Saving false means the next launch fails the check in checkPrivacy and shows the
                // dialog again.
                SP_PRIVACY = false
                SP_VERSION_CODE = currentVersionCode
                finish()
            }
        })

        btnEnter.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("ApplySharedPref")
            override fun onClick(v: View) {
                dialog.dismiss()
                // Saving true with the current version lets later launches of this version skip
                // the dialog.
                SP_PRIVACY = true
                SP_VERSION_CODE = currentVersionCode
                gotoNext()
            }
        })

    }

    @SuppressLint("ResourceAsColor")
    override fun initView() {
        // Sets a transparent status bar with dark icons, then starts the permission and privacy
        // flow.
        setStatusTransAndDarkIcon(this, resources.getColor(R.color.White))
        initEvent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun getLoadContentLayoutId(): Int {
        return 2131296884
    }


}
