/*
 * Shows the words passed as JSON in the "tingXieListJson" extra as a two-column grid, each cell
 * showing its shengci text. initView parses the list and sets up the RecyclerView. initData hands
 * the parsed list to the adapter. No view model data is observed.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.widget.VerticalRecyclerView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.decoration.GridOffsetsItemDecoration
import com.welrinor.yixuebangbang.home.kewen.data.bean.DuYing
import com.welrinor.yixuebangbang.home.kewen.vm.KewenCourseViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity

class WordAnswerActivity : LifecycleActivity<KewenCourseViewModel>() {

    private lateinit var tingXieList: List<DuYing>

    /**
     * Binds each cell's text to the word's shengci and nothing else.
     */
    private val adapter = object :BaseQuickAdapter<DuYing, BaseViewHolder>(R.layout.item_word_answer){
        override fun convert(helper: BaseViewHolder, item: DuYing) {
            helper.setText(R.id.wordAnswerText, item.shengci)

        }
    }

    override fun onBackPressed() {
        this.finish()
    }

    override fun getLayoutId(): Int  = R.layout.activity_word_answer

    override fun initView() {

        val json = intent.getStringExtra("tingXieListJson")
        // Parses the JSON into tingXieList, a lateinit property. initData reads it, so it must be
        // set here first.
        tingXieList = Gson().fromJson(json, object : TypeToken<List<DuYing>>() {}.type)
        initRecyleView()
    }

    override fun initData() {
        // The adapter gets a mutable copy, so tingXieList itself stays unchanged.
        adapter.setNewInstance(tingXieList.toMutableList())
    }

    override fun dataObserver() {

    }

    override fun getLoadContentLayoutId(): Int = R.id.rycWordAnswer


    private fun initRecyleView(){
        val gridLayoutManager = GridLayoutManager(this, 2).apply {
            // The constant has the same value as RecyclerView.VERTICAL, so the grid lays its two
            // columns out top to bottom.
            orientation = StaggeredGridLayoutManager.VERTICAL

        }
        findViewById<VerticalRecyclerView>(R.id.rycWordAnswer).layoutManager = gridLayoutManager

        // Sets gaps between cells of 10 horizontally and 20 vertically.
        findViewById<VerticalRecyclerView>(R.id.rycWordAnswer).addItemDecoration(GridOffsetsItemDecoration(RecyclerView.VERTICAL).apply{
            setHorizontalItemOffsets(10)
            setVerticalItemOffsets(20)
        })

        findViewById<VerticalRecyclerView>(R.id.rycWordAnswer).adapter = adapter
    }

    companion object{
        const val TAG  = "WordAnswerActivity"
    }
}
