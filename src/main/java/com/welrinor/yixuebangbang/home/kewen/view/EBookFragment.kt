/*
 * Shows the course's e-book pages as a horizontal, one-page-at-a-time image pager. Each URL in
 * dianzikewen_url_list of the shared view model's KewenCourseRsp becomes one page. The view model
 * is handed in through newInstance rather than created here. initView builds the RecyclerView
 * first, then starts observing, so every later course emission refills the pager with a fresh
 * list.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenCourseRsp
import com.welrinor.yixuebangbang.home.kewen.vm.KewenCourseViewModel
import com.welrinor.yixuebangbang.mvvm.base.LazyLoadFragment
import com.welrinor.yixuebangbang.mvvm.ext.loadUrl

class EBookFragment : LazyLoadFragment<KewenCourseViewModel>() {
    /**
     * Each item is an image URL string, loaded into the ebookImg ImageView of item_ebook.
     */
    private val adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_ebook) {
        override fun convert(holder: BaseViewHolder, item: String) {
            holder.getView<ImageView>(R.id.ebookImg).loadUrl(context,item)
        }
    }

    override fun getLayoutId(): Int = R.layout.frag_outline_ebook

    override fun initView() {
        initRecycleView()
        dataObserver()
        showSuccess()
    }

    override fun dataObserver() {
        // Tied to the fragment's lifecycle; each emission swaps in the whole URL list instead of
        // appending.
        mViewModel.kewenCourseData.observe(this, Observer<KewenCourseRsp> {
            adapter.setNewInstance(it.kc.dianzikewen_url_list.toMutableList())
        })
     }


    private fun initRecycleView() {
        // Snapping stops each fling on a single item, giving page-by-page turning.
        val linearSnapHelper = PagerSnapHelper()
        val manager = LinearLayoutManager(context)
        //设置滚动方向（默认垂直方向）
        manager.orientation = LinearLayoutManager.HORIZONTAL
        //设置布局管理器
        requireView().findViewById<RecyclerView>(R.id.rycEBook)!!.layoutManager = manager
        //设置适配器
        requireView().findViewById<RecyclerView>(R.id.rycEBook)!!.adapter = adapter
        linearSnapHelper.attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.rycEBook))
    }

    companion object {
        const val TAG = "TeachObjectiveFragment"

        /**
         * Assigning mViewModel directly lets this fragment read the same kewenCourseData the
         * caller loads.
         */
        fun newInstance(viewModel: KewenCourseViewModel): EBookFragment {
            val fragment = EBookFragment()
            fragment.mViewModel = viewModel
            return fragment
        }
    }
}
