/*
 * Static help page whose layout carries all of the content. Its only behavior is that the system
 * back key and backBtn both finish the activity.
 */
package com.welrinor.yixuebangbang.me.view

import android.widget.Button
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.mvvm.base.BaseActivity

class HelpShareActivity : BaseActivity() {
    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        findViewById<Button>(R.id.backBtn).setOnClickListener {
            onBackPressed()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_help_share

    override fun getLoadContentLayoutId() = android.R.id.content
}
