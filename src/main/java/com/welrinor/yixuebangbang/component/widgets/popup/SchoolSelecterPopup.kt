/*
 * Bottom popup that lists schoolList in a RecyclerView. A tap clears the flag at selectedIndex, if
 * there is one, and flags the tapped school. It then stores that school in selectedSchool and
 * dismisses.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.github.nikartm.button.FitButton
import com.lxj.xpopup.core.BottomPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.SchoolBean
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.utils.dp

/**
 * @description 学校选择弹框
 * @param [context] 上下文
 * @param [selectedIndex] 已选择下标
 */
class SchoolSelecterPopup constructor(
    context: Context,
    private var selectedIndex: Int? = null,
    val schoolList: List<SchoolBean>
) : BottomPopupView(context) {

    /**
     * Stays null until a row is tapped.
     */
    var selectedSchool: SchoolBean? = null

    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        SchoolSelecterAdapter()
    }

    override fun onShow() {
        super.onShow()
        // 添加列表项间距
        val decoration = LinearOffsetsItemDecoration(RecyclerView.VERTICAL)
        decoration.setOffsetFirst(false)
        decoration.setItemOffsets(findViewById<RecyclerView>(R.id.rycSchool).dp(17))
        findViewById<RecyclerView>(R.id.rycSchool).addItemDecoration(decoration)
        // 设置 RecyclerView 列表，列表样式
        findViewById<RecyclerView>(R.id.rycSchool).layoutManager = LinearLayoutManager(context)
        findViewById<RecyclerView>(R.id.rycSchool).adapter =
            adapter
        // The adapter gets a new list that holds the same SchoolBean objects, so flag changes made
        // through the adapter are also visible through schoolList.
        adapter.setNewInstance(schoolList.toMutableList())
        adapter.setOnItemClickListener { _, _, position ->
            selectedIndex?.let { adapter.getItem(it).isSelected = false }
            adapter.getItem(position).isSelected = true
            adapter.notifyDataSetChanged()
            selectedSchool = schoolList[position]
            dismiss()
        }
        // 关闭
        findViewById<FitButton>(R.id.closeBtn).setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.xpop_school_selector
    }
}
