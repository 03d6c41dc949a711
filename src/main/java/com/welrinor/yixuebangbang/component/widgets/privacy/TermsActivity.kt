/*
 * Shows one text page, a title and a body, from two string resources, with a back button. The page
 * closes both on that button and on the system back key.
 */
package com.welrinor.yixuebangbang.component.widgets.privacy

import android.widget.TextView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.mvvm.base.BaseActivity

/**
 * The user agreement, as text.
 */
open class TermsActivity : BaseActivity() {
    /**
     * Subclasses override these two ids to reuse the page, as PrivacyPolicyActivity does.
     */
    open val titleRes = R.string.privacy_tips_key1
    open val textRes = R.string.terms_text

    override fun getLayoutId(): Int = R.layout.activity_agreement

    /**
     * The base activity's load states cover the whole content view.
     */
    override fun getLoadContentLayoutId(): Int = android.R.id.content

    override fun initView() {
        findViewById<TextView>(R.id.agreementTitle).setText(titleRes)
        findViewById<TextView>(R.id.agreementText).setText(textRes)
        findViewById<TextView>(R.id.backBtn).setOnClickListener { finish() }
    }

    override fun onBackPressed() {
        finish()
    }
}
