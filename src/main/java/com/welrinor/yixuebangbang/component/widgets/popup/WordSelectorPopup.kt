/*
 * Shows wordList as a four-column grid of radio buttons in a bottom popup and records the tapped
 * word's position in the public selectedWordIndex. The button whose position equals
 * selectedWordIndex is drawn checked. A tap stores the new position, redraws every row so only
 * that button stays checked, and then closes the popup. The close button dismisses without
 * touching the index. Data is loaded in onShow, so each showing reads wordList again.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

import android.content.Context
import android.widget.RadioButton
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.nikartm.button.FitButton
import com.lxj.xpopup.core.BottomPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.decoration.GridOffsetsItemDecoration
import com.welrinor.yixuebangbang.utils.dp

class WordSelectorPopup(
    context: Context,
    private val wordList: MutableList<String>,
    var selectedWordIndex: Int
) :
    BottomPopupView(context) {


    private val adapter =
        object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_word_selector) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.getView<RadioButton>(R.id.wordSelectorButton).apply {
                    text = item

                    // Uses the row's position, so an index of -1 or past the end leaves no button
                    // checked.
                    isChecked = selectedWordIndex == holder.adapterPosition

                }
            }
        }

    override fun onCreate() {
        super.onCreate()

        findViewById<RecyclerView>(R.id.rycWordSelector).adapter = adapter
        // Four columns per row, so 10 words fill rows of 4, 4 and 2.
        findViewById<RecyclerView>(R.id.rycWordSelector).layoutManager = GridLayoutManager(context, 4)

        GridOffsetsItemDecoration(RecyclerView.VERTICAL).apply {
            // Adds 5 dp of spacing between the grid cells across and down.
            setHorizontalItemOffsets(dp(5))
            setVerticalItemOffsets(dp(5))

            findViewById<RecyclerView>(R.id.rycWordSelector).addItemDecoration(this)
        }

        adapter.addChildClickViewIds(R.id.wordSelectorButton)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.wordSelectorButton) {
                selectedWordIndex = position

                // A full refresh is needed because the old checked button sits in a different row
                // and must be cleared.
                adapter.notifyDataSetChanged()

                dismiss()
            }
        }

        findViewById<FitButton>(R.id.wordSelectorCloseBtn).setOnClickListener {
            // Leaves selectedWordIndex at whatever it was before this popup opened.
            dismiss()
        }
    }

    override fun onShow() {
        super.onShow()

        adapter.setNewInstance(wordList)
    }

    override fun onDismiss() {
        super.onDismiss()
    }



    override fun getImplLayoutId(): Int {
        return R.layout.popup_word_selector_list
    }
}
