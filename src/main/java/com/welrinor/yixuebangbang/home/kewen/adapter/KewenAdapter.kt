/*
 * Shows courses as rows, each with a title and a horizontal word list held in a KewenWordAdapter
 * kept per position. setNewInstance creates a collapsed state and an empty word adapter for every
 * position before passing the data on, and convert binds each row to them by adapter position. For
 * KewenType.Word, tapping the header toggles the expandable layout, whose open and close callbacks
 * record the state, rotate the arrow and report openings to the listener. The caller then fills an
 * opened row's words through updateKewenWordList or updateKewenCouse, and tapping a word selects
 * it and reports it.
 */
package com.welrinor.yixuebangbang.home.kewen.adapter

import android.animation.ObjectAnimator
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.View
import android.widget.RadioButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter
import com.github.aakira.expandablelayout.ExpandableLinearLayout
import com.github.aakira.expandablelayout.Utils
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.vm.KewenType
import com.welrinor.yixuebangbang.utils.dp

/**
 * 课文展示界面RecyclerView适配器
 */
class KewenAdapter(layoutResId: Int, private val kewenType: KewenType) : BaseQuickAdapter<KeTang, BaseViewHolder>(layoutResId) {

    /**
     * Receives word taps and row openings; only one listener is held, replaced through
     * setKewenAdapterListener.
     */
    interface KewenAdapterListener {

        /**
         * @param keWen      当前点击所在课程元数据
         * @param position   当前点击的词在词列表中的position
         */
        fun onKewenWordClick(adapter: KewenWordAdapter, keWen: KeTang, position: Int)

        /**
         * Called as a row starts to open, with that row's adapter position.
         */
        fun onKewenExpand(adapter: KewenAdapter, position: Int)
    }

    private var mKewenAdapterListener: KewenAdapterListener? = null

    fun setKewenAdapterListener(listener: KewenAdapterListener?) {
        mKewenAdapterListener = listener
    }

    /**
     * 按课文位置缓存词列表适配器
     */
    private val wordAdapterArray: SparseArray<KewenWordAdapter> = SparseArray()
    /**
     * Open flag per position; a position never stored reads as false.
     */
    private val expandState: SparseBooleanArray = SparseBooleanArray()

    override fun setNewInstance(data: MutableList<KeTang>?) {
        // Null data throws, since each position below needs a state and a word adapter.
        if (data == null) throw NullPointerException()
        // Every position from 0 to size-1 gets a collapsed state and an empty word adapter,
        // replacing any earlier entry at that key; states of positions past the new size go.
        expandState.clear()
        for (i in 0 until data.size) {
            expandState.append(i, false)
            wordAdapterArray.append(i, KewenWordAdapter())
        }
        super.setNewInstance(data)
    }

    /**
     * 展开状态示例一些ViewHolder的示例可能与默认收缩的ViewHolder运用同一份ViewHolder
     * 因此在初始化item时, 需要根据实例expandState来确定子view的状态
     */
    override fun convert(helper: BaseViewHolder, item: KeTang) {
        helper.setText(R.id.kewenTitle, item.course_name)
        val rycKewenItem = helper.getView<RecyclerView>(R.id.rycKewenItem)
        val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rycKewenItem.layoutManager = layoutManager
        // The decoration is added once per RecyclerView, so rebinding the same view does not stack
        // 12dp offsets.
        if (rycKewenItem.itemDecorationCount == 0) {
            val decoration = LinearOffsetsItemDecoration(RecyclerView.HORIZONTAL)
            decoration.setItemOffsets(context.dp(12))
            rycKewenItem.addItemDecoration(decoration)
        }
        // Relies on setNewInstance having stored an adapter for this position.
        val adapter = wordAdapterArray.get(helper.adapterPosition)
        rycKewenItem.adapter = adapter
        // Reattached on every bind so the callback reports the item currently bound to this row.
        adapter.setOnItemClickListener { baseQuickAdapter, _, position ->
            baseQuickAdapter as KewenWordAdapter
            // -1 means nothing is selected yet, so there is no old row to redraw.
            if (baseQuickAdapter.selectedWordIndex >= 0) {
                // 复位原先选中的词
                baseQuickAdapter.notifyItemChanged(baseQuickAdapter.selectedWordIndex)
            }
            // Selecting word 3 after word 1 redraws rows 1 and 3, and KewenWordAdapter.convert
            // then checks only row 3.
            baseQuickAdapter.selectedWordIndex = position
            baseQuickAdapter.notifyItemChanged(position)
            mKewenAdapterListener?.onKewenWordClick(baseQuickAdapter, item, position)
        }
        val expandableLayout = helper.getView<ExpandableLinearLayout>(R.id.expandableLayout)
        val kewenArrow = helper.getView<View>(R.id.kewenArrow)
        if (kewenType == KewenType.Word) {
            // In Word mode the holder is not recycled, so it stays with its row.
            helper.setIsRecyclable(false)
            expandableLayout.isInRecyclerView = true
            // Restores the saved open flag before initLayout so a rebound row shows its earlier
            // state.
            expandableLayout.isExpanded = expandState.get(helper.adapterPosition)
            expandableLayout.initLayout()
            expandableLayout.setListener(object : ExpandableLayoutListenerAdapter() {
                override fun onPreClose() {
                    // Arrow turns from 90 to 0 degrees on close, the reverse of opening.
                    createRotateAnimator(kewenArrow, 90f, 0f).start()
                    expandState.put(helper.adapterPosition, false)
                }
                override fun onPreOpen() {
                    createRotateAnimator(kewenArrow, 0f, 90f).start()
                    // Stored before the listener runs, so updateKewenCouse called from
                    // onKewenExpand already finds this position open.
                    expandState.put(helper.adapterPosition, true)
                    mKewenAdapterListener?.onKewenExpand(this@KewenAdapter, helper.adapterPosition)
                }
            })
            // Sets the angle directly, without animation, to match the restored state.
            kewenArrow.rotation = if (expandState.get(helper.adapterPosition)) 90f else 0f
            helper.getView<View>(R.id.kewenHeaderContent).setOnClickListener {
                expandableLayout.toggle()
            }
        } else {
            // Other types hide the word area, so expandState is never set to true.
            expandableLayout.visibility = View.GONE
        }
    }

    /**
     * @param coursNum 课文编号
     * @param data     课文内容
     */
    fun updateKewenWordList(coursNum: String, data: List<String>) {
        // 只更新已展开且编号匹配的课文
        for (pos in 0 until expandState.size()) {
            // Walks every stored position in ascending key order.
            val key = expandState.keyAt(pos)
            if (expandState.valueAt(pos)) {
                val item = getItem(key)
                // Stops at the first open row whose course_num matches, so later matching rows and
                // all closed rows keep their words.
                if (item?.course_num == coursNum) {
                    // Replaces the word adapter's list rather than appending; each string becomes
                    // one WordEntity.
                    wordAdapterArray.get(key).setNewInstance(data.map { s -> WordEntity(s) }.toMutableList())
                    return
                }
            }
        }
    }

    fun updateKewenCouse(position: Int, data: List<String>) {
        // A closed position, or one never stored, is ignored.
        if (expandState.get(position)) {
            wordAdapterArray.get(position).setNewInstance(data.map { s -> WordEntity(s) }.toMutableList())
        }
    }

    /**
     * 课文内词信息提取->适配为[MultiItemEntity]
     * @param content  词内容
     */
    class WordEntity(var content: String?) : MultiItemEntity {

        companion object {
            const val Word = 1
            const val Words = 2
        }

        /**
         * Fixed at construction: content of exactly one character gives Word, anything else,
         * including null or empty, gives Words, so "a" is Word and "ab" is Words; changing content
         * later leaves the type unchanged.
         */
        override val itemType: Int = if (content?.length == 1) Word else Words

    }

    /**
     * 课文展示本体
     */
    class KewenWordAdapter(var selectedWordIndex: Int = -1) : BaseMultiItemQuickAdapter<WordEntity, BaseViewHolder>() {

        /**
         * Each type has its own layout, and both must contain a RadioButton with id kewenWordText,
         * since convert reads that id for either.
         */
        init {
            addItemType(WordEntity.Word, R.layout.item_kewen_word)
            addItemType(WordEntity.Words, R.layout.item_kewen_words)
        }

        override fun convert(helper: BaseViewHolder, item: WordEntity) {
            // Both branches bind alike; a row is checked only when its position equals
            // selectedWordIndex.
            when (helper.itemViewType) {
                WordEntity.Word -> {
                    helper.getView<RadioButton>(R.id.kewenWordText).run {
                        text = item.content
                        isChecked = selectedWordIndex == helper.adapterPosition
                    }
                }
                WordEntity.Words -> {
                    helper.getView<RadioButton>(R.id.kewenWordText).run {
                        text = item.content
                        isChecked = selectedWordIndex == helper.adapterPosition
                    }
                }
            }
        }
    }

    private fun createRotateAnimator(target: View, from: Float, to: Float): ObjectAnimator {
        // Animates the view's rotation property over 300 ms at constant speed; callers must start
        // it.
        val animator = ObjectAnimator.ofFloat(target, "rotation", from, to)
        animator.duration = 300
        animator.interpolator = Utils.createInterpolator(Utils.LINEAR_INTERPOLATOR)
        return animator
    }

}
