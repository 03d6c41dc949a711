/*
 * Runs the phone-and-password login screen. The login button checks that both fields are filled
 * before asking the shared AccountViewModel to log in. An observer on the view model's login
 * result then either records the user and moves to the main page, or shows the server's message.
 * Every handler reads mViewModel, so it must be set through newInstance before initView runs.
 */
package com.welrinor.yixuebangbang.account.view

import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import com.github.nikartm.button.FitButton
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.LoginRsp
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleFragment
import com.welrinor.yixuebangbang.utils.toast

/**
 *
 * 账号登录
 */
class AccountLoginFragment : LifecycleFragment<AccountViewModel>() {
    override fun getLayoutId() = R.layout.frag_account_login

    /**
     * Click handlers are wired first, then the result observer.
     */
    override fun initView() {
        initEvent()
        dataObserver()
        showSuccess()
    }

    private fun initEvent() {
        requireView().findViewById<FitButton>(R.id.accountLoginBtn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val phone = requireView().findViewById<EditText>(R.id.phoneNumEditText).text.toString()
                    val pwd = requireView().findViewById<EditText>(R.id.pwdEditText).text.toString()
                    // The phone is checked before the password, so with both fields empty only the
                    // phone prompt appears; no request is sent until both are non-empty.
                    if(TextUtils.isEmpty(phone)){
                        toast("请输入手机号")
                        return
                    }
                    if(TextUtils.isEmpty(pwd)){
                        toast("请输入密码")
                        return
                    }
                    mViewModel.accountLogin(phone, pwd)
                }
            })
        requireView().findViewById<Button>(R.id.accountLoginBackBtn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mViewModel.userClickBtn(AccountViewModel.NavigatorItem.AccountLoginBack)
                }
            })
    }

    override fun dataObserver() {
        // Tied to viewLifecycleOwner, so results stop arriving once the fragment's view is
        // destroyed.
        mViewModel.mAccountLoginData.observe(viewLifecycleOwner, object : Observer<LoginRsp> {
            override fun onChanged(loginRsp: LoginRsp) {
                // A login_res of 0 counts as success; any other value shows login_res_msg and
                // keeps the user on this screen.
                if (loginRsp.login_res == 0) {
                    UserContext.getInstance().loginSuccess(loginRsp.user)
                    mViewModel.gotoMainPage()
                } else {
                    toast(loginRsp.login_res_msg)
                }
            }
        })
    }

    companion object {
        /**
         * Assigns the caller's view model rather than creating one, so this screen shares its
         * login data and navigation with the host.
         */
        fun newInstance(viewModel: AccountViewModel) = AccountLoginFragment().apply {
            this.mViewModel = viewModel
        }

    }
}
