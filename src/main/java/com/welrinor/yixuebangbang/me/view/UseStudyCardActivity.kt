/*
 * A screen where the user types a study card key and submits it through MeViewModel.useStudyCard.
 * The activation result arrives on mUseStudyCardData: success shows a toast and closes the screen,
 * and any other result shows the server's message. A request state other than SUCCESS shows its
 * own message. A text watcher turns the confirm button and its shadow blue when text is present
 * and gray when the field is empty. initView wires these listeners and then calls showSuccess to
 * display the content.
 */
package com.welrinor.yixuebangbang.me.view

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.widget.AppCompatButton

import com.lihang.ShadowLayout
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.me.vm.MeViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.utils.toast

class UseStudyCardActivity : LifecycleActivity<MeViewModel>() {

    /**
     * Back closes the screen with finish alone. A successful activation also routes through here,
     * so changing this changes what happens after success.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_use_study_card
    }

    override fun initView() {
        super.initView()
        initEvent()
        observerTextChange()
        showSuccess()
    }


    override fun initData() {
        super.initData()
    }

    override fun dataObserver() {
        mViewModel.mUseStudyCardData.observe(this) {
            // A use_card_res of 0 counts as success. Any other value shows use_card_res_msg and
            // keeps the screen open so the key can be edited.
            if (it.use_card_res == 0) {
                toast(this, "激活成功")
                onBackPressed()
            } else {
                toast(this, it.use_card_res_msg)
            }
        }

        mViewModel.requestLoadData.observe(this) {
            // Successful request states stay silent, because mUseStudyCardData reports that
            // outcome.
            if (it.code != StateType.SUCCESS) {
                toast(this, it.msg)
            }
        }
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backBtn).setOnClickListener {
            onBackPressed()
        }

        findViewById<AppCompatButton>(R.id.confirmButton).setOnClickListener {
            val cardEd = findViewById<EditText>(R.id.studyCardEditText)
            val cardKey = cardEd.text.toString()
            // Only an empty field is blocked. The text is not trimmed, so a key of only spaces is
            // still sent.
            if (cardKey.isEmpty()) return@setOnClickListener
            mViewModel.useStudyCard(cardKey)
        }
    }

    private fun observerTextChange() {
        findViewById<EditText>(R.id.studyCardEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // This changes colors only and never disables the button, so the empty check in
                // the click listener is what actually stops empty submissions.
                if (s.toString().isNotEmpty()) {
                    //改变按钮的背景和阴影
                    findViewById<AppCompatButton>(R.id.confirmButton).setBackgroundResource(R.drawable.button_bg_blue)
                    findViewById<ShadowLayout>(R.id.shadow_layout).setShadowColor(getColor(R.color.ShadowBlue))
                } else {
                    findViewById<AppCompatButton>(R.id.confirmButton).setBackgroundResource(R.drawable.button_bg_gray)
                    findViewById<ShadowLayout>(R.id.shadow_layout).setShadowColor(getColor(R.color.ShadowGray))
                }
            }

        })
    }
}
