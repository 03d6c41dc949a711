/*
 * Drives a sectioned course list in which each content row expands to show a horizontal strip of
 * point names. setNewInstance must run with the full list first. It builds an expanded flag and a
 * child adapter for every non-header row, keyed by list position, and convert later looks both up
 * by adapter position. Opening a row records its state and notifies the listener. Point names are
 * then supplied through updateKeTangItemList, which fills only an open row whose course_num
 * matches. Taps on a point go to the same listener along with the parent section.
 */
package com.welrinor.yixuebangbang.home.ketang.view

import android.animation.ObjectAnimator
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.View
import androidx.core.util.set
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter
import com.github.aakira.expandablelayout.ExpandableLinearLayout
import com.github.aakira.expandablelayout.Utils
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.ketang.data.KetangSection
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang

class ExpandKetangAdapter(sectionHeadResId: Int, layoutResId: Int) : BaseSectionQuickAdapter<KetangSection, BaseViewHolder>(
                sectionHeadResId,layoutResId
        ) {
    private var mKeTangAdapterListener:KeTangAdapterListener? = null
    /**
     * Child adapters are keyed by list position and replaced wholesale on each setNewInstance, so
     * point data from a previous list is dropped.
     */
    private val itemAdapterArray = SparseArray<KeTangItemAdapter>()
    private val expandState = SparseBooleanArray()
    override fun setNewInstance(list: MutableList<KetangSection>?) {
        expandState.clear()
        itemAdapterArray.clear()
        // A null list throws here, before the parent adapter sees it. Example: [header, course,
        // course] yields keys 1 and 2, both collapsed.
        list!!.forEachIndexed { index, ketangSection ->
            if(!ketangSection.isHeader) {
                expandState.append(index,false)
                itemAdapterArray.append(index, KeTangItemAdapter())
            }
        }
        super.setNewInstance(list)
    }

    override fun convertHeader(helper: BaseViewHolder, item: KetangSection) {
        if(item.`object` is String) {
            helper.setText(R.id.ketangSectionTitle,item.`object` as String?)
        }
    }

    override fun convert(helper: BaseViewHolder, item: KetangSection) {
        if(item.`object` is KeTang) {
            helper.setText(R.id.ketangTitle,item.`object`.course_name)
            val rycKeTangItem = helper.getView<RecyclerView>(R.id.rycKeTangItem)
            rycKeTangItem.layoutManager = LinearLayoutManager(context,RecyclerView.HORIZONTAL,false)
            itemAdapterArray[helper.adapterPosition].apply {
                rycKeTangItem.adapter = this
                setOnItemClickListener { adapter, view, position ->
                    mKeTangAdapterListener?.onKeTangItemClick(adapter as KeTangItemAdapter,item,position)
                }
            }

            val layoutExpand = helper.getView<ExpandableLinearLayout>(R.id.expandableLayout)
            val kewenArrow = helper.getView<View>(R.id.kewenArrow)

            // Rows are kept out of recycling so each holder keeps its own expandable layout and
            // listener. The saved flag restores the open or closed state whenever the row is bound
            // again.
            helper.setIsRecyclable(false)
            layoutExpand.setInRecyclerView(true)
            if(expandState[helper.adapterPosition]) {
                layoutExpand.expand()
            }else {
                layoutExpand.collapse()
            }
            layoutExpand.setListener(object : ExpandableLayoutListenerAdapter() {

                override fun onPreOpen() {
                    createRotateAnimator(kewenArrow, 0f, 90f).start()
                    // The position is read when the callback runs, not at bind time, so the flag
                    // follows the row if the items above it shift.
                    expandState[helper.adapterPosition] = true
                    mKeTangAdapterListener?.onKeTangExpand(this@ExpandKetangAdapter,helper.adapterPosition)
                }

                override fun onPreClose() {
                    createRotateAnimator(kewenArrow, 90f, 0f).start()
                    expandState[helper.adapterPosition] = false
                }
            })
            // The rotation is set directly rather than animated, so a rebound row's arrow matches
            // its stored state: 90 degrees when open, 0 when closed.
            kewenArrow.rotation = (if(expandState[helper.adapterPosition]) 90f else 0f)
            helper.getView<View>(R.id.keTangHeaderContent).setOnClickListener {
                layoutExpand.toggle()
            }
        }
    }
    private fun createRotateAnimator(target: View, from: Float, to: Float): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(target, "rotation", from, to)
        animator.duration = 300
        animator.interpolator = Utils.createInterpolator(Utils.LINEAR_INTERPOLATOR)
        return animator
    }
    fun updateKeTangItemList(coursNum:String,data:MutableList<String>) {
        // Only content-row keys are scanned. The loop stops at the first open row with a matching
        // course_num, so closed rows, or a second open row with the same number, get nothing.
        for (i in 0 until expandState.size()) {
            val key = expandState.keyAt(i)
            val isOpen = expandState.valueAt(i)
            val ketang = getItem(key).`object` as KeTang
            if(isOpen && ketang.course_num == coursNum) {
                itemAdapterArray[key].setNewInstance(data)
                break
            }
        }

    }
    fun setKeTangItemAdapterListener(listener: KeTangAdapterListener?) {
        mKeTangAdapterListener = listener
    }
    class KeTangItemAdapter(var selectedIndex: Int = -1) :BaseQuickAdapter<String,BaseViewHolder>(
            R.layout.item_ketang_point){
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.pointNameText,item)
        }
    }
    interface KeTangAdapterListener {
        fun onKeTangExpand(adapter: ExpandKetangAdapter, position: Int)
        fun onKeTangItemClick(adapter: KeTangItemAdapter, keTang: KetangSection, position: Int)
    }
}
