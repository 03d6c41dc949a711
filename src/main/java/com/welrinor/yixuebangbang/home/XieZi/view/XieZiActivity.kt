/*
 * Shows two three-column grids of characters, "xiezi" and "renzi", and opens a detail view for a
 * tapped character. The lists come from JSON intent extras when present; if either extra is
 * missing and a course number was given, the view model loads the course, and the kewenCourseData
 * observer refills both adapters. A tap builds one combined list, xiezi first and then renzi.
 * Depending on homeFunType, the tap either asks the view model for a word or pinyin detail, whose
 * observers play the returned URL fullscreen in Jzvd, or it starts WordDetailActivity with the
 * list as JSON.
 */
package com.welrinor.yixuebangbang.home.XieZi.view

import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.XieZi.data.Word
import com.welrinor.yixuebangbang.home.XieZi.data.WordType
import com.welrinor.yixuebangbang.home.XieZi.vm.XieZiViewModel
import com.welrinor.yixuebangbang.home.ketang.data.HomeFunType
import com.welrinor.yixuebangbang.home.kewen.data.bean.XieZi
import com.welrinor.yixuebangbang.home.word.view.WordDetailActivity
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.dp

import kotlin.LazyThreadSafetyMode

import org.jetbrains.anko.startActivity

class XieZiActivity: LifecycleActivity<XieZiViewModel>() {

    private var homeFunType: HomeFunType? = null
    private var ketangWordType: Int = 0
    private var courseNum: String? = null
    private lateinit var courseName: String
    /**
     * Assigned either from the intent JSON or by the course observer; gotoWordDetail reads the
     * adapters' data rather than these lists.
     */
    private lateinit var xieziList: List<XieZi>
    private lateinit var renziList: List<String>

    companion object {
        const val TAG: String = "XieZiActivity"

    }

    /**
     * Built on first use from the main thread, so NONE skips synchronization; initRecyclerview
     * runs before initData, which fixes the adapter instances before any data arrives.
     */
    private val xieziAdapter by lazy(LazyThreadSafetyMode.NONE) {
        XieziAdapter(R.layout.item_shizi_word)
    }
    private val renziAdapter by lazy(LazyThreadSafetyMode.NONE) {
        RenziAdapter(R.layout.item_shizi_word)
    }

    override fun getLayoutId(): Int = R.layout.activity_xiezi

    override fun getLoadContentLayoutId(): Int = android.R.id.content

    /**
     * When the player consumes the back press, for example to leave fullscreen, the activity stays
     * open.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) {
            return
        }
        finish()
    }

    /**
     * Stops any playing video when the activity leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    override fun initView() {
        super.initView()
        initRecyclerview()
        initEvent()
    }

    override fun initData() {
        super.initData()

        homeFunType = intent.getSerializableExtra("ketangFunType") as? HomeFunType
        courseNum = intent.getStringExtra("courseNum")
        courseName = intent.getStringExtra("courseName")
        ketangWordType = intent.getIntExtra("shengziType", 0)
        val xieziListJson = intent.getStringExtra("xieziListJson")

        // The grid is filled with the shengzi of each XieZi, and an empty list hides its whole
        // section.
        if (xieziListJson != null) {
            xieziList = Gson().fromJson(xieziListJson, object: TypeToken<List<XieZi>>() {}.type)
            xieziAdapter.setNewInstance(xieziList.map { xiezi -> xiezi.shengzi }.toMutableList())
            if (xieziList.size <= 0) findViewById<LinearLayout>(R.id.xieziContentView).visibility = View.GONE
        }
        val renziListJson = intent.getStringExtra("renziListJson")
        if (renziListJson != null) {
            renziList = Gson().fromJson(renziListJson, object: TypeToken<List<String>>() {}.type)
            renziAdapter.setNewInstance(renziList.toMutableList())
            if (renziList.size <= 0) findViewById<LinearLayout>(R.id.renziContentView).visibility = View.GONE
            // The loaded state is shown here only in the renzi branch; otherwise it waits for the
            // course response.
            showSuccess()
        }

        findViewById<TextView>(R.id.navTitleText).text = courseName
        // Fetches the course only if a JSON extra is missing and courseNum is non-null; the
        // response then replaces both lists, including one that was already set from JSON.
        if (xieziListJson == null || renziListJson == null) {
            courseNum?.let { mViewModel.getCourse(it) }
        }
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageButton>(R.id.startStudyButton).setOnClickListener {
            gotoWordDetail(0)
        }
    }

    override fun dataObserver() {
        // Null lists in the response become empty lists, and an empty list hides its section;
        // nothing here makes a hidden section visible again.
        mViewModel.kewenCourseData.observe(this, Observer { rsp ->
            xieziList = rsp.kc.xiezi_list ?: emptyList()
            renziList = rsp.kc.renzi_list ?: emptyList()
            if (xieziList.size <= 0) findViewById<LinearLayout>(R.id.xieziContentView).visibility = View.GONE
            if (renziList.size <= 0) findViewById<LinearLayout>(R.id.renziContentView).visibility = View.GONE
            xieziAdapter.setNewInstance(xieziList.map { xiezi -> xiezi.shengzi }.toMutableList())
            renziAdapter.setNewInstance(renziList.toMutableList())
            showSuccess()
        })
        mViewModel.wordInfoData.observe(this, Observer { rsp ->
            val data = JZDataSource(rsp.sz_info.ziyuan_url, rsp.sz_info.shengzi)
            JzvdStd.startFullscreenDirectly(this, JzvdStd::class.java, data)
        })
        mViewModel.pinYingInfoData.observe(this, Observer { rsp ->
            rsp.py_info?: return@Observer
            val data = JZDataSource(rsp.py_info.write_url, rsp.py_info.pinyin)
            JzvdStd.startFullscreenDirectly(this, JzvdStd::class.java, data)
        })
    }

    private fun initRecyclerview() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        val screenWidth = dm.widthPixels
        // Horizontal gap left over after margins, padding and three item widths
        val space = (screenWidth - (resources.getDimension(R.dimen.margin_normal) * 2).toInt() - (resources.getDimension(R.dimen.shizi_content_padding) * 2).toInt() - (resources.getDimension(R.dimen.shizi_word_width) * 3).toInt()) / 6
        // The leftover width is split into six gaps, and the decoration indents column c by space
        // × c. For example, 1080 px screen, 20 px margin, 10 px padding and 300 px items give
        // (1080 − 40 − 20 − 900) / 6 = 20, so the columns are offset by 0, 20 and 40 px.
        val itemDecoration = SpaceItemDecoration(space, 3)
        val gridLayoutManager = GridLayoutManager(this, 3)
        gridLayoutManager.isSmoothScrollbarEnabled = true
        findViewById<RecyclerView>(R.id.rycXiezi).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.rycXiezi).adapter = xieziAdapter
        findViewById<RecyclerView>(R.id.rycXiezi).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rycXiezi).isNestedScrollingEnabled = false
        findViewById<RecyclerView>(R.id.rycXiezi).addItemDecoration(itemDecoration)
        // A xiezi position is already its index in the combined list built by gotoWordDetail.
        xieziAdapter.setOnItemClickListener { _, _, position ->
            gotoWordDetail(position)
        }

        val gridLayoutManager2 = GridLayoutManager(this, 3)
        gridLayoutManager2.isSmoothScrollbarEnabled = true
        findViewById<RecyclerView>(R.id.rycRenzi).layoutManager = gridLayoutManager2
        findViewById<RecyclerView>(R.id.rycRenzi).adapter = renziAdapter
        findViewById<RecyclerView>(R.id.rycRenzi).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rycRenzi).isNestedScrollingEnabled = false
        // Both grids share one decoration instance, so they get the same spacing.
        findViewById<RecyclerView>(R.id.rycRenzi).addItemDecoration(itemDecoration)
        renziAdapter.setOnItemClickListener { _, _, position ->
            gotoWordDetail(position + xieziAdapter.data.size)
        }
    }

    private fun gotoWordDetail(position: Int) {
        // Rebuilt on every tap from the current adapter data, so indices follow whatever the grids
        // currently show.
        val wordList = xieziAdapter.data.map { shengzi -> Word(WordType.writeWord, shengzi) } + renziAdapter.data.map { shengzi -> Word(WordType.knowWord, shengzi) }
        // Nothing to open before the course has loaded or when both lists are empty.
        val word = wordList.getOrNull(position) ?: return

        // In this mode, a ketangWordType of 0 always requests the word detail. For any other
        // value, renzi words get the word detail and xiezi words get the pinyin detail. Both
        // results arrive through the observers in dataObserver.
        if (homeFunType == HomeFunType.shuowenjiezi) {
            if (ketangWordType == 0) {
                mViewModel.getWordDetail(word.shengzi)
            } else {
                if (word.type == WordType.knowWord) {
                    mViewModel.getWordDetail(word.shengzi)
                } else {
                    mViewModel.getPinYingDetail(word.shengzi)
                }
            }
        } else {
            // Passes the tapped index together with the whole typed list so the detail screen can
            // page through every character.
            startActivity<WordDetailActivity>(
                "wordSelectedIndex" to position,
                "wordListJson" to Gson().toJson(wordList))
        }
    }

    /**
     * Lower-cases each character, and checks the item whose adapter position equals the view
     * model's selectedXieziIndex.
     */
    inner class XieziAdapter(layoutResId: Int): BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: String) {
            val button = helper.getView<RadioButton>(R.id.shiziItemButton)
            button.text = item.toLowerCase()
            button.isChecked = mViewModel.selectedXieziIndex == helper.adapterPosition
        }
    }

    /**
     * Shows the text unchanged, with the same checked rule driven by selectedRenziIndex.
     */
    inner class RenziAdapter(layoutResId: Int): BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: String) {
            val button = helper.getView<RadioButton>(R.id.shiziItemButton)
            button.text = item
            button.isChecked = mViewModel.selectedRenziIndex == helper.adapterPosition
        }
    }

    /**
     * Indents each item in proportion to its column and adds 8 dp below every item.
     */
    inner class SpaceItemDecoration(private val space: Int, private val column: Int): RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            // With column 3, positions 0, 1, 2, 3 get left offsets of 0, space, 2 × space and 0.
            outRect.left =  space * (position % column)
            outRect.bottom = dp(8)
        }
    }
}
