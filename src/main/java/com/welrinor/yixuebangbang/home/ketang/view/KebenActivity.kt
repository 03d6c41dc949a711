/*
 * Shows a textbook as a horizontal, one-page-at-a-time list of page images, with an "n/total"
 * indicator. The URL list comes from a JSON intent extra, or, when that extra is missing, from the
 * view model's course request, whose result arrives in dataObserver. Both paths fill the adapter,
 * show the content and refresh the indicator. selectedIndex is shared state: a swipe that comes to
 * rest sets it, and the previous/next buttons change it before scrolling.
 */
package com.welrinor.yixuebangbang.home.ketang.view

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.ketang.data.HomeFunType
import com.welrinor.yixuebangbang.home.ketang.vm.KebenViewModel
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenCourseRsp
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.ext.loadUrl

class KebenActivity : LifecycleActivity<KebenViewModel>() {
    /**
     * Zero-based index of the current page; the indicator shows it plus one.
     */
    private var selectedIndex: Int = 0
    /**
     * Set only once a list has arrived, so updateUI and the next button read it only after the
     * JSON extra is parsed or the observer has fired.
     */
    private lateinit var kebenUrlList: List<String>
    private var courseNum: String? = null
    private var homeFunType: HomeFunType? = null

    /**
     * Each item is one page image URL, loaded into the item's ImageView.
     */
    private val adapter: BaseQuickAdapter<String, BaseViewHolder> =
        object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_ebook) {
            protected override fun convert(helper: BaseViewHolder, item: String) {
                helper.getView<ImageView>(R.id.ebookImg).loadUrl(context, item)
            }
        }

    override fun getLayoutId(): Int {
        return R.layout.activity_keben
    }

    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }

    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        super.initView()
        initRecyclerview()
        initEvent()
    }

    /**
     * The JSON extra wins: the network request runs only when the extra is missing and courseNum
     * is present, and with neither, nothing loads.
     */
    override fun initData() {
        super.initData()
        courseNum = intent.getStringExtra("courseNum")
        val kebenListJson = intent.getStringExtra("kebenListJson")
        if (kebenListJson != null) {
            // The TypeToken keeps the List<String> element type, which Gson could not read from
            // the erased generic class alone.
            kebenUrlList = Gson().fromJson<List<String>>(
                kebenListJson,
                object : TypeToken<List<String>>() {
                }.type
            )
            adapter.setNewInstance(kebenUrlList.toMutableList())
            showSuccess()
            updateUI()
        }
        if (kebenListJson == null) {
            if (courseNum != null) {
                mViewModel.getCourse(courseNum!!)
            }
        }
    }

    override fun dataObserver() {
        // Runs the same fill, show and refresh steps as the JSON path in initData, with the list
        // taken from the response.
        mViewModel.kewenCourseData.observe(this, object : Observer<KewenCourseRsp?> {
            override fun onChanged(rsp: KewenCourseRsp?) {
                val kc = rsp!!.kc
                this@KebenActivity.kebenUrlList = kc.dianzikewen_url_list
                adapter.setNewInstance(kebenUrlList.toMutableList())
                showSuccess()
                updateUI()
            }
        })
    }

    private fun initRecyclerview() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL)
        findViewById<RecyclerView>(R.id.rycEBook).setLayoutManager(linearLayoutManager)
        findViewById<RecyclerView>(R.id.rycEBook).setAdapter(adapter)
        findViewById<RecyclerView>(R.id.rycEBook).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Once a swipe has settled on a page, the first visible position becomes the
                // selected page.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    selectedIndex =
                        (recyclerView.getLayoutManager() as LinearLayoutManager).findFirstVisibleItemPosition()
                    updateUI()
                }
            }
        })
        // Snapping makes each swipe stop on exactly one page, so the first visible position in the
        // scroll listener is the page in view.
        PagerSnapHelper().attachToRecyclerView(findViewById(R.id.rycEBook))
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        findViewById<ImageButton>(R.id.preButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // At page 0 the tap does nothing, so the index never goes below zero.
                    if (selectedIndex - 1 < 0) {
                        return
                    }
                    selectedIndex--
                    updateUI()
                    // The index is updated first; when the scroll settles, the listener sets it
                    // again from the position in view.
                    findViewById<RecyclerView>(R.id.rycEBook).smoothScrollToPosition(selectedIndex)
                }
            })
        findViewById<ImageButton>(R.id.nextButton)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // With 5 pages, a tap at index 4 returns at once, so the index stays below the
                    // list size.
                    if (selectedIndex + 1 >= kebenUrlList.size) {
                        return
                    }
                    selectedIndex++
                    updateUI()
                    findViewById<RecyclerView>(R.id.rycEBook).smoothScrollToPosition(selectedIndex)
                }
            })
    }

    private fun updateUI() {
        // For index 2 of 5 pages this shows "3/5"; trimIndent removes the blank first and last
        // lines and the indentation around it.
        findViewById<TextView>(R.id.indexText).text = """
             ${selectedIndex + 1}/${kebenUrlList.size}
             """.trimIndent()
    }

    companion object {
        const val TAG: String = "KebenActivity"
    }
}
