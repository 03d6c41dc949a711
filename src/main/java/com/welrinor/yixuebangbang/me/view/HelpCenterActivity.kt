/*
 * Menu screen of help topics. Each tappable FlexboxLayout starts one screen through Anko's
 * startActivity, which builds an explicit intent for the given class, and this screen stays
 * underneath on the back stack. The about item opens AboutUsActivity; the other two open the share
 * and study card help pages.
 */
package com.welrinor.yixuebangbang.me.view

import android.widget.Button
import com.google.android.flexbox.FlexboxLayout
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.mvvm.base.BaseActivity
import org.jetbrains.anko.startActivity

class HelpCenterActivity : BaseActivity() {
    override fun onBackPressed() = finish()

    override fun initView() {

        findViewById<FlexboxLayout>(R.id.about_us_view).setOnClickListener {
            startActivity<AboutUsActivity>()
        }

        findViewById<Button>(R.id.backBtn).setOnClickListener {
            onBackPressed()
        }

        findViewById<FlexboxLayout>(R.id.share_help_view).setOnClickListener {
            startActivity<HelpShareActivity>()
        }
        findViewById<FlexboxLayout>(R.id.study_card_help_view).setOnClickListener {
            startActivity<HelpStudyCardActivity>()
        }
    }

    override fun initData() {
    }


    override fun getLayoutId(): Int = R.layout.activity_help_center
    override fun getLoadContentLayoutId() = android.R.id.content
}
