/*
 * Lists writing lessons. Each row shows a course name and up to three characters over a background
 * coloured by the list type taken from the intent. initData reads that type, restyles the header
 * images and asks the view model for the lessons. Each emission of aiWriteList then replaces the
 * adapter's rows. Tapping one of a row's characters opens AIWriteWordActivity with that row's
 * characters and the tapped slot. The adapter reads mViewType at bind time, so rows bound after
 * initData get the chosen type's colour.
 */
package com.welrinor.yixuebangbang.home.XieZi.view

import android.util.Log
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.home.XieZi.data.AIWriteListItem
import com.welrinor.yixuebangbang.home.XieZi.vm.AIWriteViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.setDarkStatusIcon
import com.welrinor.yixuebangbang.utils.setStatusTransparent
import org.jetbrains.anko.startActivity

class AIWriteListActivity: LifecycleActivity<AIWriteViewModel>() {

    companion object {
        const val TAG = "AIWriteListActivity"
    }

    /**
     * The type arrives as the Serializable extra "aiWriteMlType". It picks the header background,
     * the list button art, the back icon and the row background colour.
     */
    enum class AIWriteListType {
        Base,
        Group,
        Radical
    }

    private lateinit var rycList: RecyclerView
    /**
     * Stays Base when the intent has no such extra or it is not an AIWriteListType.
     */
    private var mViewType: AIWriteListType = AIWriteListType.Base
    /**
     * Starts with no data; rows appear only once the view model's LiveData emits.
     */
    private val listAdapter = object : BaseQuickAdapter<AIWriteListItem, BaseViewHolder>(R.layout.item_ai_write_ml, null) {
        override fun convert(holder: BaseViewHolder, item: AIWriteListItem) {
            holder.setText(R.id.title, item.course_name)
            val listWords = item.shengzi_list
            // getOrNull gives null instead of throwing, so a row with two characters leaves the
            // word3 slot without a character.
            holder.setText(R.id.word1, listWords.getOrNull(0))
            holder.setText(R.id.word2, listWords.getOrNull(1))
            holder.setText(R.id.word3, listWords.getOrNull(2))

            // Row background per type: Base is yellow, Group is red and Radical is green.
            when (mViewType) {
                AIWriteListType.Base -> {
                    holder.setImageResource(R.id.bg_tzg, R.drawable.bg_tzg_yellow)
                }
                AIWriteListType.Group -> {
                    holder.setImageResource(R.id.bg_tzg, R.drawable.bg_tzg_red)
                }
                AIWriteListType.Radical -> {
                    holder.setImageResource(R.id.bg_tzg, R.drawable.bg_tzg_green)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_ai_write_list
    }

    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }

    override fun dataObserver() {
        mViewModel.aiWriteList.observe(this) {
            // The copy is needed because setNewInstance takes a MutableList; each emission
            // replaces all rows rather than appending.
            listAdapter.setNewInstance(it.ml_list.toMutableList())
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun initView() {
        super.initView()
        setDarkStatusIcon(true)
        setStatusTransparent()

        initSubviews()
        initEvent()
        initRecyclerView()

    }

    override fun initData() {
        super.initData()
        // The safe cast yields null for a missing or mismatched extra, and the elvis operator then
        // keeps the current value.
        mViewType = intent.getSerializableExtra("aiWriteMlType") as? AIWriteListType ?: mViewType
        // Styling the header before loading means the page shows the right art while the request
        // is pending.
        updateContent()
        loadData()
    }

    private fun initEvent() {
        findViewById<AppCompatImageView>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }
    }

    private fun loadData() {
        mViewModel.getAIWriteList()
    }

    private fun initSubviews() {
        rycList = findViewById(R.id.ryc_write_list)
    }

    private fun initRecyclerView() {
        rycList.adapter = listAdapter
        rycList.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // Rows are spaced dp(10f) apart, and the first-item offset flag is turned off.
        rycList.addItemDecoration(LinearOffsetsItemDecoration(OrientationHelper.VERTICAL).apply {
            setOffsetFirst(false)
            setItemOffsets(dp(10f))
        })
        // Only these three views report child clicks; the when below maps them to slots 0, 1 and
        // 2.
        listAdapter.addChildClickViewIds(R.id.word1, R.id.word2, R.id.word3)
        listAdapter.setOnItemChildClickListener { _, view, position ->
            val index = when (view.id) {
                R.id.word1 -> 0
                R.id.word2 -> 1
                R.id.word3 -> 2
                else -> 0
            }
            selectWordAt(position, index)
        }
    }

    private fun updateContent() {
        when (mViewType) {
            AIWriteListType.Base -> {
                findViewById<AppCompatImageView>(R.id.bg_content).setImageResource(R.drawable.bg_jibenbihua)
                findViewById<AppCompatImageView>(R.id.button_ml).setImageResource(R.drawable.button_jibenbihua_mulu)
                findViewById<AppCompatImageView>(R.id.back_btn).setImageResource(R.drawable.icon_ai_back2)
            }
            AIWriteListType.Group -> {
                findViewById<AppCompatImageView>(R.id.bg_content).setImageResource(R.drawable.bg_bihuazuhe)
                findViewById<AppCompatImageView>(R.id.button_ml).setImageResource(R.drawable.button_bihuazuhe_mulu)
                findViewById<AppCompatImageView>(R.id.back_btn).setImageResource(R.drawable.icon_ai_back3)
            }
            AIWriteListType.Radical -> {
                findViewById<AppCompatImageView>(R.id.bg_content).setImageResource(R.drawable.bg_pianpangbushou)
                findViewById<AppCompatImageView>(R.id.button_ml).setImageResource(R.drawable.button_pianpangbushou_mulu)
                findViewById<AppCompatImageView>(R.id.back_btn).setImageResource(R.drawable.icon_ai_back4)
            }
        }
    }

    /**
     * position indexes the adapter's current data, and wordIndex is the tapped slot, from 0 to 2.
     */
    private fun selectWordAt(position: Int, wordIndex: Int) {
        val list = listAdapter.data.get(position).shengzi_list
        // A blank slot of a row with fewer than three words holds no word to open.
        if (wordIndex >= list.size) return
        // For characters ["a","b","c"], tapping word2 sends wordSelectedIndex 1 and wordListJson
        // "a,b,c". Despite its key name, the value is a comma-joined string, not JSON.
        val listInfo = list.joinToString(",")
        Log.i(TAG, "selectWordAt: ${list.get(wordIndex)}")
        startActivity<AIWriteWordActivity>(
            "wordSelectedIndex" to wordIndex,
            "wordListJson" to listInfo
        )
    }
}
