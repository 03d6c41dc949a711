/*
 * A registration screen that works through an AccountViewModel handed in by newInstance. Tapping
 * the code button starts a countdown and requests a code, and the reply's sign and expire time are
 * kept for registering. Confirm validates the fields, remembers the phone and password, and calls
 * regist. A register result of 0 leads to accountLogin with those remembered values, and a login
 * result of 0 records the user and opens the main page. Error and network states from two sources
 * show toasts.
 */
package com.welrinor.yixuebangbang.account.view

import android.os.CountDownTimer
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.common.MyCountDownTimer
import com.welrinor.yixuebangbang.mvvm.base.LifecycleFragment
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.utils.LogUtils
import com.welrinor.yixuebangbang.utils.toast
import kotlinx.android.synthetic.main.frag_regist.view.*

class RegistFragment : LifecycleFragment<AccountViewModel>() {

    companion object {
        const val TAG = "RegistFragment"
        fun newInstance(viewModel: AccountViewModel) = RegistFragment()
            .apply {
                // The caller's view model is assigned here, and initView and the observers read it
                // later.
                mViewModel = viewModel
            }
    }

    // Created in initView, so the click handler that calls start() relies on initView having run.
    private lateinit var countDownTimer: CountDownTimer

    /**
     * From the last code request; the server checks the typed code against them on register.
     */
    private var sign: String? = null
    private var expireTime: String? = null

    // Set on confirm so the register observer can log in with the same phone and password; the !!
    // there relies on confirm having run first.
    private var registedPhoneNum: String? = null

    private var registedPhonePwd: String? = null

    override fun getLayoutId(): Int = R.layout.frag_regist

    override fun initView() {
        // 60,000 ms total with 1,000 ms ticks gives 60 ticks; built before initEvent, whose
        // handler starts it.
        countDownTimer = MyCountDownTimer(60_000, 1000, requireView().getVerifyCodeBtn)
        initEvent()
        dataObserver()
        showSuccess()
    }

    override fun dataObserver() {
        // Each reply overwrites the earlier values, so register always sends the newest code's
        // sign.
        mViewModel.mVerifyCodeAData.observe(viewLifecycleOwner, Observer {
            expireTime = it.expire_time
            sign = it.sign
        })
        mViewModel.mRegistData.observe(viewLifecycleOwner, Observer {
            LogUtils.i(TAG, it.register_res_msg)
            // Any nonzero register_res shows register_res_msg instead of logging in.
            if (it.register_res == 0) {
                //注册成功后登录
                mViewModel.accountLogin(registedPhoneNum!!, registedPhonePwd!!)
            } else {
                toast(this, it.register_res_msg)
            }
        })
        mViewModel.mAccountLoginData.observe(this, Observer {
            LogUtils.i(TAG, it.login_res_msg)
            if (it.login_res == 0) {
                UserContext.getInstance().loginSuccess(it.user)
                mViewModel.gotoMainPage()
            } else {
                toast(this, it.login_res_msg)
            }
        })
        // Shared by two sources: ERROR shows state.msg, NETWORK shows a fixed message, and null or
        // other states are ignored.
        val stateObserver = Observer<State> {
            it?.let { state ->
                when (state.code) {
                    StateType.ERROR -> {
                        toast(this, state.msg)
                    }
                    StateType.NETWORK -> {
                        toast(this, "网络异常，请稍后重试")
                    }
                    else -> {}
                }
            }
        }
        mViewModel.loadState.observe(this, stateObserver)
        // The code request reports its state here.
        mViewModel.requestLoadData.observe(viewLifecycleOwner, stateObserver)
    }

    private fun initEvent() {
        requireView().getVerifyCodeBtn.setOnClickListener {
            val phoneNum = requireView().phoneNumEditText.text
            // Only emptiness is checked, and the countdown starts before the request, whatever its
            // result.
            if (phoneNum.isNotEmpty()) {
                countDownTimer.start()
                mViewModel.getVerifyCodeA(phoneNum.toString())
            } else {
                toast(this, "请输入手机号")
            }
        }
        requireView().registBackBtn.setOnClickListener {
            mViewModel.userClickBtn(AccountViewModel.NavigatorItem.RegistBack)
        }
        requireView().registConfirmStepBtn.setOnClickListener {
            val inputVerifyCode = requireView().verifyCodeEditText.text.toString()
            val phoneNum = requireView().phoneNumEditText.text.toString()
            val pwd = requireView().pwdEditText.text.toString()
            // Checks run in order (code, password, sign), and the first failure toasts and stops;
            // the phone number is not checked here.
            if (TextUtils.isEmpty(inputVerifyCode)) {
                toast(this, "请输入验证码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(pwd)) {
                toast(this, "请输入密码")
                return@setOnClickListener
            }
            // sign stays null until a code reply arrives, which blocks registering before any code
            // request succeeds.
            if (sign == null) {
                toast(this, "请先获取验证码")
                return@setOnClickListener
            }
            registedPhoneNum = phoneNum
            registedPhonePwd = pwd
            // expireTime falls back when null, while sign is non-null thanks to the check above.
            mViewModel.regist(phoneNum, pwd, inputVerifyCode, expireTime ?: "", sign!!)
        }
    }
}
