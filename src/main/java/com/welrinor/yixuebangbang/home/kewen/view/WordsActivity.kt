/*
 * Shows one Chinese character from a list passed in through the intent, with its text details and
 * stroke-writing videos in an AGVideo player. initView reads the extras and wires the listeners,
 * initData asks KewenCourseViewModel for the current word, and dataObserver fills the labels and
 * starts the stroke-order video whenever wordInfoData changes. Radio buttons, tabs and a
 * word-picker popup all read the latest wordInfoData value and swap the player's URL or load
 * another word. Lifecycle callbacks pause and resume the player and start or stop the rotation
 * helper that moves the video into and out of fullscreen.
 */
package com.welrinor.yixuebangbang.home.kewen.view

import android.view.View
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.SimpleCallback
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.popup.WordSelectorPopup
import com.welrinor.yixuebangbang.component.widgets.video.AGVideo
import com.welrinor.yixuebangbang.component.widgets.video.JZMediaExo
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfo
import com.welrinor.yixuebangbang.home.kewen.vm.KewenCourseViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.ScreenRotateUtils

class WordsActivity : LifecycleActivity<KewenCourseViewModel>(),AGVideo.JzVideoListener, ScreenRotateUtils.OrientationChangeListener {

    /**
     * Decoded from the "wordListJson" extra in initView; selectedWordIndex indexes into it.
     */
    private lateinit var wordList: List<String>
    private lateinit var shuFaType: KewenContentFragment.WordType
    /**
     * Starts from the "wordSelectedIndex" extra and changes only when the popup is dismissed on a
     * different word. It must stay within wordList's bounds, or the list lookups throw.
     */
    private var selectedWordIndex: Int = 0
    private lateinit var courseName: String
    companion object {
        const val TAG = "WordsActivity"
    }



    //获取布局文件
    override fun getLayoutId(): Int {
        return R.layout.activity_words
    }

    //获取加载布局
    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }




    /**
     * Jzvd.backPress() returns true when the player handled the press itself, for example by
     * leaving fullscreen, so the activity closes only when it did not.
     */
    override fun onBackPressed() {
        if (Jzvd.backPress()) {
            return;
        }
        finish()
    }

    /**
     * Rotation events are listened for only between onResume and onPause, so orientationChange is
     * never driven while the screen is hidden.
     */
    override fun onResume() {
        Jzvd.goOnPlayOnResume()
        super.onResume()
        ScreenRotateUtils.getInstance(this).start(this)
    }

    override fun onPause() {
        super.onPause()
        ScreenRotateUtils.getInstance(this).stop()
        Jzvd.goOnPlayOnPause()
    }

    /**
     * Clearing the listener stops the rotation helper from calling back into this destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        Jzvd.releaseAllVideos()

        ScreenRotateUtils.getInstance(this.applicationContext).orientationChangeListener = null
    }

    /**
     * Reads every extra that initData and the listeners depend on; wordList and shuFaType are
     * lateinit, so any use before this runs throws.
     */
    override fun initView() {
        super.initView()
        courseName = intent.getStringExtra("courseName")
        selectedWordIndex = intent.getIntExtra("wordSelectedIndex", 0)
        // The TypeToken keeps the List<String> element type, which a plain class literal would
        // lose to erasure.
        val type = object : TypeToken<List<String>>() {}.type
        wordList = Gson().fromJson(intent.getStringExtra("wordListJson"), type)


        // The cast throws if the "wordType" extra is missing or of another type.
        shuFaType = intent.getSerializableExtra("wordType") as KewenContentFragment.WordType


        findViewById<TextView>(R.id.courseNameText).text = courseName

        initPlayer()
        initSubviews()
        initEvent()

    }


    /**
     * Only starts the request; the result comes back through wordInfoData to dataObserver.
     */
    override fun initData() {
        val word = wordList[selectedWordIndex]
        mViewModel.getWordDetail(word)
    }

    /**
     * Runs for the first word and again after each change from the popup. When bishun_url is null,
     * the labels are filled but no video is set up.
     */
    override fun dataObserver() {
        mViewModel.wordInfoData.observe(this) {
            showSuccess()
            val wordInfo = it.sz_info
            updateViewWordInfo(wordInfo)

            wordInfo.apply {

                bishun_url?.let {
                    val dataSource = JZDataSource(bishun_url,  shengzi)
                    findViewById<AGVideo>(R.id.videoPlayer).setUp(
                        dataSource,
                        AGVideo.SCREEN_NORMAL,
                        JZMediaExo::class.java
                    )
                    findViewById<AGVideo>(R.id.videoPlayer).startVideo()
                }
            }
        }

    }


    private fun initPlayer() {
        findViewById<AGVideo>(R.id.videoPlayer).jzVideoListener = this


    }

    /**
     * Only the writeWord type gets writing tabs; every other type leaves tabShuFa empty.
     */
    private fun initSubviews() {
        when(shuFaType){
            KewenContentFragment.WordType.writeWord->{
                findViewById<TabLayout>(R.id.tabShuFa).addTab( findViewById<TabLayout>(R.id.tabShuFa).newTab().apply {text="硬笔书写"})
                findViewById<TabLayout>(R.id.tabShuFa).addTab( findViewById<TabLayout>(R.id.tabShuFa).newTab().apply {text="毛笔书写"})
                findViewById<TabLayout>(R.id.tabShuFa).addTab( findViewById<TabLayout>(R.id.tabShuFa).newTab().apply {text="说文解字"})

            }
            else->{

            }
        }



    }


    private fun initEvent() {
        findViewById<Button>(R.id.backBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                onBackPressed()
            }

        })

        // Acts only after word details have loaded. If the chosen URL is null, the `?: return`
        // leaves the current video as it is. For example, checking changeVideoBtn2 restarts the
        // player from 0 ms with qianbikaishu_url.
        findViewById<RadioGroup>(R.id.checkVideoTypeGroup).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {

                val detail = mViewModel.wordInfoData.value ?: return

                val word = detail.sz_info
                if(word!=null){
                    when(checkedId){
                        R.id.changeVideoBtn1->{
                            findViewById<AGVideo>(R.id.videoPlayer).changeUrl(JZDataSource(word.bishun_url?:return, word.shengzi),0L)
                        }
                        R.id.changeVideoBtn2->{
                            findViewById<AGVideo>(R.id.videoPlayer).changeUrl(JZDataSource(word.qianbikaishu_url?:return, word.shengzi),0L)
                        }
                        R.id.changeVideoBtn3->{
                            findViewById<AGVideo>(R.id.videoPlayer).changeUrl(JZDataSource(word.yingbikaishu_url?:return, word.shengzi),0L)
                        }
                    }
                }
            }

        })



        findViewById<TabLayout>(R.id.tabWord).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab:TabLayout.Tab?) {
                val detail = mViewModel.wordInfoData.value ?: return
                val word = detail.sz_info ?: return
                when(tab?.text){
                    "认识"->{

                    }
                    "辨用"->{


                    }
                    "造句"->{

                    }
                    "解义"->{

                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })
        // Matches on the tab label text, so these strings must equal the labels added in
        // initSubviews. Each selection restarts the player at 0 ms with that tab's URL.
        findViewById<TabLayout>(R.id.tabShuFa).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab:TabLayout.Tab?) {
                val detail = mViewModel.wordInfoData.value ?: return
                val word = detail.sz_info ?: return

                when(tab?.text){
                    "硬笔书写"->{

                        findViewById<AGVideo>(R.id.videoPlayer).changeUrl(JZDataSource(word.yingbikaishu_url, word.shengzi),0L)

                    }
                    "毛笔书写"->{

                        findViewById<AGVideo>(R.id.videoPlayer).changeUrl(JZDataSource(word.maobiouti_url, word.shengzi),0L)


                    }
                    "说文解字"->{
                        findViewById<AGVideo>(R.id.videoPlayer).changeUrl(JZDataSource(word.ziyuan_url, word.shengzi),0L)


                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

        })

        // The popup gets its own mutable copy of wordList and reports its choice through
        // selectedWordIndex. The choice is read only in onDismiss, so closing on the same word
        // does nothing. A new word first releases all videos, then requests fresh details, which
        // dataObserver uses to reload the player.
        findViewById<Button>(R.id.changeWordBtn).setOnClickListener{
            val popup = WordSelectorPopup(this@WordsActivity, wordList.toMutableList(), selectedWordIndex)
            XPopup.Builder(this@WordsActivity).setPopupCallback(object : SimpleCallback(){
                override fun onDismiss() {
                    val newSelectedWordIndex = popup.selectedWordIndex
                    if(selectedWordIndex!=newSelectedWordIndex){
                        Jzvd.releaseAllVideos()
                        selectedWordIndex = newSelectedWordIndex
                        val word = wordList[newSelectedWordIndex]
                        mViewModel.getWordDetail(word)
                    }

                }
            }).asCustom(popup ).show()
        }
    }


    /**
     * bihua is turned into text with toString before display; the other fields are set as they
     * come.
     */
    private fun updateViewWordInfo(item:WordInfo){
        findViewById<TextView>(R.id.pingYinValueText).text = item.duyin
        findViewById<TextView>(R.id.pianPangValueText).text = item.bushou
        findViewById<TextView>(R.id.biHuaValueText).text = item.bihua.toString()
        findViewById<TextView>(R.id.ziXingValueText) .text = item.jiegou

        findViewById<TextView>(R.id.wordBigText).text = item.shengzi
    }

    /**
     * In fullscreen, back only leaves fullscreen; otherwise it closes the activity.
     */
    override fun backClick() {
        if (findViewById<AGVideo>(R.id.videoPlayer).screen == AGVideo.SCREEN_FULLSCREEN) {
            Jzvd.backPress()
        } else {
            finish()
        }
    }

    /**
     * Rotates only a video that is current, playing or paused, and not in tiny mode. A reading of
     * 90 with a normal screen goes to landscape fullscreen. A reading of 10 or 350 while in
     * fullscreen goes back to normal. The range 45..315 also includes 180, and 315 itself counts
     * as landscape.
     */
    override fun orientationChange(orientation:Int) {
        if (Jzvd.CURRENT_JZVD != null && (findViewById<AGVideo>(R.id.videoPlayer).state== AGVideo.STATE_PLAYING || findViewById<AGVideo>(R.id.videoPlayer).state== AGVideo.STATE_PAUSE) && findViewById<AGVideo>(R.id.videoPlayer).screen != AGVideo.SCREEN_TINY) {
            if (orientation in 45..315 && findViewById<AGVideo>(R.id.videoPlayer).screen == AGVideo.SCREEN_NORMAL) {
                changeScreenFullLandscape(ScreenRotateUtils.getOrientationDirection())
            } else if (((orientation in 0..44) || (orientation > 315)) && findViewById<AGVideo>(R.id.videoPlayer).screen == AGVideo.SCREEN_FULLSCREEN) {
                changeScrenNormal()
            }
        }
    }

    private fun changeScrenNormal() {
        if (findViewById<AGVideo>(R.id.videoPlayer) != null && findViewById<AGVideo>(R.id.videoPlayer).screen == AGVideo.SCREEN_FULLSCREEN) {
            findViewById<AGVideo>(R.id.videoPlayer).autoQuitFullscreen()
        }
    }

    /**
     * The time is stored in Jzvd.lastAutoFullscreenTime, and fullscreen is entered again only
     * after more than 2000 ms. If the last switch was at 1000 ms, a rotation at 2500 ms is ignored
     * (1500 ms gap) and one at 3100 ms proceeds (2100 ms gap).
     */
    private fun changeScreenFullLandscape(x: Float) {
        if (findViewById<AGVideo>(R.id.videoPlayer) != null && findViewById<AGVideo>(R.id.videoPlayer).screen != AGVideo.SCREEN_FULLSCREEN) {
            if (System.currentTimeMillis() - Jzvd.lastAutoFullscreenTime > 2000) {
                findViewById<AGVideo>(R.id.videoPlayer).autoFullscreen(x)
                Jzvd.lastAutoFullscreenTime = System.currentTimeMillis()
            }
        }
    }


}
