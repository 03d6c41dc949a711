/*
 * Collects a report text and a phone number and submits them through ReportViewModel. Both fields
 * share one TextWatcher, so every edit recomputes whether the submit button is enabled and which
 * shadow color its ShadowLayout shows. The view model's reportSuccess result then decides the
 * outcome: true closes the screen, and false keeps it open for another try.
 */
package com.welrinor.yixuebangbang.me.view

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import com.lihang.ShadowLayout
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.me.vm.ReportViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.toast

class ReportActivity : LifecycleActivity<ReportViewModel>() {

    override fun onBackPressed() = finish()

    override fun initView() {
        super.initView()
        initEvent()
        showSuccess()
    }

    override fun initData() {
        super.initData()
    }

    override fun dataObserver() {
        // The watchers are attached here rather than in initEvent. textWatcher is a property
        // initialized during construction, so it already exists when this runs.
        observerInput()

        mViewModel.reportSuccess.observe(this@ReportActivity, {
            if (it) {
                toast(this, "提交成功")
                onBackPressed()
            } else {
                // The screen stays open with both inputs intact, so the user can press confirm
                // again.
                toast(this, "提交失败")
            }
        })
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }

        findViewById<AppCompatButton>(R.id.confirm_button).setOnClickListener {
            // Both values are passed exactly as typed, without trimming or format checks.
            val reportText = findViewById<EditText>(R.id.report_edit_text).text.toString()
            val phoneText = findViewById<EditText>(R.id.phone_edit_text).text.toString()
            mViewModel.report(reportText, phoneText)
        }
    }

    private fun observerInput() {
        findViewById<EditText>(R.id.report_edit_text).let {
            it.addTextChangedListener(textWatcher)
        }
        findViewById<EditText>(R.id.phone_edit_text).let {
            it.addTextChangedListener(textWatcher)
        }
    }

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(s: Editable?) {
            updateButtonState()
        }
    }

    private fun updateButtonState() {
        val reportEditText = findViewById<EditText>(R.id.report_edit_text)
        val phoneEditText = findViewById<EditText>(R.id.phone_edit_text)

        // Each field needs at least one character, and whitespace counts. For example, a report of
        // " " with phone "1" gives true and enables the button.
        val state = reportEditText.text.isNotEmpty() && phoneEditText.text.isNotEmpty()

        findViewById<ShadowLayout>(R.id.shadow_layout).setShadowColor(
            if (state) {
                Color.parseColor("#7F14B9FF")
            } else {
                Color.parseColor("#91C4C5C7")
            }
        )

        // Until the first edit in either field, the button keeps whatever enabled state the layout
        // gives it.
        findViewById<AppCompatButton>(R.id.confirm_button).isEnabled = state
    }

    override fun getLayoutId(): Int = R.layout.activity_report

    override fun getLoadContentLayoutId() = android.R.id.content
}
