/*
 * Shows a list of strings, passed in as JSON, as horizontal pages that snap one item at a time.
 * initView parses the "renDuListJson" extra into renduList and sets up the RecyclerView. initData
 * then hands a mutable copy of that list to the adapter, so initView must run first.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.kewen.vm.KewenCourseViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity

import kotlinx.android.synthetic.main.activity_rendu_test.*

class RenduTestActivity : LifecycleActivity<KewenCourseViewModel>() {
    companion object {
        const val TAG = "RenduTestActivity"
    }


    // Each string becomes the text of renDuText in one item_rendu row.
    private val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_rendu) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.renDuText, item)
        }
    }

    override fun initView() {
        // The TypeToken carries the List<String> element type that Gson needs, because a plain
        // class reference loses it to type erasure.
        val type = object : TypeToken<List<String>>() {}.type
        renduList = Gson().fromJson(intent?.getStringExtra("renDuListJson"), type)
        initRecycleView()
    }

    override fun initData() {
        // setNewInstance takes a MutableList, which is why the list is copied.
        adapter.setNewInstance(renduList.toMutableList())
    }

    override fun dataObserver() {
    }

    override fun onBackPressed() {
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_rendu_test
    }

    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }

    private var currentIndex = 0

    private fun initRecycleView() {
        rycRenDu.setLayoutManager(LinearLayoutManager(this@RenduTestActivity).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        })
        rycRenDu.adapter = adapter
        // PagerSnapHelper settles each fling on a single centered item, so the list swipes page by
        // page.
        val helper = PagerSnapHelper()
        helper.attachToRecyclerView(rycRenDu)
    }

    private lateinit var renduList: List<String>
    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }
}
