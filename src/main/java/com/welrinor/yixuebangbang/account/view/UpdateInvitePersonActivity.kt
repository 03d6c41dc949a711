/*
 * Asks the user for a referrer's phone number, which can be submitted or skipped, and both paths
 * end on the main page. Submitting calls setInvitePerson, and its result observer either triggers
 * gotoMainPage or toasts the server message. requestLoadData shows the loading popup while a
 * request runs, then hides it and toasts the state message. gotoMainPageEvent is the single place
 * that navigates: it opens MainActivity in a fresh task and finishes this screen.
 */
package com.welrinor.yixuebangbang.account.view

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.github.nikartm.button.FitButton
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.welrinor.yixuebangbang.MainActivity
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.toast

class UpdateInvitePersonActivity : LifecycleActivity<AccountViewModel>() {

    private var loadingPopup: LoadingPopupView? = null

    override fun getLayoutId(): Int = R.layout.activity_invite_person

    override fun getLoadContentLayoutId(): Int = android.R.id.content

    override fun dataObserver() {
        mViewModel.apply {
            mSetInvitePersonData.observe(this@UpdateInvitePersonActivity, Observer {
                // An operate_res of 0 counts as success and any other value is a failure whose
                // message is shown.
                if (it.operate_res == 0) {
                    mViewModel.gotoMainPage()
                } else {
                    toast(it.operate_res_msg)
                }
            })

            this.requestLoadData.observe(this@UpdateInvitePersonActivity, Observer { baseState ->
                when (baseState.code) {
                    StateType.LOADING -> showLoadingDialog()
                    else -> {
                        hideLoadingDialog()
                        toast(baseState.msg)
                    }
                }
            })

            this.gotoMainPageEvent.observe(this@UpdateInvitePersonActivity, Observer { event ->
                event.getContentIfNotHandled()?.let {
                    Intent().run {
                        // CLEAR_TASK takes effect only together with NEW_TASK; the pair leaves
                        // MainActivity as the only activity in a new task.
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        Bundle().run {
                            // Tells MainActivity that it was opened by the login flow.
                            putString("fromPage", "login")
                            putExtras(this)
                        }
                        setClass(this@UpdateInvitePersonActivity, MainActivity::class.java)
                        startActivity(this)
                        finish()
                    }
                }
            })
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
        findViewById<FitButton>(R.id.confirmButton).setOnClickListener {
            var personNum = findViewById<EditText>(R.id.phoneNumEditText).text.toString()

            // Only an empty field is rejected, and the text is sent as typed with no trimming or
            // format check.
            if (personNum.isEmpty()) {
                toast("请输入推荐人号码")
                return@setOnClickListener
            }
            mViewModel.setInvitePerson(personNum)
        }

        findViewById<FitButton>(R.id.nextButton).setOnClickListener {
            // Skipping emits the same navigation event that a successful submit emits.
            mViewModel.gotoMainPage()
        }
    }

    private fun showLoadingDialog() {
        if (loadingPopup?.isShow == true) return
        loadingPopup = XPopup.Builder(this).asLoading().apply { show() }
    }

    private fun hideLoadingDialog() {
        loadingPopup?.dismiss()
    }


    /**
     * Builds a selectable text chip. Setting buttonDrawable to null removes the radio circle, and
     * the two selector drawables give the checked and unchecked background and text colours, at a
     * fixed size of 55 by 25 dp with a 3 dp start margin.
     */
    private fun makeRadioButton(name: String): RadioButton {
        return RadioButton(this).apply {
            buttonDrawable = null
            setPadding(dp(0), dp(0), dp(0), dp(0))
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                marginStart = dp(3)
            }
            textSize = 15f
            background = ContextCompat.getDrawable(this@UpdateInvitePersonActivity, R.drawable.blue_btn_selector)
            setTextColor(ContextCompat.getColorStateList(this@UpdateInvitePersonActivity, R.drawable.blue_btn_text_selector))
            width = dp(55)
            height = dp(25)
            gravity = Gravity.CENTER
            text = name
        }
    }
}
