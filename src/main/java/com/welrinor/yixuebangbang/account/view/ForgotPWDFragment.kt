/*
 * Drives a stepwise password reset through the shared AccountViewModel. In the first step the user
 * requests a verification code for a phone number and enters it; in the next, a new password is
 * entered twice and submitted; a final button finishes. Moving between steps goes through
 * forgotPWDNextStep and forgotPWDPrevStep, and an explicit false from either leaves the flow. The
 * expire_time and sign from the code response are kept in fields beside the phone and code
 * captured in the first step, and all four must be present before the password update is sent. The
 * view model must be assigned through newInstance before initViewBind runs.
 */
package com.welrinor.yixuebangbang.account.view

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import com.github.nikartm.button.FitButton
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.UpdatePwdRsp
import com.welrinor.yixuebangbang.account.data.bean.VerifyCodeARsp
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.base.BaseLifeCircleFragment
import com.welrinor.yixuebangbang.common.MyCountDownTimer
import com.welrinor.yixuebangbang.databinding.FragForgotPwdBinding
import com.welrinor.yixuebangbang.utils.LogUtils
import com.welrinor.yixuebangbang.utils.toast

class ForgotPWDFragment : BaseLifeCircleFragment<FragForgotPwdBinding>() {

    override fun getLayoutId() = R.layout.frag_forgot_pwd

    private lateinit var countDownTimer: MyCountDownTimer

    /**
     * The phone and code are copied here only when the first step advances, so later edits to
     * those fields are not sent.
     */
    private var inputPhone: String? = null
    private var inputVerifyCode: String? = null
    private var expireTime: String? = null
    /**
     * Stays null until a code response arrives; the first step refuses to advance while it is
     * null.
     */
    private var sign: String? = null
    private var inputPassword: String? = null
    private lateinit var viewModel: AccountViewModel

    override fun initViewBind() {
        binding.vm = viewModel
        // A 60000 ms countdown ticking every 1000 ms, tied to the get-code button.
        countDownTimer = MyCountDownTimer(60000, 1000, binding.root.findViewById<Button>(R.id.getVerifyCodeBtn))
        initEvent()
        dataObserver()
    }

    private fun initEvent() {
        binding.root.findViewById<Button>(R.id.forgotPWDBackBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only an explicit false, taken as "no earlier step", leaves the flow; true or
                // null stays on this screen.
                if (viewModel.forgotPWDPrevStep() == false) {
                    viewModel.userClickBtn(AccountViewModel.NavigatorItem.ForgotPWDBack)
                }
            }
        })
        binding.root.findViewById<Button>(R.id.getVerifyCodeBtn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val phone = binding.root.findViewById<EditText>(R.id.phoneNumEditText).text
                    if (phone.isEmpty()) {
                        toast("请输入手机号")
                    } else {
                        // The countdown starts before the request is made, whatever the request
                        // later returns.
                        countDownTimer.start()
                        viewModel.getVerifyCodeA(phone.toString())
                    }

                }
            })
        binding.root.findViewById<FitButton>(R.id.registNextStepBtn1)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val phone = binding.root.findViewById<EditText>(R.id.phoneNumEditText).text
                    if (phone.isEmpty()) {
                        toast("请输入手机号")
                        return
                    }
                    if (sign == null) {
                        toast("请先获取验证码")
                        return
                    }
                    val verifyCode = binding.root.findViewById<EditText>(R.id.verifyCodeEditText).text
                    if (verifyCode.isEmpty()) {
                        toast("请输入验证码")
                        return
                    }
                    // Captured only after the phone, sign and code checks all pass.
                    inputPhone = phone.toString()
                    inputVerifyCode = verifyCode.toString()
                    viewModel.forgotPWDNextStep()
                }
            })
        binding.root.findViewById<FitButton>(R.id.registNextStepBtn2)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val inputPwd = binding.root.findViewById<EditText>(R.id.passwordEditText).text
                    if (inputPwd.isEmpty()) {
                        toast("请输入密码")
                        return
                    }
                    val inputConfirmPwd = binding.root.findViewById<EditText>(R.id.againPasswordEditText).text
                    if (inputConfirmPwd.isEmpty()) {
                        toast("请确认密码")
                        return
                    }
                    // Compared as strings, so "abc" against "abc " is rejected as a mismatch.
                    if (inputPwd.toString() != inputConfirmPwd.toString()) {
                        toast("两次密码输入不符")
                        return
                    }
                    // If any value from the earlier step is missing, the click returns silently
                    // and nothing is sent.
                    val phone = inputPhone ?: return
                    val verifyCode = inputVerifyCode ?: return
                    val expire_time = expireTime ?: return
                    val mSign = sign ?: return
                    // Sends the confirmation text, which by now equals the first entry.
                    viewModel.udpatePassword(phone, verifyCode, expire_time, mSign, inputConfirmPwd.toString())
                    (activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                        view?.windowToken, 0
                    )
                    // Disabled to block repeat submissions until the update-result observer
                    // re-enables it.
                    v!!.isEnabled = false
                }
            })
        binding.root.findViewById<FitButton>(R.id.registNextStepBtn3)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // An explicit false means there is no further step, so the flow is left
                    // through the same navigation item as the back button.
                    if (viewModel.forgotPWDNextStep() == false) {
                        viewModel.userClickBtn(AccountViewModel.NavigatorItem.ForgotPWDBack)
                    }
                }
            })
    }

    fun dataObserver() {
        // Each code response overwrites expireTime and sign, so the values from the latest request
        // are the ones submitted.
        viewModel.mVerifyCodeAData.observe(viewLifecycleOwner, object : Observer<VerifyCodeARsp> {
            override fun onChanged(t: VerifyCodeARsp) {
                LogUtils.i(TAG, t.toString())
                expireTime = t.expire_time
                sign = t.sign
            }
        })
        viewModel.mUpdatePwdData.observe(this@ForgotPWDFragment, object : Observer<UpdatePwdRsp> {
            override fun onChanged(t: UpdatePwdRsp?) {
                // Any UpdatePwdRsp re-enables the button; only change_res 0 advances, any other
                // shows the server's message.
                binding.root.findViewById<FitButton>(R.id.registNextStepBtn2).isEnabled = true
                // A null response also takes this branch, since its change_res reads as null, and
                // toast receives a null message.
                if (t?.change_res != 0) {
                    toast(t?.change_res_msg)
                    return
                }
                // Success moves on to the final step.
                viewModel.forgotPWDNextStep()
            }
        })
    }

    companion object {
        /**
         * Tag for log output from this fragment.
         */
        const val TAG = "ForgotPWDFragment"
        fun newInstance(viewModel: AccountViewModel) =
            ForgotPWDFragment().apply {
                this.viewModel = viewModel
            }
    }
}
