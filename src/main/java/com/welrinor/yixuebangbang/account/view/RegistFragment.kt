package com.welrinor.yixuebangbang.account.view

import android.os.CountDownTimer
import android.text.TextUtils
import androidx.lifecycle.Observer
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.common.MyCountDownTimer
import com.welrinor.yixuebangbang.mvvm.base.LifecycleFragment
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.utils.LogUtils
import com.welrinor.yixuebangbang.utils.toast
import kotlinx.android.synthetic.main.frag_regist.view.*

class RegistFragment : LifecycleFragment<AccountViewModel>() {

    companion object {
        const val TAG = "RegistFragment"
        fun newInstance(viewModel: AccountViewModel) = RegistFragment()
            .apply {
                mViewModel = viewModel
            }
    }

    private lateinit var countDownTimer: CountDownTimer

    private var verifyCode: String? = null

    private var registedPhoneNum: String? = null

    private var registedPhonePwd: String? = null

    override fun getLayoutId(): Int = R.layout.frag_regist

    override fun initView() {
        countDownTimer = MyCountDownTimer(60_000, 1000, requireView().getVerifyCodeBtn)
        initEvent()
        dataObserver()
        showSuccess()
    }

    override fun dataObserver() {
        mViewModel.mVerifyCodeData.observe(viewLifecycleOwner, Observer {
            verifyCode = it.verify_code
        })
        mViewModel.mRegistData.observe(viewLifecycleOwner, Observer {
            LogUtils.i(TAG, it.register_res_msg)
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
        mViewModel.loadState.observe(this, Observer {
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
        })
    }

    private fun initEvent() {
        requireView().getVerifyCodeBtn.setOnClickListener {
            val phoneNum = requireView().phoneNumEditText.text
            if (phoneNum.isNotEmpty()) {
                countDownTimer.start()
                mViewModel.getVerifyCode(phoneNum.toString())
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
            if (TextUtils.isEmpty(inputVerifyCode)) {
                toast(this, "请输入验证码")
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(pwd)) {
                toast(this, "请输入密码")
                return@setOnClickListener
            }
            if (inputVerifyCode != verifyCode) {
                toast(this, "验证码输入有误")
                return@setOnClickListener
            }
            registedPhoneNum = phoneNum
            registedPhonePwd = pwd
            mViewModel.regist(phoneNum, pwd)
        }
    }
}
