/*
 * Lets the user search for a word, keeping past search terms in a local LitePal table and showing
 * them in a three-column grid. Pressing Enter or the complete button trims the text, asks the view
 * model to search, shows a loading popup, and saves the term if it is not already stored. Tapping
 * a history item searches that term again. Each result from wordInfoData is turned into JSON with
 * Gson and sent to WordDetailActivity under "searchWord". The popup is then dismissed, and
 * showError dismisses it too. The history grid is filled only in initData, so terms saved later
 * appear the next time it runs.
 */
package com.welrinor.yixuebangbang.home.word.view

import android.graphics.Rect
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfo
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfoRsp
import com.welrinor.yixuebangbang.home.word.data.SearchWord
import com.welrinor.yixuebangbang.home.word.vm.SearchWordViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.ext.hideKeyboard
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.LogUtils

import kotlin.LazyThreadSafetyMode

import kotlinx.android.synthetic.main.layout_search_word.*
import org.jetbrains.anko.startActivity
import org.litepal.LitePal

class SearchWordActivity : LifecycleActivity<SearchWordViewModel>() {
    companion object {
        const val TAG = "SearchWordActivity"
    }

    private var wordInfo: WordInfo? = null
    /**
     * Null until the first search; showLoadingDialog and hideLoadingDialog share it.
     */
    private var loadingPopup: LoadingPopupView? = null

    /**
     * The back button also routes here, so both simply close the screen.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        super.initView()
        initEditText()
        initRecycleView()
        initEvent()

    }

    override fun initData() {
        super.initData()
        // Reads every saved SearchWord row and keeps only its word text; an empty table gives an
        // empty grid.
        val list = LitePal.findAll(SearchWord::class.java).map { it.word }
        searchWordAdapter.setNewInstance(list.toMutableList())

        showSuccess()
    }

    override fun dataObserver() {
        // Every emission opens a new detail screen, then closes the popup opened by searchData.
        mViewModel.wordInfoData.observe(this, Observer<WordInfoRsp> {
            wordInfo = it.sz_info
            val jsonString = Gson().toJson(it.sz_info)
            startActivity<WordDetailActivity>("searchWord" to jsonString)
            LogUtils.i(TAG, it.sz_info.toString())
            hideLoadingDialog()
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_search_word
    }

    /**
     * A failed search (e.g. an unknown character) shows the server's message and ends the loading.
     */
    override fun showError(msg: String) {
        super.showError(msg)
        hideLoadingDialog()
    }

    private fun initEvent() {
        backButton.setOnClickListener {
            onBackPressed()
        }
        completeButton.setOnClickListener { compeletInput() }
    }


    private fun initEditText() {
        // Acts only on the ENTER key's ACTION_DOWN, so the matching ACTION_UP does not search a
        // second time. Returning false leaves the key to the EditText's own handling.
        searchEditText.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    compeletInput()
                }
            }

            return@setOnKeyListener false
        }
    }

    /**
     * Shifts each cell right by space times its column index. With space 40 the columns get left
     * offsets 0, 40 and 80, and every cell gets an 8dp bottom gap.
     */
    inner class SpaceItemDecoration(private val space: Int, private val column: Int) :
        RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position: Int =
                parent.getChildAdapterPosition(view)
            val columnIndex = position % column
            outRect.left = space * columnIndex
            outRect.bottom = dp(8)

        }
    }

    private fun initRecycleView() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm);
        val screenWidth = dm.widthPixels


        // 列表左右的 margin 和 padding
        val recycleViewMargin =
            (resources.getDimension(R.dimen.margin_normal) * 2).toInt() +
                (resources.getDimension(R.dimen.shizi_content_padding) * 2).toInt()

        val textWidth =
            (resources.getDimension(R.dimen.shizi_word_width) * 3).toInt()
        // Example: a 1080px screen, 120px of margins and three 240px word widths leave 1080 - 120
        // - 720 = 240px, so space is 40.
        val residueWidth = screenWidth - recycleViewMargin - textWidth

        val space = residueWidth / 6

        val layoutManager = GridLayoutManager(this, 3)
        layoutManager.isSmoothScrollbarEnabled = true
        rycSearchHistory.layoutManager = layoutManager
        rycSearchHistory.adapter = searchWordAdapter
        rycSearchHistory.setHasFixedSize(true)
        rycSearchHistory.isNestedScrollingEnabled = false

        rycSearchHistory.addItemDecoration(SpaceItemDecoration(space, 3))

        // The tapped term is already in history, so it is searched directly without being saved
        // again.
        searchWordAdapter.setOnItemClickListener { _, view, position ->
            val searchString = searchWordAdapter.getItem(position)
            searchEditText.setText(searchString, TextView.BufferType.EDITABLE)
            searchData(searchString)
        }

    }

    private fun compeletInput() {
        val searchText = searchEditText.text.toString().trim()
        searchData(searchText)

        // Checking first keeps one row per term, so the grid shows no repeats.
        if (!hasData(searchText)) {
            insertData(searchText)
        }
    }

    /**
     * Built on first access. NONE skips locking because it is used only from UI setup and
     * callbacks.
     */
    private val searchWordAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SearchWordAdapter(R.layout.item_tingxie_word)
    }

    /**
     * Sends the request first, then hides the keyboard and shows the popup until a result or an
     * error arrives.
     */
    private fun searchData(word: String) {
        mViewModel.searchWord(word)
        hideKeyboard()
        showLoadingDialog()
    }

    private fun hasData(word: String): Boolean {
        // Exact match on the word column; true when at least one row exists.
        val wordsList = LitePal.where("word = ?", word).find(SearchWord::class.java)
        return if (wordsList.size > 0) {
            true
        } else {
            false
        }
    }

    private fun insertData(word: String) {
        val wordData = SearchWord(word)
        wordData.save()
    }

    override fun getLoadContentLayoutId(): Int {
        return R.id.content
    }

    /**
     * 搜索记录列表
     */
    inner class SearchWordAdapter(layoutResId: Int) :
        BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.getView<RadioButton>(R.id.shiziItemButton).text = item
        }

    }

    private fun showLoadingDialog() {
        // If a popup is already showing, this returns so repeated submits do not stack popups.
        // Otherwise a new popup replaces the stored reference.
        if (loadingPopup != null) {
            if (loadingPopup?.isShow!!) {
                return
            }
        }
        loadingPopup = XPopup.Builder(this).asLoading("加载中")
        loadingPopup?.show()
    }

    private fun hideLoadingDialog() {
        // Does nothing before the first search, while the field is still null.
        loadingPopup?.dismiss()
    }
}
