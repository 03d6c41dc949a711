/*
 * Shows a bottom popup with a grid of twelve grade and semester options, checks the user's current
 * grade, and records a new choice when another option is tapped. The list is built lazily from a
 * fixed table, and the entry matching selectedGrade is flagged. GradePopupAdapter draws each entry
 * as a radio button whose checked state comes from that entry's isSelected flag. A tap calls
 * onItemClick, which moves the flag, redraws the grid, stores the new id in selectedGrade and
 * closes the popup.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.RadioButton
import com.github.nikartm.button.FitButton
import com.lxj.xpopup.core.BottomPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.home.data.bean.GradeModel

class HomeGradePopup(
    context: Context,
    private var selectedIndex: Int = 0
) : BottomPopupView(context) {

    /**
     * Built on first access, when onShow creates the adapter, so selectedGrade must hold its value
     * before the popup is first shown.
     */
    private val gradeList by lazy {
        getGradeData()
    }

    private val adapter by lazy {
        GradePopupAdapter(context, gradeList)
    }

    /**
     * A two-character id: the first digit is the grade and the second is the semester, for example
     * "21" for 二年级上册. After the user picks a different entry it holds that entry's id.
     */
    var selectedGrade = UserContext.instance.selectedGrade

    override fun onShow() {
        super.onShow()
        // 设置数据项显示
        val gradeGridView = findViewById<GridView>(R.id.gradeGridView)
        gradeGridView.adapter = adapter
        // 关闭弹框
        findViewById<FitButton>(R.id.gradeGridCloseBtn).setOnClickListener {
            dismiss()
        }
    }

    inner class GradePopupAdapter(
        context: Context,
        var list: List<GradeModel> // 数据项列表
    ) : BaseAdapter() {
        var context: Context? = context

        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * A new row is inflated only when there is no convertView to reuse; a reused row gets its
         * holder back from the view tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val gradePopupViewHolder: GradePopupViewHolder
            var view = convertView
            if (view == null) { // 数据项第一次显示时，convertView为空，需要执行创建视图操作
                // 1.创建数据项视图
                view = LayoutInflater.from(context).inflate(R.layout.item_home_grade, null)
                // 2.获得数据项的各个控件
                gradePopupViewHolder = GradePopupViewHolder()
                gradePopupViewHolder.gradeBtn = view.findViewById(R.id.itemGradeBtn)
                // 3.设置数据项的标签
                view.tag = gradePopupViewHolder
            } else { // 复用缓存的数据项视图时，需要先从标签中取出数据项的ViewHolder
                gradePopupViewHolder = view.tag as GradePopupViewHolder
            }
            // 1.获取当前数据项的数据对象item
            val item = list[position]
            // 2.在数据项中设置当前item数据对象的各项内容
            gradePopupViewHolder.gradeBtn?.let {
                it.text = item.text
            }
            gradePopupViewHolder.gradeBtn?.let {
                it.isChecked = item.isSelected
            }
            // The listener is set again on every bind, so a reused button reports its current
            // position and not the one it was first inflated for.
            gradePopupViewHolder.gradeBtn?.setOnClickListener {
                onItemClick(position)
            }
            return view
        }
    }

    inner class GradePopupViewHolder {
        var gradeBtn: RadioButton? = null
    }

    private fun getGradeData(): List<GradeModel> {
        val list = mutableListOf<GradeModel>().apply {
            add(GradeModel("一年级上册", "11", false))
            add(GradeModel("一年级下册", "12", false))
            add(GradeModel("二年级上册", "21", false))
            add(GradeModel("二年级下册", "22", false))
            add(GradeModel("三年级上册", "31", false))
            add(GradeModel("三年级下册", "32", false))
            add(GradeModel("四年级上册", "41", false))
            add(GradeModel("四年级下册", "42", false))
            add(GradeModel("五年级上册", "51", false))
            add(GradeModel("五年级下册", "52", false))
            add(GradeModel("六年级上册", "61", false))
            add(GradeModel("六年级下册", "62", false))
        }
        // Example: "32" gives n=3 and sem=2, so the index is (3-1)*2+(2-1)=5, which is 三年级下册.
        // Grade must be 1–6 and semester 1–2 to land in 0..11.
        val n = selectedGrade.substring(0, 1).toInt()
        val sem = selectedGrade.substring(1, 2).toInt()
        // Replaces any selectedIndex passed to the constructor, so the index always follows
        // selectedGrade.
        selectedIndex = (n - 1) * 2 + (sem - 1)
        list[selectedIndex].isSelected = true
        return list
    }


    /**
     * Tapping the entry that is already selected does nothing and leaves the popup open.
     */
    private fun onItemClick(position: Int) {
        // 选择不同时
        if (selectedIndex != position) {
            // 取消之前的选择
            gradeList[selectedIndex].isSelected = false
            // 选择
            gradeList[position].isSelected = true
            // 修改选择下标为最新的选择
            selectedIndex = position
            // 刷新数据
            adapter.notifyDataSetChanged()
            // 设置选择的数据
            selectedGrade = gradeList[position].id
            dismiss()
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.xpop_home_grade_selector
    }

}
