/*
 * Shows two swipeable pages for one course, whose number arrives in the launching intent, under a
 * MagicIndicator title strip that tracks the pager. initView reads the course number, builds the
 * strip from indicatorList, binds it to outlinePager and installs OutlineAdapter. initData then
 * asks KewenCourseViewModel for the course, and dataObserver calls showSuccess when
 * kewenCourseData emits. Both page fragments receive the same view model instance, so the data
 * requested here can be reached from either page.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import android.content.Context
import android.graphics.Color
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer

import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.tab.CommonPagerIndicator
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenCourseRsp
import com.welrinor.yixuebangbang.home.kewen.vm.KewenCourseViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.dp

import kotlinx.android.synthetic.main.activity_outline.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class OutlineActivity : LifecycleActivity<KewenCourseViewModel>() {
    companion object {
        const val TAG: String = "OutlineActivity"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_outline
    }

    override fun getLoadContentLayoutId(): Int {
        return R.id.mainLayout
    }

    override fun initView() {
        super.initView()
        // The launching intent must carry a "courseNum" string extra; without it, !! throws
        // NullPointerException and the pager is never set up.
        courseNum = intent?.getStringExtra("courseNum")!!
        val commonNavigator = CommonNavigator(this@OutlineActivity)
        // Adjust mode spreads the titles across the strip's full width instead of letting the
        // strip scroll.
        commonNavigator.setAdjustMode(true)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return indicatorList.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = ClipPagerTitleView(context)
                // Title count and text come from indicatorList, which must stay the same size as
                // OutlineAdapter.getCount (2) so that each title maps to a page.
                clipPagerTitleView.text = indicatorList[index]
                clipPagerTitleView.textColor = Color.parseColor("#A1A0A0")
                // As the pager scrolls, each title blends between textColor and clipColor, so the
                // selected title shows in the clip color.
                clipPagerTitleView.clipColor = Color.parseColor("#3F8FC7")
                clipPagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        outlinePager.currentItem = index
                    }
                })
                return clipPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val pagerIndicator = CommonPagerIndicator(context)
                pagerIndicator.indicatorDrawable =
                    ContextCompat.getDrawable(applicationContext, R.drawable.triangle_top_white)
                pagerIndicator.mode = 2
                // Width and height are the pixel values that the dp helper converts from 15 dp and
                // 7 dp.
                pagerIndicator.drawableWidth = this@OutlineActivity.dp(15)
                pagerIndicator.drawableHeight = this@OutlineActivity.dp(7)
                return pagerIndicator
            }
        }
        outlineIndicator.navigator = commonNavigator

        // Forwards the pager's scroll and selection events to the indicator, so the title strip
        // follows swipes.
        ViewPagerHelper.bind(outlineIndicator, outlinePager)

        // With only two pages, a limit of 2 keeps both fragments alive.
        outlinePager.offscreenPageLimit = 2
        outlinePager.adapter = OutlineAdapter(supportFragmentManager, vm = getMViewModel())
    }

    override fun initData() {
        // Relies on courseNum having already been set in initView.
        getMViewModel().getCourse(courseNum)
    }

    override fun dataObserver() {
        // The emitted KewenCourseRsp is ignored; every emission, including repeats, just calls
        // showSuccess.
        getMViewModel().kewenCourseData.observe(this, Observer<KewenCourseRsp> {
            showSuccess()
        })
    }

    override fun onBackPressed() {
        finish()
    }

    private lateinit var courseNum: String

    inner class OutlineAdapter(fm: FragmentManager, val vm: KewenCourseViewModel) :
        FragmentPagerAdapter(fm) {
        /**
         * FragmentPagerAdapter calls getItem only when the manager holds no fragment for that
         * position yet. Positions beyond 1 fall to an empty Fragment, and a getCount of 2 keeps
         * those positions from being requested.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> TeachObjectiveFragment.newInstance(vm)
                1 -> {
                    EBookFragment.newInstance(vm)
                }
                else -> Fragment()
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }

    /**
     * Initialized when the activity is constructed, so it is ready before initView builds the
     * navigator from it.
     */
    val indicatorList = arrayListOf("教学目标", "电子课本")
}
