/*
 * Static help page like the others: activity_help_study_card supplies all content, and the system
 * back key and backBtn both just finish the activity.
 */
package com.welrinor.yixuebangbang.me.view

import android.widget.Button
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.mvvm.base.BaseActivity

class HelpStudyCardActivity : BaseActivity() {
    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        findViewById<Button>(R.id.backBtn).setOnClickListener {
            onBackPressed()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_help_study_card

    override fun getLoadContentLayoutId() = android.R.id.content
}
