/*
 * Switches between a fixed list of fragments in one container by showing one fragment and hiding
 * the rest. Construction adds every fragment hidden and then shows index 0. setFragments commits
 * one transaction per fragment and records the index, which getCurrentFragment reads.
 */
package com.welrinor.yixuebangbang.component.widgets.tab

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.util.ArrayList

class FragmentChangeManager(//Fragment管理器
    private val mFragmentManager: FragmentManager, //容器ID
    private val mContainerViewId: Int, //各Fragment
    private val mFragments: ArrayList<Fragment>
) {

    //当前fragment的index
    var currentTab = 0
        private set

    /**
     * 初始化Fragments
     */
    private fun initFragments() {
        for (fragment in mFragments) {
            mFragmentManager.beginTransaction().add(mContainerViewId, fragment).hide(fragment).commit()
        }
        //默认显示第一页
        setFragments(0)
    }

    /**
     * 设置显示fragment
     *
     * @param index fragment位置
     */
    fun setFragments(index: Int) {
        val size = mFragments.size
        // For an index outside 0 until size, every fragment is hidden, and currentTab still takes
        // that index.
        for (i in 0 until size) {
            val transaction = mFragmentManager.beginTransaction()
            val fragment = mFragments[i]
            if (index == i) {
                transaction.show(fragment)
            } else {
                transaction.hide(fragment)
            }
            transaction.commit()
        }
        currentTab = index
    }

    fun getCurrentFragment(): Fragment {
        return mFragments[currentTab]
    }

    /**
     * This runs after currentTab is initialised, because it is declared below it. With an empty
     * list nothing is added and currentTab stays 0.
     */
    init {
        initFragments()
    }
}
