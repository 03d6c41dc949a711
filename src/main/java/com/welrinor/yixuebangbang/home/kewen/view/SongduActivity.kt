/*
 * Plays recitation videos for a list of courses that arrives as JSON in the launching intent. The
 * courses fill a RecyclerView under a count header. Picking a course asks SongduViewModel for its
 * details, and the kewenCourseData observer chooses the URL to play. That choice depends on the
 * checked type button (songdu or langdu) and selectedSongduIndex, then the URL goes to the player.
 * Course index, entry index, the loaded course and the current URL are fields shared by the
 * adapter, click handlers and observer. keTangList is set only in initView, so initView must run
 * before initData or any getSelectedCourse call. Device rotation, reported through
 * ScreenRotateUtils, switches the player in and out of fullscreen.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearDividerItemDecoration
import com.welrinor.yixuebangbang.component.widgets.video.JzvdCustom
import com.welrinor.yixuebangbang.home.ketang.data.HomeFunType
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.data.bean.KewenCourse
import com.welrinor.yixuebangbang.home.kewen.data.bean.SongDu
import com.welrinor.yixuebangbang.home.kewen.vm.SongduViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.ScreenRotateUtils
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.setDarkStatusIcon

/**
 * The activity is its own orientation listener. It is registered in initView and cleared in
 * onDestroy.
 */
class SongduActivity: LifecycleActivity<SongduViewModel>(), ScreenRotateUtils.OrientationChangeListener {
    companion object {
        const val TAG = "SongduActivity"
    }
    /**
     * Last URL handed to the player. Tapping the already selected course reloads this URL instead
     * of fetching the course again.
     */
    private var curPlayUrl: String? = null
    private var loadingPopup: LoadingPopupView? = null
    private var homeFunType: HomeFunType? = null
    /**
     * Parsed from the intent JSON in initView. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var keTangList: List<KeTang>
    /**
     * Index into keTangList. Adapter positions sit one higher because of the header, so row
     * refreshes use selectedCourseIndex + 1.
     */
    private var selectedCourseIndex = 0
    /**
     * Index into currentCource.songdu_list. It resets to 0 whenever another course is picked.
     */
    private var selectedSongduIndex = 0
    /**
     * Null until the first kewenCourseData result arrives.
     */
    private var currentCource: KewenCourse? = null
    /**
     * The selected row turns blue and shows the playing image. With more than one songdu entry in
     * the loaded course, it swaps the play-status layout for a row of per-entry buttons.
     */
    private val adapter = object : BaseQuickAdapter<KeTang, BaseViewHolder>(R.layout.item_read_aloud) {
        override fun convert(holder: BaseViewHolder, item: KeTang) {
            val kewenGroup = holder.getView<RadioGroup>(R.id.changeKewenGroup)
            val kewenGroupScroll = holder.getView<HorizontalScrollView>(R.id.changeKewenScrollView)
            val playStatusLayout = holder.getView<ConstraintLayout>(R.id.playStatusLayout)
            val title = holder.getView<TextView>(R.id.renameText)
            title.text = item.course_name
            if (item.isSelected) {
                title.setTextColor(ContextCompat.getColor(context, R.color.TextColorBlue))
                holder.setVisible(R.id.playBtn, false)
                holder.setVisible(R.id.playingImg, true)
                // Before the course details load, the row is highlighted but its status and
                // button-group visibility are left as the view last had them.
                if (currentCource == null || currentCource!!.songdu_list == null) {
                    return
                }
                // For example, two entries give buttons 课文1 and 课文2. A single entry keeps only the
                // play-status layout.
                if (currentCource!!.songdu_list!!.size > 1) {
                    playStatusLayout.visibility = View.GONE
                    updateKewenButtonGroup(kewenGroup, currentCource!!.songdu_list!!)
                    kewenGroupScroll.visibility = View.VISIBLE
                    kewenGroup.visibility = View.VISIBLE
                } else {
                    holder.setVisible(R.id.playStatusLayout, true)
                    kewenGroupScroll.visibility = View.GONE
                    kewenGroup.visibility = View.GONE
                    playStatusLayout.visibility = View.VISIBLE
                }
            } else {
                // Unselected rows hide the button group and show the play button again, undoing
                // whatever a recycled holder displayed.
                holder.getView<TextView>(R.id.renameText).setTextColor(resources.getColor(R.color.TextColorPrimary))
                holder.setVisible(R.id.playBtn, true)
                holder.setVisible(R.id.playingImg, false)
                playStatusLayout.visibility = View.VISIBLE
                kewenGroupScroll.visibility = View.GONE
                kewenGroup.visibility = View.GONE
            }
        }
    }

    override fun onBackPressed() {
        // When the player consumes the back press itself, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Orientation sensing runs only between resume and pause.
        ScreenRotateUtils.getInstance(this).start(this)
        findViewById<RecyclerView>(R.id.rycReadAloud).scrollToPosition(selectedCourseIndex)
    }

    override fun onPause() {
        super.onPause()
        ScreenRotateUtils.getInstance(this).stop()
        // Pausing stops all playback.
        Jzvd.releaseAllVideos()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the listener on the ScreenRotateUtils instance, so rotation callbacks no longer
        // reach this destroyed activity.
        ScreenRotateUtils.getInstance(applicationContext).setOrientationChangeListener(null)
    }

    private fun getSelectedCourse(): KeTang {
        // Throws if selectedCourseIndex is outside keTangList.
        return keTangList[selectedCourseIndex]
    }

    override fun initView() {
        super.initView()
        selectedSongduIndex = intent.getIntExtra("songduSelectedIndex", 0)
        homeFunType = intent.getSerializableExtra("ketangFunType") as? HomeFunType
        selectedCourseIndex = intent.getIntExtra("courseSelectedIndex", 0)
        val kewenListJsonString = intent.getStringExtra("kewenListJson")
        keTangList = Gson().fromJson<List<KeTang>>(kewenListJsonString, object: TypeToken<List<KeTang>>() {}.type)
        // Marks the starting course before the adapter is filled. An index beyond the list throws
        // here.
        keTangList[selectedCourseIndex].isSelected = true
        setDarkStatusIcon(this , true)
        initRecyclerview()
        initEvent()
        // Rotation callbacks begin only after the list and player views exist.
        ScreenRotateUtils.getInstance(applicationContext).setOrientationChangeListener(this)
    }

    override fun initData() {
        super.initData()
        // Requests the details of the starting course. The result comes back through the observer
        // in dataObserver.
        mViewModel.getCourse(getSelectedCourse().course_num)
    }

    override fun dataObserver() {
        // Runs for every course load. It picks the URL, starts playback, re-enables the type
        // buttons, hides the loading popup and refreshes the selected row so it can build its
        // entry buttons.
        mViewModel.kewenCourseData.observe(this, Observer {
            val curCourse = it.kc
            currentCource = curCourse
            findViewById<TextView>(R.id.courseNameText).text = getSelectedCourse().course_name
            // For example, with songduBtn checked and selectedSongduIndex 0, this plays
            // songdu_list[0].songdu_url. With no type button checked, the URL is null. An index
            // past the list's end throws.
            val playUrl = when(findViewById<RadioGroup>(R.id.checkVideoTypeGroup).checkedRadioButtonId) {
                R.id.songduBtn -> {
                    curCourse.songdu_list?.get(selectedSongduIndex)?.songdu_url
                }
                R.id.langduBtn -> {
                    curCourse.songdu_list?.get(selectedSongduIndex)?.langdu_url
                }
                else -> null
            }
            findViewById<JzvdCustom>(R.id.videoPlayer).setUp( JZDataSource(playUrl, getSelectedCourse().course_name), Jzvd.SCREEN_NORMAL)
            findViewById<JzvdCustom>(R.id.videoPlayer).startVideo()
            curPlayUrl = playUrl
            // Re-enables the type buttons disabled in initEvent, so the type can only change once
            // a course is known.
            enableRadioGroup()
            hideLoadingDialog()
            // +1 skips the header view
            adapter.notifyItemChanged(selectedCourseIndex + 1)
        })
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }
        // The type buttons stay disabled until the first course load reaches the observer.
        disableRadioGroup()
        findViewById<RadioGroup>(R.id.checkVideoTypeGroup).setOnCheckedChangeListener { group, checkedId ->
            mViewModel.kewenCourseData.value?.kc?.let { curCourse ->
                when(checkedId) {
                    // Switching type keeps the same entry and swaps only its URL, e.g. entry 1's
                    // songdu_url for its langdu_url.
                    R.id.songduBtn -> {
                        curCourse.songdu_list?.let { songduList ->
                            curPlayUrl = songduList[selectedSongduIndex].songdu_url
                            findViewById<JzvdCustom>(R.id.videoPlayer).changeUrl(
                                JZDataSource(curPlayUrl ,getSelectedCourse().course_name), 0)
                        }
                    }
                    R.id.langduBtn -> {
                        curCourse.songdu_list?.let { songduList ->
                            curPlayUrl = songduList[selectedSongduIndex].langdu_url
                            findViewById<JzvdCustom>(R.id.videoPlayer).changeUrl(
                                JZDataSource(curPlayUrl, getSelectedCourse().course_name), 0)
                        }
                    }
                    else -> {
                    }
                }
            }

        }
    }

    private fun initRecyclerview() {
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rycReadAloud).layoutManager = layoutManager
        val divider = LinearDividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.rycReadAloud).addItemDecoration(divider)
        findViewById<RecyclerView>(R.id.rycReadAloud).adapter = adapter
        // The header shows the course count, e.g. 12 courses gives "（共12课）".
        getHeaderView()?.let {
            adapter.addHeaderView(it)
            it.findViewById<TextView>(R.id.courseCountText).text = "（共${keTangList.size}课）"
        }
        // position indexes keTangList. Notifications add 1 for the header.
        adapter.setOnItemClickListener { _, _, position ->
            val oldIndex = selectedCourseIndex
            // Tapping the course already selected reloads the current URL without fetching the
            // course again.
            if (oldIndex == position) {
                if (curPlayUrl != null) {
                    val jzDataSource = JZDataSource(curPlayUrl, getSelectedCourse().course_name)
                    findViewById<JzvdCustom>(R.id.videoPlayer).changeUrl(jzDataSource, 0)
                }
                return@setOnItemClickListener
            }
            // The KeTang objects are shared with the adapter's copy of the list, so flipping
            // isSelected here changes what the rows show.
            keTangList[oldIndex].isSelected = false
            keTangList[position].isSelected = true
            adapter.setData(oldIndex, keTangList[oldIndex])
            adapter.setData(position, keTangList[position])
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()
            // The old row is refreshed only while it is on screen. With rows 3 to 9 visible, old
            // index 5 is refreshed and old index 12 is skipped.
            if (oldIndex - first >= 0 && oldIndex <= last) {
                adapter.notifyItemChanged(oldIndex + 1)
            }
            adapter.notifyItemChanged(position + 1)
            selectedCourseIndex = position
            // Playback stops before the new course is requested. The new course plays once the
            // observer receives it.
            Jzvd.releaseAllVideos()
            val courseNumber = keTangList[position].course_num
            mViewModel.getCourse(courseNumber)
            // The new course starts at its first entry. The loading popup stays up until the
            // observer hides it.
            selectedSongduIndex = 0
            showLoadingDialog()
        }
        // toMutableList gives the adapter its own list holding the same KeTang objects.
        adapter.setNewInstance(keTangList.toMutableList())
    }

    /**
     * The RecyclerView is passed only for layout parameters; attachToRoot is false, so the header
     * is added later by the adapter.
     */
    private fun getHeaderView() = layoutInflater.inflate(R.layout.layout_songdu_head, findViewById<RecyclerView>(R.id.rycReadAloud), false)

    private fun disableRadioGroup() {
        for (i in 0 until findViewById<RadioGroup>(R.id.checkVideoTypeGroup).childCount) {
            findViewById<RadioGroup>(R.id.checkVideoTypeGroup).getChildAt(i).isEnabled = false
        }
    }

    private fun enableRadioGroup() {
        for (i in 0 until findViewById<RadioGroup>(R.id.checkVideoTypeGroup).childCount) {
            findViewById<RadioGroup>(R.id.checkVideoTypeGroup).getChildAt(i).isEnabled = true
        }
    }

    private fun updateKewenButtonGroup(kewenGroup: RadioGroup, songduList: List<SongDu>) {
        // The buttons are rebuilt on every bind of the selected row. Button i matches
        // songdu_list[i], and its label counts from 1.
        kewenGroup.removeAllViews()
        repeat(songduList.size) {
            val kewenIndex = it + 1
            val button = makeRadioButton("课文${kewenIndex}")
            button.setOnClickListener { _ ->
                if (selectedSongduIndex == it) return@setOnClickListener
                // The previous button is found by child index, which matches the entry index
                // because buttons are added in list order.
                val oldButton = kewenGroup.getChildAt(selectedSongduIndex) as RadioButton
                oldButton.isChecked = false
                selectedSongduIndex = it
                currentCource?.let { course ->
                    val url = when(findViewById<RadioGroup>(R.id.checkVideoTypeGroup).checkedRadioButtonId) {
                        R.id.songduBtn -> {
                            course.songdu_list?.get(selectedSongduIndex)?.songdu_url
                        }
                        R.id.langduBtn -> {
                            course.songdu_list?.get(selectedSongduIndex)?.langdu_url
                        }
                        else -> null
                    }
                    curPlayUrl = url
                    findViewById<JzvdCustom>(R.id.videoPlayer).changeUrl(JZDataSource(url ,getSelectedCourse().course_name), 0)
                }
            }
            kewenGroup.addView(button)
            // Checks the button for the current entry, e.g. index 0 right after a course change.
            if (it == selectedSongduIndex) {
                kewenGroup.check(button.id)
                button.isChecked = true
            }
        }
    }

    private fun showLoadingDialog() {
        // Prevents a second popup from stacking on one that is already showing.
        if (loadingPopup?.isShow == true) return
        loadingPopup = XPopup.Builder(this).asLoading("加载中")
        loadingPopup?.show()
    }

    /**
     * Does nothing if no popup was ever created.
     */
    private fun hideLoadingDialog() = loadingPopup?.dismiss()

    @SuppressLint("ResourceType")
    private fun makeRadioButton(name: String): RadioButton {
        val radioButton = RadioButton(this)
        // With no radio drawable or padding, the 55x25 dp background selector is the button's
        // whole look.
        radioButton.buttonDrawable = null
        radioButton.setPadding(dp(0), dp(0) ,dp(0) ,dp(0))
        radioButton.textSize = 15f
        radioButton.background = ContextCompat.getDrawable(this , R.drawable.blue_btn_selector)
        radioButton.setTextColor(ContextCompat.getColorStateList(this, R.drawable.blue_btn_text_selector))
        radioButton.width = dp(55)
        radioButton.height = dp(25)
        radioButton.gravity = Gravity.CENTER
        radioButton.text = name
        return radioButton
    }

    override fun orientationChange(orientation: Int) {
        if (Jzvd.CURRENT_JZVD != null) {
            // only rotate while playing or paused, and never from the tiny window
            if ((findViewById<JzvdCustom>(R.id.videoPlayer).state == Jzvd.STATE_PLAYING || findViewById<JzvdCustom>(R.id.videoPlayer).state == Jzvd.STATE_PAUSE)
                && findViewById<JzvdCustom>(R.id.videoPlayer).screen != Jzvd.SCREEN_TINY) {
                // Angles from 45 to 315 inclusive move a normal-size player to fullscreen; 90 does
                // this. Below 45 or above 315 leaves fullscreen; 10 and 316 do this. The switch
                // happens only while the video is playing or paused.
                if ((45 <= orientation && 315 >= orientation && findViewById<JzvdCustom>(R.id.videoPlayer).screen == Jzvd.SCREEN_NORMAL)) {
                    // Passes the direction from ScreenRotateUtils so fullscreen matches the way
                    // the device turned.
                    changeScreenFullLandscape(ScreenRotateUtils.getOrientationDirection())
                } else if ((orientation in 0..44 || orientation > 315) && findViewById<JzvdCustom>(R.id.videoPlayer).screen == Jzvd.SCREEN_FULLSCREEN) {
                    changeScrenNormal()
                }
            }
        }
    }

    private fun changeScrenNormal() {
        if (findViewById<JzvdCustom>(R.id.videoPlayer) != null && findViewById<JzvdCustom>(R.id.videoPlayer).screen == Jzvd.SCREEN_FULLSCREEN) {
            findViewById<JzvdCustom>(R.id.videoPlayer).autoQuitFullscreen()
        }
    }

    private fun changeScreenFullLandscape(orientation: Float) {
        if (findViewById<JzvdCustom>(R.id.videoPlayer) != null && findViewById<JzvdCustom>(R.id.videoPlayer).screen != Jzvd.SCREEN_FULLSCREEN) {
            // lastAutoFullscreenTime is a static on Jzvd. Rotations within 2000 ms of the last
            // automatic fullscreen are ignored.
            if (System.currentTimeMillis() - Jzvd.lastAutoFullscreenTime > 2000) {
                findViewById<JzvdCustom>(R.id.videoPlayer).autoFullscreen(orientation)
                Jzvd.lastAutoFullscreenTime = System.currentTimeMillis()
            }
        }
    }

    override fun getLayoutId(): Int  = R.layout.activity_songdu

    override fun getLoadContentLayoutId(): Int = android.R.id.content
}
