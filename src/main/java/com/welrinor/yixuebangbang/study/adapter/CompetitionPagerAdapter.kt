/*
 * Supplies a ViewPager2 with two fragment pages: position 0 shows CompetitionListFragment and
 * position 1 shows MyCompetitionListFragment, each built by its newInstance factory.
 */
package com.welrinor.yixuebangbang.study.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.welrinor.yixuebangbang.study.view.CompetitionListFragment
import com.welrinor.yixuebangbang.study.view.MyCompetitionListFragment

class CompetitionPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
    /**
     * Fixed at two, so only positions 0 and 1 are ever requested.
     */
    override fun getItemCount(): Int = 2
    /**
     * Any position other than 0 yields MyCompetitionListFragment.
     */
    override fun createFragment(position: Int): Fragment = if (position == 0) CompetitionListFragment.newInstance() else MyCompetitionListFragment.newInstance()
}
