/*
 * Runs the SMS-code login page on an AccountViewModel shared with its host activity. The code
 * button starts a 60-second countdown and asks the view model for a code, and a good reply leaves
 * sign and expireTime in fields. The login button later sends these with the phone number, code
 * and invite code to phoneLogin. Observers show errors, reset the countdown when no code was sent,
 * and on login store the user in UserContext and hand over to LoginRegistActivity. initView must
 * run after the view exists, because every step uses view!!.
 */
package com.welrinor.yixuebangbang.account.view

import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import com.github.nikartm.button.FitButton
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.common.MyCountDownTimer
import com.welrinor.yixuebangbang.mvvm.base.LifecycleFragment
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.utils.LogUtils
import com.welrinor.yixuebangbang.utils.toast

class LoginFragment : LifecycleFragment<AccountViewModel>() {
    /**
     * sign and expireTime stay null until a code request succeeds, and the login button does
     * nothing while sign is null.
     */
    private var sign: String? = null
    private var expireTime: String? = null

    private lateinit var countDownTimer: MyCountDownTimer

    companion object {
        /**
         * The view model is set on the new instance, so the fragment and the activity that creates
         * it post to and observe the same object.
         */
        fun newInstance(viewModel: AccountViewModel): LoginFragment {
            return LoginFragment().apply { this.mViewModel = viewModel }
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun initView() {
        val btn = view!!.findViewById<Button>(R.id.getVerifyCodeBtn)
        // 60000 ms in all with a 1000 ms tick, driving the get-code button.
        countDownTimer = MyCountDownTimer(60000L, 1000, btn)
        // The timer is built first because both the click handlers and the observers use it.
        initEvent()
        dataObserver()
        showSuccess()
    }

    override fun dataObserver() {
        mViewModel.mVerifyCodeAData.observe(viewLifecycleOwner, Observer {
            LogUtils.i("RegistFragment", it.toString())
            // A non-zero send_res means no code was sent, so the message is shown and the
            // countdown is stopped. onFinish is then called directly, so the timer's end-of-count
            // work happens now rather than after the full minute.
            if (it.send_res != 0) {
                toast(it.send_res_msg)
                countDownTimer.cancel()
                countDownTimer.onFinish()
                return@Observer
            }

            // A second code request overwrites both values, so login always uses the latest reply.
            expireTime = it.expire_time
            sign = it.sign
        })

        mViewModel.requestLoadData.observe(viewLifecycleOwner, Observer {
            if (it.code != StateType.SUCCESS)
                toast(it.msg)

        })

        mViewModel.mVerifyCodeLoginData.observe(viewLifecycleOwner, Observer {
            if (it.login_res == 0) {
                // This is read before loginSuccess stores the new user. If a user was already
                // held, isFirstLogin is false and the activity gets isFromMain true and goes back;
                // if not, it opens the main page.
                val isFirstLogin = if (UserContext.getInstance().mUser == null) true else false
                UserContext.getInstance().loginSuccess(it.user)
                (activity as? LoginRegistActivity)?.loginSuccess(it.user, !isFirstLogin)
            } else {
                toast(it.login_res_msg)
            }
        })
    }

    override fun showError(msg: String) {
        super.showError(msg)
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_login
    }

    private fun initEvent() {

        view!!.findViewById<Button>(R.id.getVerifyCodeBtn).setOnClickListener {
            val editText = view!!.findViewById<EditText>(R.id.phoneNumEditText)
            val phoneNum = editText.text
            // Only emptiness is checked. The countdown starts before the request, and a failed
            // reply resets it in the observer.
            if (phoneNum.isNotEmpty()) {
                countDownTimer.start()
                mViewModel.getVerifyCodeA(phoneNum.toString())
            } else {
                toast("请输入手机号")
            }
        }

        view!!.findViewById<Button>(R.id.backBtn).setOnClickListener {
            mViewModel.userClickBtn(AccountViewModel.NavigatorItem.LoginBack)
        }

        view!!.findViewById<Button>(R.id.navAccountLoginBtn).setOnClickListener {
            mViewModel.userClickBtn(AccountViewModel.NavigatorItem.AccountLogin)
        }

        view!!.findViewById<Button>(R.id.loginToRegistBtn).setOnClickListener {
            mViewModel.userClickBtn(AccountViewModel.NavigatorItem.Regist)
        }

        view!!.findViewById<Button>(R.id.loginToForgotPWDBtn).setOnClickListener {
            mViewModel.userClickBtn(AccountViewModel.NavigatorItem.ForgotPWD)
        }

        view!!.findViewById<FitButton>(R.id.loginBtn).setOnClickListener {
            val verifyCode = view!!.findViewById<EditText>(R.id.verifyCodeEditText).text.toString()
            val phoneNum = view!!.findViewById<EditText>(R.id.phoneNumEditText).text.toString()
            // An empty code shows a toast. A missing sign, meaning no successful code reply yet,
            // returns without a message.
            if (TextUtils.isEmpty(verifyCode)) {
                toast("请输入验证码")
                return@setOnClickListener
            }

            if (sign == null) {
                return@setOnClickListener
            }
            val inviteCode=view!!.findViewById<EditText>(R.id.inviteCodeInput).text.toString()
            // A null expireTime is sent as an empty string.
            mViewModel.phoneLogin(phoneNum, verifyCode, expireTime ?: "", sign ?: "",inviteCode)
        }

    }
}
