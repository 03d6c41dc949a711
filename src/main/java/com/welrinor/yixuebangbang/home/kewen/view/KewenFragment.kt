/*
 * Builds a four-page swipeable screen of KewenContentFragment instances, one per KewenType, with a
 * TabLayout kept in step with the pager, plus a back button and a three-label segment control.
 * initView wires the pager first, then the click handler, then calls showSuccess directly, since
 * dataObserver watches nothing. KeWenPagerAdapter holds prebuilt fragments in parallel lists, and
 * these are filled before the adapter is attached to the pager.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.material.tabs.TabLayout
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.kewen.vm.KewenType
import com.welrinor.yixuebangbang.home.kewen.vm.KewenViewModel
import com.welrinor.yixuebangbang.mvvm.base.LazyLoadFragment

import kotlinx.android.synthetic.main.frag_kewen.*

class KewenFragment : LazyLoadFragment<KewenViewModel>() {
    companion object {
        const val TAG: String = "KewenFragment"
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_kewen
    }

    override fun initView() {
        super.initView()
        initViewPager()
        initEvent()
        showSuccess()
    }

    override fun dataObserver() {}

    // Assigned in initViewPager, so reading it before initView runs throws
    // UninitializedPropertyAccessException.
    private lateinit var adapter: KeWenPagerAdapter

    fun initViewPager() {
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        adapter = KeWenPagerAdapter(childFragmentManager)
        adapter.addFragment(KewenContentFragment.newInstance(KewenType.Outline), "大纲")
        adapter.addFragment(KewenContentFragment.newInstance(KewenType.Read), "朗读")
        adapter.addFragment(KewenContentFragment.newInstance(KewenType.Word), "字词")
        adapter.addFragment(KewenContentFragment.newInstance(KewenType.Test), "测验")

        // The adapter is attached only after all four pages are added, so getCount already reports
        // 4 when the pager first lays out.
        tab_view.adapter = adapter
        // The limit counts pages on each side of the current one, so with four pages a value of 4
        // keeps every page alive once it is created.
        tab_view.offscreenPageLimit = 4

        tab_view.addOnPageChangeListener(TabLayout.TabLayoutOnPageChangeListener(tab_title))
        tab_title.setupWithViewPager(tab_view)

        tab_title.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Tapping a tab moves the pager to the same index; tab and page positions match
            // because both come from the same adapter.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    tab_view.currentItem = it.position
                }
            }
        })

        val list = arrayListOf<String>("课文", "书法", "国学")
        segmentKewen.setTabData(list)
    }

    fun initEvent() {
        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
    }

    // Pages sit in mFragmentList and titles in mFragmentTitleList at matching indexes. addFragment
    // is the only writer, so both lists stay the same size and getPageTitle(i) names getItem(i).
    inner class KeWenPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm) {
        private val mFragmentList: ArrayList<Fragment> =
            ArrayList()
        private val mFragmentTitleList: ArrayList<String> =
            ArrayList()

        /**
         * Returns the stored instance on each call instead of creating a new fragment.
         */
        override fun getItem(position: Int): Fragment {
            return mFragmentList[position]
        }

        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return mFragmentTitleList[position]
        }

        fun addFragment(fragment: Fragment, title: String) {
            mFragmentList.add(fragment)
            mFragmentTitleList.add(title)
        }

    }
}
