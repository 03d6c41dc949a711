/*
 * Collects an invite code, submits it through AccountViewModel.setInvitePerson and opens
 * MainActivity once the server accepts it. The confirm click starts the request, and three
 * LiveData observers react to it. requestLoadData shows or hides one XPopup loading dialog.
 * mSetInvitePersonData either toasts the server message or calls gotoMainPage, and
 * gotoMainPageEvent then does the navigation.
 */
package com.welrinor.yixuebangbang.account.view

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.welrinor.yixuebangbang.MainActivity
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.mvvm.ext.hideKeyboard
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.utils.toast

class InviteCodeActivity : LifecycleActivity<AccountViewModel>() {
    override fun getLayoutId(): Int = R.layout.activity_invite_code
    override fun getLoadContentLayoutId(): Int = android.R.id.content

    private var loadingPopup: LoadingPopupView? = null


    override fun dataObserver() {
        mViewModel.mSetInvitePersonData.observe(this) {
            // An operate_res of 0 counts as success. Any other value keeps the user on this screen
            // and shows operate_res_msg.
            if (it.operate_res == 0) {
                mViewModel.gotoMainPage()
            } else {
                toast(this, it.operate_res_msg)
            }
        }

        mViewModel.requestLoadData.observe(this) {
            // Every state other than LOADING hides the dialog, whether the request succeeded or
            // failed.
            when (it.code) {
                StateType.LOADING -> {
                    showLoadingDialog()
                }
                else -> {
                    hideLoadingDialog()
                }
            }
        }


        mViewModel.gotoMainPageEvent.observe(this) {
            // Navigates only when contentIfNotHandled returns non-null content.
            it.contentIfNotHandled?.let {
                val intent = Intent()
                // CLEAR_TASK together with NEW_TASK empties the current task, so MainActivity
                // becomes its root and Back cannot return here; finish() also ends this activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val bundle = Bundle()
                bundle.putString("fromPage", "login")
                intent.putExtras(bundle)
                intent.setClass(this, MainActivity::class.java)
                startActivity(intent)
                finish()
            }
        }

    }

    override fun initView() {
        super.initView()
        initEvent()
    }

    override fun initData() {
        super.initData()

        showSuccess()
    }

    fun initEvent() {
        findViewById<AppCompatButton>(R.id.confirmButton).setOnClickListener { v ->
            var inviteCode =
                findViewById<AppCompatEditText>(R.id.phoneNumEditText).text.toString()
            // Only the empty string is rejected. Input made of spaces only passes and is sent
            // unchanged.
            if (inviteCode.isEmpty()) {
                toast(this, "请输入邀请码")
                return@setOnClickListener
            }
            hideKeyboard(this)
            mViewModel.setInvitePerson(inviteCode)
        }

        findViewById<TextView>(R.id.serviceCall).setOnClickListener { v ->
            hideKeyboard(this)
            callPhone("400-000-0000")
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in. The user must press call, so no
     * call permission is needed.
     */
    fun callPhone(phoneNum: String) {
        val intent = Intent(Intent.ACTION_DIAL)
        val data = Uri.parse("tel:$phoneNum")
        intent.data = data
        startActivity(intent)
    }

    private fun showLoadingDialog() {
        // While a popup is showing, another LOADING state reuses it. After it is dismissed, the
        // next LOADING builds a new popup.
        if (loadingPopup?.isShow == true) return
        loadingPopup = XPopup.Builder(this)
            .asLoading()
        loadingPopup?.show()
    }

    private fun hideLoadingDialog() {
        loadingPopup?.dismiss()
    }


}
