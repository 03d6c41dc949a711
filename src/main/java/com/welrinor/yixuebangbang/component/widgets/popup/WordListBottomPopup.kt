/*
 * Lists the given words in a bottom popup whose rows each have a delete control. Tapping delete
 * logs the row's position, removes that entry from wordList and refreshes the adapter. The
 * recovery button clears the log and refills wordList from a snapshot taken at construction. The
 * adapter is filled from wordList in onCreate, and both handlers change wordList and only notify,
 * so the rows follow that list.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.nikartm.button.FitButton
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.XPopupUtils
import com.lxj.xpopup.widget.VerticalRecyclerView
import com.welrinor.yixuebangbang.R

/**
 * Shows wordList with a delete control per row. Deletions remove entries from wordList itself, so
 * the caller's list shrinks as well; the recovery button puts every given word back.
 */
class WordListBottomPopup(
    context: Context,
    private val wordList: MutableList<String>
) :
    BottomPopupView(context) {

    /**
     * Positions are logged as they were at tap time, not in the given order: deleting the top row
     * twice logs 0, 0 although two different words went.
     */
    var deletedIndexList = mutableListOf<Int>()

    /** The words as given, which the recovery button restores. */
    private val givenWords = wordList.toList()

    private val adapter =
        object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_unkown_word) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.setText(R.id.wordText, item)
            }
        }

    override fun onCreate() {
        super.onCreate()

        findViewById<VerticalRecyclerView>(R.id.rycUnkownWord).adapter = adapter

        findViewById<VerticalRecyclerView>(R.id.rycUnkownWord).addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )

        adapter.addChildClickViewIds(R.id.wordDeleteView)
        adapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.wordDeleteView) {
                // The position indexes wordList directly because the adapter was filled from that
                // same list, so both refer to the same rows.
                deletedIndexList.add(position)
                wordList.removeAt(position)
                adapter.notifyDataSetChanged()
            }
        }

        adapter.setNewInstance(wordList)

        findViewById<FitButton>(R.id.wordRecovery).setOnClickListener {
            // Clearing before addAll keeps rows from doubling; after recovery wordList again
            // matches givenWords in order.
            deletedIndexList.clear()
            wordList.clear()
            wordList.addAll(givenWords)
            adapter.notifyDataSetChanged()
        }
    }

    override fun onShow() {
        super.onShow()
    }

    override fun onDismiss() {
        super.onDismiss()
    }

    override fun getMaxHeight(): Int {
        // The popup may use at most 60% of the window height, e.g. 2000 px gives 1200.
        return (XPopupUtils.getWindowHeight(context) * .6f).toInt()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_word_list
    }
}
