/*
 * Lets the user choose which words to dictate and then starts the dictation screen. The word list
 * comes from the "tingXieListJson" extra when present; otherwise, if a "courseNum" extra exists,
 * the view model fetches the course and dataObserver fills the list from its tingxie_list. Words
 * appear in a three-column grid of radio buttons. Their checked state is never stored in the
 * views: each bind reads it from the view model's selectedIndexs. On start, the chosen words are
 * serialized back to JSON and passed to TingxieActivity with the course name.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.RadioButton
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.ketang.data.HomeFunType
import com.welrinor.yixuebangbang.home.ketang.vm.TingxieViewModel
import com.welrinor.yixuebangbang.home.kewen.data.bean.DuYing
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.toast
import kotlin.LazyThreadSafetyMode
import org.jetbrains.anko.startActivity

class TingxieSelectActivity : LifecycleActivity<TingxieViewModel>() {

    private val tingxieAdapter by lazy(LazyThreadSafetyMode.NONE) { TingxieAdapter(R.layout.item_tingxie_word) }

    /**
     * Holds the words in adapter order; selectedIndexs entries are positions into this list.
     */
    private lateinit var tingXieList: List<DuYing>
    private lateinit var courseName:String

    /**
     * Null means there is no course to fetch, so the list can only come from the JSON extra.
     */
    private var courseNum: String? = null
    private var homeFunType: HomeFunType? = null

    override fun onBackPressed() {
        finish()
    }

    override fun getLayoutId(): Int = R.layout.activity_tingxie_select

    override fun getLoadContentLayoutId(): Int = android.R.id.content

    override fun initView() {
        super.initView()
        initRecyclerview()

        initEvent()
    }

    override fun initData() {
        super.initData()
        courseNum = intent.getStringExtra("courseNum")
        courseName = intent.getStringExtra("courseName")
        val tingXieListJson = intent.getStringExtra("tingXieListJson")
        // A supplied JSON list is shown at once and no request is made.
        tingXieListJson?.let {
            tingXieList = Gson().fromJson(it, object : TypeToken<List<DuYing>>() {}.type)
            tingxieAdapter.setNewInstance(tingXieList.toMutableList())
            showSuccess()
        }
        findViewById<TextView>(R.id.courseNameText).text = courseName
        // The course is requested only when no JSON list was supplied; the result arrives through
        // dataObserver.
        if ((tingXieListJson == null) && (null != courseNum)) { //走课程
            mViewModel.getCourse(courseNum!!)
        }
    }

    override fun dataObserver() {
        mViewModel.kewenCourseData.observe(this, Observer {
            // A course without a dictation list becomes an empty grid, so selectAll then receives
            // 0.
            tingXieList = it.kc.tingxie_list ?: emptyList()
            tingxieAdapter.setNewInstance(tingXieList.toMutableList())
            showSuccess()
        })
    }

    private fun initRecyclerview() {
        val metrics = DisplayMetrics().also {
            windowManager.defaultDisplay.getMetrics(it)
        }
        // Splits the horizontal space left after two margins, two content paddings and three word
        // cells into six parts. Example: 1080 − 32 − 40 − 900 = 108 px, so itemOffset = 108 / 6 =
        // 18.
        val itemOffset = (metrics.widthPixels - (resources.getDimension(R.dimen.margin_normal) * 2).toInt() - (resources.getDimension(R.dimen.shizi_content_padding) * 2).toInt() -(resources.getDimension(R.dimen.shizi_word_width) * 3).toInt()) / (3 * 2)

        val layoutManager = GridLayoutManager(this, 3).apply {
            isSmoothScrollbarEnabled = true
        }
        findViewById<RecyclerView>(R.id.rycTingxie).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rycTingxie).adapter = tingxieAdapter
        findViewById<RecyclerView>(R.id.rycTingxie).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rycTingxie).isNestedScrollingEnabled = false

        findViewById<RecyclerView>(R.id.rycTingxie).addItemDecoration(SpaceItemDecoration(itemOffset, 3))

        // The selection lives in the view model, so every row is rebound afterward to refresh its
        // radio button.
        tingxieAdapter.setOnItemClickListener { adapter, view, position ->
            mViewModel.selectIndex(position)
            adapter.notifyDataSetChanged()
        }
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backBtn).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageButton>(R.id.selectAllButton).setOnClickListener {
            // Passes the current list size so the view model can mark positions 0 to size − 1.
            mViewModel.selectAll(tingXieList.size)
            tingxieAdapter.notifyDataSetChanged()
        }

        findViewById<ImageButton>(R.id.startStudyButton).setOnClickListener {
            if (mViewModel.selectedIndexs.isEmpty()) {
                toast("请选择要听写的生词")
            } else {
                // The words are copied in the iteration order of selectedIndexs, which sets their
                // order on the next screen.
                var list = ArrayList<DuYing>()
                mViewModel.selectedIndexs.forEach { it ->
                    list.add(tingXieList[it])
                }
                val json: String = Gson().toJson(list)
                startActivity<TingxieActivity>("tingXieListJson" to json, "courseName" to courseName)
            }
        }
    }

    inner class TingxieAdapter(layoutResId: Int) : BaseQuickAdapter<DuYing, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: DuYing) {
            val btn = helper.getView<RadioButton>(R.id.shiziItemButton)
            btn.text = item.shengci ?: ""
            // Checked only when this row's adapter position is in the view model's selection.
            btn.isChecked = mViewModel.selectedIndexs.contains(helper.adapterPosition)
        }
    }

    inner class SpaceItemDecoration(private val space: Int, private val column: Int) :
        RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {

            val position = parent.getChildAdapterPosition(view)

            // Derives the column from the adapter position, so each row restarts at 0, 1, 2.
            val spanIndex = position % column

            // Shifts each cell right by one offset per column. With space 18, columns 0, 1 and 2
            // get left insets of 0, 18 and 36.
            outRect.left = space * spanIndex
            outRect.bottom = dp(8)
        }

    }
}
