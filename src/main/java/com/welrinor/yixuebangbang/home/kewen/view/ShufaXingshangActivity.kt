/*
 * Shows a horizontal, snapping pager of calligraphy images with their authors, built from a JSON
 * list passed in the intent extra "shufaListJson". initData parses that list into shufaList and
 * the adapter, and updateUI turns selectedIndex into the "n/total" label. selectedIndex is shared
 * state: the previous and next buttons change it and then scroll, and the idle scroll callback
 * resets it from the visible item. A second scroll listener reports page changes, and these set
 * the checked calligraphy-type radio button.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.common.RecyclerViewPageChangeListenerHelper
import com.welrinor.yixuebangbang.home.kewen.data.bean.ShuFa
import com.welrinor.yixuebangbang.home.kewen.data.bean.ShufaType
import com.welrinor.yixuebangbang.mvvm.base.BaseActivity
import com.welrinor.yixuebangbang.mvvm.ext.loadUrl

import kotlinx.android.synthetic.main.activity_shufaxingshang.*

class ShufaXingshangActivity : BaseActivity() {
    // Filled in initData; updateUI and the next button read its size, so they depend on initData
    // having run.
    private lateinit var shufaList: List<ShuFa>

    // Zero-based position of the current page, written by both button taps and the idle scroll
    // callback.
    private var selectedIndex = 0

    // Each row loads the item's big_pic_url into shufaImage and shows its author as text.
    private val adapter = object : BaseQuickAdapter<ShuFa, BaseViewHolder>(R.layout.item_shufa) {
        override fun convert(helper: BaseViewHolder, item: ShuFa) {
            helper.getView<ImageView>(R.id.shufaImage).loadUrl(context, item.big_pic_url)
            helper.setText(R.id.shufaAuthorText, item.author)
        }
    }

    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        super.initView()
        initRecyclerview()
        initEvent()
    }

    override fun initData() {
        super.initData()
        val shufaListJson = intent.getStringExtra("shufaListJson")
        // The TypeToken keeps the List<ShuFa> element type so that Gson builds ShuFa objects.
        shufaList = Gson().fromJson<List<ShuFa>>(shufaListJson, object : TypeToken<List<ShuFa>>() {}.type)
        // The adapter gets a mutable copy, while shufaList stays the source of the total shown in
        // updateUI.
        adapter.setNewInstance(shufaList.toMutableList())

        updateUI()
    }

    private fun initRecyclerview() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL

        rycShufaXingshang.layoutManager = layoutManager
        rycShufaXingshang.adapter = adapter

        // setOnScrollListener sets RecyclerView's single legacy listener, which is separate from
        // the list that addOnScrollListener fills below, so both this callback and the page helper
        // receive scroll events.
        rycShufaXingshang.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // When scrolling stops, the first visible position is taken as the current
                    // page.
                    val curIndex = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                    selectedIndex = curIndex
                    updateUI()
                }
            }
        })

        // Snaps each drag or fling to a single item, so the list behaves like a pager.
        val snapHelper = PagerSnapHelper()

        snapHelper.attachToRecyclerView(rycShufaXingshang)

        val helper = RecyclerViewPageChangeListenerHelper(snapHelper,
            object : RecyclerViewPageChangeListenerHelper.OnPageChangeListener {
                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                }

                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                }

                // Only the type radio button follows page changes here; the index label is
                // refreshed by the idle callback above.
                override fun onPageSelected(position: Int) {
                    val shufa = adapter.getItem(position)
                    if (shufa != null) {
                        updateShufaType(shufa.type)
                    }
                }
            })

        rycShufaXingshang.addOnScrollListener(helper)
    }

    private fun initEvent() {
        backButton.setOnClickListener {
            onBackPressed()
        }

        preButton.setOnClickListener {
            val index = selectedIndex
            val newIndex = index - 1
            // At the first page the tap does nothing: selectedIndex 0 gives newIndex -1.
            if (newIndex < 0) {
                return@setOnClickListener
            }

            selectedIndex = newIndex

            // The label changes before the scroll starts, and the idle callback then recomputes
            // the index from the visible item.
            updateUI()

            rycShufaXingshang.smoothScrollToPosition(selectedIndex)
        }

        nextButton.setOnClickListener {
            val index = selectedIndex
            val newIndex = index + 1

            // With 5 items and selectedIndex 4, newIndex 5 is not below the size, so the tap is
            // ignored.
            if (newIndex >= shufaList.size) {
                return@setOnClickListener
            }

            selectedIndex = newIndex

            updateUI()

            rycShufaXingshang.smoothScrollToPosition(selectedIndex)
        }
    }

    private fun updateShufaType(type: Int) {
        // If type matches none of the five ShufaType values, checkedId stays 0 and is passed to
        // check unchanged.
        var checkedId = 0
        if (type == ShufaType.kaishu.value) {
            checkedId = kaishuButton.id
        } else if (type == ShufaType.xingshu.value) {
            checkedId = xingshuButton.id
        } else if (type == ShufaType.lishu.value) {
            checkedId = lishuButton.id
        } else if (type == ShufaType.caoshu.value) {
            checkedId = caoshuButton.id
        } else if (type == ShufaType.zhuanshu.value) {
            checkedId = zhuanshuButton.id
        }

        shufaGroupLayout.check(checkedId)
    }

    private fun updateUI() {
        // Shows a one-based position over the total; for example, selectedIndex 2 of 5 items reads
        // "3/5".
        indexText.text = "${selectedIndex + 1}/${shufaList.size}"
    }

    override fun getLayoutId(): Int = R.layout.activity_shufaxingshang

    override fun getLoadContentLayoutId(): Int = android.R.id.content
}
