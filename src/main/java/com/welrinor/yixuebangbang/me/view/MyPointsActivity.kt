/*
 * Shows a list of point tasks loaded by MyPointsViewModel in a RecyclerView that does not scroll
 * on its own. initData asks the view model for the task list, and dataObserver hands each emitted
 * list to PointsTaskAdapter, which fills each item_point_task row from one task's title and
 * reward.
 */
package com.welrinor.yixuebangbang.me.view

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.data.model.PointTaskModel
import com.welrinor.yixuebangbang.me.vm.MyPointsViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import kotlinx.android.synthetic.main.activity_my_points.*

class MyPointsActivity : LifecycleActivity<MyPointsViewModel>() {

    private val pointsTaskAdapter by lazy { PointsTaskAdapter() }

    override fun initView() {
        super.initView()
        // Returning false from canScrollVertically stops the list from scrolling itself, and
        // nested scrolling is also turned off below, so any scrolling is left to the surrounding
        // layout.
        rycPointsTask.layoutManager = object : LinearLayoutManager(this){
            override fun canScrollVertically() = false // 不可滑动
        }
        rycPointsTask.adapter = pointsTaskAdapter
        rycPointsTask.isNestedScrollingEnabled = false
        rycPointsTask.setHasFixedSize(true)
        rycPointsTask.isFocusable = false

        initEvent()
    }

    override fun initData() {
        super.initData()
        mViewModel.getTaskList()
    }

    override fun dataObserver() {
        mViewModel.run {
            pointsTaskList.observe(this@MyPointsActivity, Observer {
                // toMutableList gives the adapter its own copy, so changes the adapter makes never
                // reach the list held by the LiveData.
                pointsTaskAdapter.setNewInstance(it.toMutableList())
            })
        }
    }

    private fun initEvent() {

    }

    override fun getLayoutId() = R.layout.activity_my_points

    override fun getLoadContentLayoutId() = android.R.id.content


    inner class PointsTaskAdapter: BaseQuickAdapter<PointTaskModel, BaseViewHolder>(R.layout.item_point_task) {

        override fun convert(helper: BaseViewHolder, item: PointTaskModel) {
            helper.setText(R.id.taskTitleText, item.title)
            // The reward string goes into the intro text view; the row has no separate reward
            // field.
            helper.setText(R.id.taskIntroText, item.reward)
        }
    }
}
