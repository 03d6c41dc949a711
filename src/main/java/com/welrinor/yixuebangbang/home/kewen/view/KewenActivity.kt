/*
 * Hosts either the text-lesson fragment or the calligraphy fragment in the frag_content container.
 * The status bar is made transparent with dark icons, and the layout root is padded down by the
 * status bar's height. The lazily created fragment instances are reused whenever the screen
 * switches between them. initView adds the lesson fragment once, and the two change methods later
 * replace the container's content.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import android.graphics.Color
import android.view.ViewGroup
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.extensions.setTopPadding
import com.welrinor.yixuebangbang.home.kewen.vm.KewenViewModel
import com.welrinor.yixuebangbang.home.shufa.ShufaFragment
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.getStatusBarHeight
import com.welrinor.yixuebangbang.utils.setStatusTransAndDarkIcon

class KewenActivity : LifecycleActivity<KewenViewModel>() {
    private val kewenFrag by lazy { KewenFragment() }
    private val shufaFrag by lazy { ShufaFragment() }

    override fun getLayoutId(): Int = R.layout.activity_kewen

    override fun getLoadContentLayoutId(): Int = R.id.frag_content

    override fun dataObserver() { }

    override fun initView() {
        super.initView()
        setStatusTransAndDarkIcon(this, Color.WHITE)
        // The first child of android.R.id.content is this activity's inflated layout root.
        val rootView = findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
        rootView?.setTopPadding(getStatusBarHeight(this))
        // add, not replace, since the container starts empty.
        supportFragmentManager.beginTransaction().run {
            add(R.id.frag_content, kewenFrag)
            commit()
        }
        showSuccess()
    }

    /**
     * None of the transactions here use the back stack, so back always closes the whole screen.
     */
    override fun onBackPressed() {
        finish()
    }

    /**
     * replace removes whichever fragment currently fills frag_content.
     */
    fun changeToKewenFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.frag_content, kewenFrag)
            .commit()
    }

    fun changeToShufaFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.frag_content, shufaFrag)
            .commit()
    }
}
