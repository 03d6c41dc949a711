/*
 * Shows a calligraphy course screen: a vertical lesson list under a header with the lesson count,
 * plus horizontal lists of sample characters and key points whose clicks load a new source into
 * the shared video player. The creator supplies the ViewModel through newInstance and must also
 * assign keTangList and ketangType before the view is built, because initRecyclerview and
 * onFragmentFirstVisible read them. Clicking a different lesson moves the isSelected flag, stops
 * all videos, asks the ViewModel for that lesson's detail and empties both word lists.
 * selectedCourseIndex, selectedSampleIndex and selectedPointIndex hold the selection state that
 * the adapters read when binding.
 */
package com.welrinor.yixuebangbang.home.shufa.view

import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.nikartm.button.util.dpToPx
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearDividerItemDecoration
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.component.widgets.video.TryToSeeVideo
import com.welrinor.yixuebangbang.home.ketang.data.KetangType
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.data.bean.ShufaFanzi
import com.welrinor.yixuebangbang.home.kewen.data.bean.ShufaPoint
import com.welrinor.yixuebangbang.home.shufa.vm.ShufaCourceViewModel
import com.welrinor.yixuebangbang.mvvm.base.LazyLoadFragment

import java.util.regex.Pattern

/**
 * 样例字、示范字
 * 对应的是示范字类别
 */
class ShuFaVideoFragment : LazyLoadFragment<ShufaCourceViewModel>() {


    /**
     * Bound in initView, and every click handler below uses it, so it must exist before any list
     * is clicked.
     */
    lateinit var videoPlayer: TryToSeeVideo
    lateinit var ketangType: KetangType
    lateinit var keTangList: List<KeTang>

    /**
     * Index into keTangList, not an adapter position; the header row puts each lesson one adapter
     * position further down.
     */
    var selectedCourseIndex = 0 //当前选中课程集合下标
    private var selectedPointIndex = 0
    /**
     * -1 leaves every sample radio unchecked, while points start with the first one checked.
     */
    private var selectedSampleIndex = -1

    private var curShufaUrl: String? = null

    /**
     * In the lesson rows, the selected one gets blue text and the playing icon in place of the
     * play button.
     */
    private val adapter = object : BaseQuickAdapter<KeTang, BaseViewHolder>(R.layout.item_read_aloud) {
        override fun convert(helper: BaseViewHolder, item: KeTang) {
            if (item.isSelected) {
                helper.getView<TextView>(R.id.subjectText).setTextColor(resources.getColor(R.color.TextColorBlue))
                helper.setVisible(R.id.playBtn, false)
                helper.setVisible(R.id.playingImg, true)
            } else {
                helper.getView<TextView>(R.id.subjectText).setTextColor(resources.getColor(R.color.TextColorPrimary))
                helper.setVisible(R.id.playBtn, true)
                helper.setVisible(R.id.playingImg, false)
            }
            helper.setText(R.id.subjectText, item.course_name)
        }
    }

    /**
     * 示范字
     */
    private val sampleWordAdapter = object : BaseQuickAdapter<ShufaFanzi, BaseViewHolder>(R.layout.item_sample_word) {
        override fun convert(helper: BaseViewHolder, item: ShufaFanzi) {

            val sampleWordText = helper.getView<RadioButton>(R.id.sampleWordText)
            // Checked only for the row that matches the stored index; clicks rebind the whole
            // list, so at most one sample stays checked.
            sampleWordText.isChecked = selectedSampleIndex == helper.adapterPosition
            helper.setText(R.id.sampleWordText, item.shengzi)
        }
    }

    /**
     * 要点
     */
    private val pointWordAdapter = object : BaseQuickAdapter<ShufaPoint, BaseViewHolder>(R.layout.item_sample_word) {
        override fun convert(helper: BaseViewHolder, item: ShufaPoint) {

            val sampleWordText = helper.getView<RadioButton>(R.id.sampleWordText)
            sampleWordText.isChecked = selectedPointIndex == helper.adapterPosition
            helper.setText(R.id.sampleWordText, item.point)
        }
    }

    companion object {
        const val TAG = "ShuFaVideoFragment"
        /**
         * Reuses the given ViewModel instead of creating one, so the fragment shares its state
         * with the caller.
         */
        fun newInstance(viewModel: ShufaCourceViewModel): ShuFaVideoFragment {
            val fragment = ShuFaVideoFragment()
            fragment.mViewModel = viewModel
            return fragment
        }


    }

    /**
     * Loads the detail of the lesson at selectedCourseIndex, along with ketangType, the first time
     * the fragment becomes visible.
     */
    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        //获取数据
        this.mViewModel.getCourse(this.getSelectedCourse().course_num, ketangType)
    }

    override fun onFragmentResume() {
        //滚动到用户所选的课程位置
        requireView().findViewById<RecyclerView>(R.id.rycReadAloud).scrollToPosition(selectedCourseIndex)
        videoPlayer.tryToSee()
    }

    /**
     * Pauses only a playing video, updating both the player's own state and the underlying media
     * interface.
     */
    override fun onFragmentPause() {
        if (videoPlayer.state == Jzvd.STATE_PLAYING) {
            videoPlayer.onStatePause()
            videoPlayer.mediaInterface.pause()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.frag_shufa_content
    }

    /**
     * The player is bound before the lists are wired, and showSuccess runs last, once everything
     * is set up.
     */
    override fun initView() {
        super.initView()
        videoPlayer = requireView().findViewById<TryToSeeVideo>(R.id.videoPlayer)
        initRecyclerview()
        initSampleWordRecyclerview()
        initPointWordRecyclerview()
        initEvent()
        showSuccess()
    }

    override fun initData() {

    }

    private fun getSelectedCourse(): KeTang {
        return this.keTangList[this.selectedCourseIndex]
    }

    override fun dataObserver() {

    }

    /**
     * True only for a single character in the range U+4E00 to U+9FA5: for example, '字' gives true
     * and 'a' gives false. The pattern is compiled again on every call.
     */
    fun isHanZi(ch: Char): Boolean {
        val pattern = Pattern.compile("[\\u4e00-\\u9fa5]+")
        val matcher = pattern.matcher(ch.toString())
        return if (matcher.matches()) {
            true
        } else {
            false
        }
    }

    fun initEvent() {

    }

    private fun initRecyclerview() {
        val layoutManager = LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.rycReadAloud).layoutManager = layoutManager
        val divider = LinearDividerItemDecoration(requireContext(), RecyclerView.VERTICAL)
        requireView().findViewById<RecyclerView>(R.id.rycReadAloud).addItemDecoration(divider)
        requireView().findViewById<RecyclerView>(R.id.rycReadAloud).adapter = adapter
        val headerView = getHeaderView()
        if (headerView != null) {
            adapter.addHeaderView(headerView)
            // With 12 lessons the header reads （共12课）.
            headerView.findViewById<TextView>(R.id.courseCountText).text = "（共${this.keTangList.size}课）"
        }


        // position is the lesson's data index; adapter positions are one higher because of the
        // header.
        adapter.setOnItemClickListener { _, _, position ->
            val lastIndex = selectedCourseIndex
            // Clicking the current lesson again does not reload it; when curShufaUrl is set, that
            // source restarts from position 0 and the sample selection is cleared.
            if (lastIndex == position) {
                if (this.curShufaUrl != null) {
                    val dataSource = JZDataSource(this.curShufaUrl, this.getSelectedCourse().course_name)
                    videoPlayer.setNoPay(true)
                    videoPlayer.changeUrl(dataSource, 0)
                    selectedSampleIndex = -1
                    sampleWordAdapter.notifyDataSetChanged()
                }

                return@setOnItemClickListener
            }
            // The adapter holds the same KeTang objects as keTangList, so the flags change in
            // both; setData stores them back at the same indexes.
            keTangList[lastIndex].isSelected = false
            keTangList[position].isSelected = true
            adapter.setData(lastIndex, keTangList[lastIndex])
            adapter.setData(position, keTangList[position])

            val firstPosition = layoutManager.findFirstVisibleItemPosition()
            val lastPosition = layoutManager.findLastVisibleItemPosition()
            // The old row is refreshed only when its index lies inside the visible range. For
            // example, with items 3 to 9 visible and lastIndex 5, adapter position 6 is refreshed.
            if ((lastIndex - firstPosition >= 0 && lastIndex <= lastPosition)) {
                adapter.notifyItemChanged(lastIndex + 1) //加header
            }
            adapter.notifyItemChanged(position + 1) //加header
            selectedCourseIndex = position
            // Stops every player before the new lesson's detail is requested.
            Jzvd.releaseAllVideos()
            val courseNum = keTangList[position].course_num

            //发送下载当前点击的课程
            this.mViewModel.getCourse(courseNum, this.ketangType)
            // Empties both word lists, so the previous lesson's characters are not shown or
            // clicked against the new lesson.
            sampleWordAdapter.setNewInstance(mutableListOf())
            pointWordAdapter.setNewInstance(mutableListOf())

        }
        // A mutable copy of the list that holds the same item objects, whose isSelected flags the
        // click handler flips.
        adapter.setNewInstance(this.keTangList.toMutableList())
    }

    private fun initSampleWordRecyclerview() {
        val layoutManager = LinearLayoutManager(requireContext())
        // A horizontal strip with 5dp gaps between items and none before the first.
        layoutManager.orientation = RecyclerView.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rycSampleWord).layoutManager = layoutManager
        val divider = LinearOffsetsItemDecoration(RecyclerView.HORIZONTAL)
        divider.setOffsetFirst(false)
        divider.setItemOffsets(5f.dpToPx().toInt())
        requireView().findViewById<RecyclerView>(R.id.rycSampleWord).addItemDecoration(divider)
        requireView().findViewById<RecyclerView>(R.id.rycSampleWord).adapter = sampleWordAdapter
        sampleWordAdapter.setOnItemClickListener { _, view, position ->
            val sampleWord = sampleWordAdapter.getItem(position)

            selectedSampleIndex = position
            // yingbiShufa plays zhongxingbi_url, maobiShufa plays maobiouti_url, and any other
            // ketangType yields null.
            val url = when (this.ketangType) {
                KetangType.yingbiShufa -> {
                    sampleWord.zhongxingbi_url
                }
                KetangType.maobiShufa -> {
                    sampleWord.maobiouti_url
                }
                else -> {
                    null
                }
            }
            val dataSource = JZDataSource(url, this.getSelectedCourse().course_name)
            videoPlayer.setNoPay(true)
            // The new source starts at 0 ms, and the selected lesson's course name serves as its
            // title.
            videoPlayer.changeUrl(dataSource, 0)
            // Rebinds every row, so the previous radio unchecks and only the clicked one stays
            // checked.
            sampleWordAdapter.notifyDataSetChanged()
        }
    }

    private fun initPointWordRecyclerview() {
        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = RecyclerView.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.rycPointWord).layoutManager = layoutManager
        val divider = LinearOffsetsItemDecoration(RecyclerView.HORIZONTAL)
        divider.setOffsetFirst(false)
        divider.setItemOffsets(5f.dpToPx().toInt())
        requireView().findViewById<RecyclerView>(R.id.rycPointWord).addItemDecoration(divider)
        requireView().findViewById<RecyclerView>(R.id.rycPointWord).adapter = pointWordAdapter
        pointWordAdapter.setOnItemClickListener { _, view, position ->
            val point = pointWordAdapter.getItem(position)

            selectedPointIndex = position
            // Points play their pinyin_url whatever the ketangType.
            val url = point.pinyin_url
            val dataSource = JZDataSource(url, this.getSelectedCourse().course_name)
            videoPlayer.setNoPay(true)
            videoPlayer.changeUrl(dataSource, 0)
            pointWordAdapter.notifyDataSetChanged()
        }
    }

    private fun getHeaderView(): View {
        // Inflated against the lesson list for layout params without being attached; the article
        // block is hidden, and initRecyclerview fills courseCountText.
        val view = layoutInflater.inflate(R.layout.read_aloud_head, requireView().findViewById<RecyclerView>(R.id.rycReadAloud), false)
        val layout = view.findViewById<ConstraintLayout>(R.id.article_content_view)
        layout.visibility = View.GONE
        return view
    }

}
