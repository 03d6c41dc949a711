/*
 * Shows details for one entry of a word list passed in as JSON, or for a single word passed in
 * from search, using either a Chinese-character panel or a pinyin panel. initData parses the
 * intent extras and asks WordDetalViewModel for character or pinyin details, choosing by whether
 * the entry's first character is a Han character. dataObserver receives each result, stores it in
 * wordInfo or pinYingInfo (clearing the other), refreshes the views and plays the pronunciation.
 * The previous and next buttons move selectedWordIndex and request again behind a loading popup
 * that the observers hide. One shared MediaPlayer plays audio and Jzvd plays videos full screen;
 * both are paused or released on pause, back and destroy.
 */
package com.welrinor.yixuebangbang.home.word.view

import android.media.MediaPlayer
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.Observer

import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.home.XieZi.data.Word
import com.welrinor.yixuebangbang.home.XieZi.data.WordType
import com.welrinor.yixuebangbang.home.kewen.data.bean.WordInfo
import com.welrinor.yixuebangbang.home.kewen.view.ShufaXingshangActivity
import com.welrinor.yixuebangbang.home.word.data.PinYingInfo
import com.welrinor.yixuebangbang.home.word.vm.WordDetalViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.LogUtils

import java.util.regex.Pattern

import kotlinx.android.synthetic.main.activity_word_detail.*

import org.jetbrains.anko.startActivity

class WordDetailActivity : LifecycleActivity<WordDetalViewModel>() {



    // 单词数组
    private lateinit var wordList: List<Word>
    // 被选择的单词
    private var selectedWordIndex = 0
    /**
     * Created in initMediaPlayer, then reset and re-prepared by setup for every new url. It is
     * released and nulled on back and destroy, after which the safe calls in startPlay and
     * pauseAudio do nothing.
     */
    private var mediaPlayer: MediaPlayer?=null
    // 从搜搜页面带来的单词
    private var wordInfo:WordInfo?=null
    /**
     * Set only by the pinyin observer, which also nulls wordInfo; the word observer nulls this
     * one. After either observer runs, only the matching panel's buttons have data to act on.
     */
    private var pinYingInfo:PinYingInfo?=null
    /**
     * Built anew by showLoadingDialog whenever no popup is currently showing.
     */
    private var loadingPopup: LoadingPopupView?=null
    companion object{
        const val TAG = "WordDetailActivity"
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_word_detail
    }

    /**
     * Jzvd.backPress returns true when a video player consumed the back press, for example by
     * leaving full screen, so the activity stays open in that case.
     */
    override fun onBackPressed() {
        if(Jzvd.backPress()){
            return
        }
        mediaPlayer?.release()
        mediaPlayer = null
        finish()
    }

    /**
     * Stops any playing video and pauses audio without releasing the player, so the next tap can
     * replay the sound.
     */
    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
        this.pauseAudio()
    }

    override fun onDestroy() {
        super.onDestroy()
        mediaPlayer?.release()
        mediaPlayer=null
    }

    /**
     * selectedWordIndex defaults to 0 when the "wordSelectedIndex" extra is absent.
     * initMediaPlayer must run for setup and startPlay to have a player to act on.
     */
    override fun initView() {
        super.initView()
        selectedWordIndex = intent.getIntExtra("wordSelectedIndex",0)
        initTabLayout()
        initEvent()
        this.initMediaPlayer()
    }

    override fun initData() {
        super.initData()
        // A present "wordListJson" extra means list mode; otherwise the activity shows one word
        // from search.
        val json =intent.getStringExtra("wordListJson")
        if(json!=null){
            val gson = Gson()
            val listType = object :TypeToken<List<Word>>() {}.type
            // The TypeToken keeps the generic element type, so Gson builds Word objects for the
            // list elements.
            wordList = gson.fromJson(json,listType)
            // An empty list shows the empty page and sends no request.
            if(wordList.size<=0){
                showEmpty()
                return
            }


            // The passed index must lie in 0 until wordList.size. The first character of shengzi
            // picks the request: a Han character goes to getWordDetail, anything else to
            // getPinYingDetail, so shengzi must not be empty.
            val word = wordList.get(selectedWordIndex)
            // 校验字是否是汉字
            if(isHanZi(word.shengzi[0])){
                mViewModel.getWordDetail(word.shengzi)
            }else{
                mViewModel.getPinYingDetail(word.shengzi)
            }


        }else{
            // 从搜索页面搜索出来的字
            val searchWord = intent.getStringExtra("searchWord")
            val gson = Gson()
            val wordInfoType = object :TypeToken<WordInfo>() {}.type
            // Search mode fills the views and starts the sound directly from the parsed WordInfo,
            // without a ViewModel request.
            wordInfo=gson.fromJson(searchWord,wordInfoType)
            if(wordInfo!=null){
               // A one-element list lets updateNavAndIndex show "1/1" and makes both prev and next
               // show their boundary toasts.
               wordList=arrayListOf(Word(WordType.writeWord,wordInfo!!.shengzi))
                updateViewWordInfo(wordInfo!!)
                setup(wordInfo!!.duyin_url,"")
                this.startPlay()
            }
            showSuccess()


        }

    }

    /**
     * Recomputes which panel is visible from the current entry's first character. For a Han
     * character, updateFunc and updateTab also rebuild the writing buttons and tabs for the
     * entry's type and grade.
     */
    override fun onResume() {
        super.onResume()
        // An empty list shows the empty page only (initData).
        if(wordList.isEmpty()) return

        updateNavAndIndex()

        if(isHanZi(wordList.get(selectedWordIndex).shengzi[0])){
            pinYinDetailScrollView.visibility = View.INVISIBLE
            wordDetailScrollView.visibility = View.VISIBLE

            updateFunc()
            updateTab()
        }else{
            pinYinDetailScrollView.visibility = View.VISIBLE
            wordDetailScrollView.visibility = View.INVISIBLE
        }

    }

    private fun initEvent(){
        backButton.setOnClickListener {
            this.onBackPressed()
        }

        // One listener maps each video button id to one url field of wordInfo and opens it full
        // screen, titled with shengzi. When wordInfo is null, as on the pinyin panel, taps do
        // nothing.
        val stAndPlayListener = View.OnClickListener{ view ->
            if(view!=null){
                when(view.id){
                    R.id.buttonOuti->{
                        wordInfo?.let {
                            val dataSource = JZDataSource(it.maobiouti_url,it.shengzi)
                            JzvdStd.startFullscreenDirectly(this@WordDetailActivity, JzvdStd::class.java,
                                dataSource)
                        }
                    }
                    R.id.buttonYanti->{
                        wordInfo?.let {
                            val dataSource = JZDataSource(it.maobiyanti_url,it.shengzi)
                            JzvdStd.startFullscreenDirectly(this@WordDetailActivity, JzvdStd::class.java,
                                dataSource)
                        }
                    }
                    R.id.buttonBisun->{
                        wordInfo?.let {
                            val dataSource = JZDataSource(it.bishun_url,it.shengzi)
                            JzvdStd.startFullscreenDirectly(this@WordDetailActivity, JzvdStd::class.java,
                                dataSource)
                        }
                    }
                    R.id.buttonBanshu->{
                        wordInfo?.let {
                            val dataSource = JZDataSource(it.banshu_url,it.shengzi)
                            JzvdStd.startFullscreenDirectly(this@WordDetailActivity, JzvdStd::class.java,
                                dataSource)
                        }
                    }
                    R.id.buttonQianbi->{
                        wordInfo?.let {
                            val dataSource = JZDataSource(it.qianbikaishu_url,it.shengzi)
                            JzvdStd.startFullscreenDirectly(this@WordDetailActivity, JzvdStd::class.java,
                                dataSource)
                        }
                    }
                    R.id.buttonZhongxingbi->{
                        wordInfo?.let {
                            val dataSource = JZDataSource(it.zhongxingbi_url,it.shengzi)
                            JzvdStd.startFullscreenDirectly(this@WordDetailActivity, JzvdStd::class.java,
                                dataSource)
                        }
                    }
                    R.id.buttonZiyuan->{
                        wordInfo?.let {
                            val dataSource = JZDataSource(it.ziyuan_url,it.shengzi)
                            JzvdStd.startFullscreenDirectly(this@WordDetailActivity, JzvdStd::class.java,
                                dataSource)
                        }
                    }
                    R.id.buttonYanbian->{
                        wordInfo?.let {
                            val dataSource = JZDataSource(it.yanbian_url,it.shengzi)
                            JzvdStd.startFullscreenDirectly(this@WordDetailActivity, JzvdStd::class.java,
                                dataSource)
                        }
                    }
                    else->{
                        Log.i(TAG,"点击了...e")
                    }
                }
            }
        }
        buttonZiyuan.setOnClickListener(stAndPlayListener)
        buttonYanbian.setOnClickListener(stAndPlayListener)
        buttonBisun.setOnClickListener(stAndPlayListener)
        buttonBanshu.setOnClickListener(stAndPlayListener)
        buttonZhongxingbi.setOnClickListener(stAndPlayListener)
        buttonQianbi.setOnClickListener(stAndPlayListener)
        buttonOuti.setOnClickListener(stAndPlayListener)
        buttonYanti.setOnClickListener(stAndPlayListener)

        // Plays the pinyin's write_url full screen, titled with the pinyin; does nothing until a
        // pinyin result has arrived.
        buttonShuXie.setOnClickListener {
            pinYingInfo?.let {
                val dataSource = JZDataSource(it.write_url,it.pinyin)
                JzvdStd.startFullscreenDirectly(this, JzvdStd::class.java,
                    dataSource)
            }
        }
        // Serializes sfxs_list to JSON and hands it to ShufaXingshangActivity as the
        // "shufaListJson" extra.
        buttonShufa.setOnClickListener {

            if(wordInfo==null){
                return@setOnClickListener
            }
            val gson=Gson()
            val json = gson.toJson(wordInfo!!.sfxs_list)
            startActivity<ShufaXingshangActivity>("shufaListJson" to json)
        }



        // Tapping the big character replays duyin_url; setup resets and re-prepares the player, so
        // each tap starts from the beginning.
        wordTextContentView.setOnClickListener {
            wordInfo?.let {
                setup(it.duyin_url,"")
                this.startPlay()
            }
        }
        // A pinyin result may carry no audio url; the tap is then ignored.
        pinYinTextContentView.setOnClickListener {
            pinYingInfo?.let {
                if(it.duyin_url==null){
                    return@setOnClickListener
                }
                setup(it.duyin_url,"")
                this.startPlay()
            }
        }
        // Index 0 shows a toast and stops there. selectedWordIndex changes right after the request
        // is sent, so the observer reads the new index when data arrives. Example: on entry 3 of 5
        // (index 2), a tap requests wordList[1], and "2/5" is shown once the result comes back.
        preWordButton.setOnClickListener {
            val index=selectedWordIndex-1
            if(index<0){
                val toast = Toast.makeText(this,"已经是第一个了", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            val word = wordList.get(index)
            showLoadingDialog()
            if(isHanZi(word.shengzi[0])){
                mViewModel.getWordDetail(word.shengzi)
            }else{
                mViewModel.getPinYingDetail(word.shengzi)
            }
            selectedWordIndex = index


        }
        // At the last index size-1, the next index equals size and only the toast appears.
        // Example: with 5 entries, index 4 gives 5 and stops.
        nextWordButton.setOnClickListener {
            val index=selectedWordIndex+1
            if(index>=wordList.size){
                val toast = Toast.makeText(this,"已经是最后一个了", Toast.LENGTH_SHORT)
                toast.show()
                return@setOnClickListener
            }
            val word = wordList.get(index)

            showLoadingDialog()
            if(isHanZi(word.shengzi[0])){
                mViewModel.getWordDetail(word.shengzi)
            }else{
                mViewModel.getPinYingDetail(word.shengzi)
            }
            selectedWordIndex=index
        }

    }


    /**
     * Returns the window's content frame id as the load-content layout for the base activity.
     */
    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }
    override fun dataObserver() {


        // Switches to the character panel, refreshes every character view, nav, buttons and tabs,
        // hides the loading popup, and then autoplays duyin_url.
        mViewModel.wordInfoData.observe(this, Observer {

            wordInfo= it.sz_info
            pinYingInfo =null

            pinYinDetailScrollView.visibility = View.INVISIBLE
            wordDetailScrollView.visibility = View.VISIBLE

            // 更新UI
            updateViewWordInfo(it.sz_info)
            updateNavAndIndex()
            updateFunc()
            updateTab()
            hideLoadingDialog()
            setup(it.sz_info.duyin_url,"")
            startPlay()

        })
        // Switches to the pinyin panel and updates it. return@Observer leaves the lambda when
        // there is no audio url; by then the views are updated and the popup is hidden.
        mViewModel.pinYingInfoData.observe(this, Observer {
            pinYingInfo=it.py_info
            wordInfo = null

            pinYinDetailScrollView.visibility = View.VISIBLE
            wordDetailScrollView.visibility = View.INVISIBLE

            pinYingInfo?.let {
                updateViewPinYingInfo(it)
            }
            updateNavAndIndex()

            hideLoadingDialog()

            pinYingInfo?.let {
                if(it.duyin_url==null){
                    return@Observer
                }
                setup(it.duyin_url,"")
                this.startPlay()
            }

        })


    }


    /**
     * The listener matches tabs by their display text, so these labels must equal the ones
     * updateTab creates. It ignores selection while wordInfo is null.
     */
    private fun initTabLayout(){
       findViewById<TabLayout>(R.id.tabWordExtInfo).addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
           override fun onTabReselected(tab: TabLayout.Tab?) {
           }

           override fun onTabUnselected(tab: TabLayout.Tab?) {
           }

           override fun onTabSelected(tab: TabLayout.Tab?) {
               if(wordInfo==null){
                   return
               }
               tab?.let {
                   when(it.text){
                       "组词"->{
                           // Commas in zuci become two spaces; for example "a,b" becomes "a  b".
                           findViewById<TextView>(R.id.wordDescText).text=wordInfo!!.zuci.replace(",","  ")
                       }
                       "造句"->{
                           // Joins the non-empty zaoju of every zuci_list item with newlines. For
                           // example, items "", "X", "Y" give "X\nY", with no leading newline
                           // because a separator is added only once zaoju has content.
                           var zaoju=""
                           wordInfo!!.zuci_list?.let {
                               for(item in it){
                                   if(item.zaoju.length>0){
                                       if(zaoju.length>0){
                                           zaoju+="\n"
                                       }
                                       zaoju+=item.zaoju
                                   }
                               }
                           }

                           findViewById<TextView>(R.id.wordDescText).text=zaoju
                       }
                       "辨用"->{
                           // A null value shows an empty text.
                           findViewById<TextView>(R.id.wordDescText).text=wordInfo!!.bianyongzi?:""
                       }
                       "释义"->{
                           findViewById<TextView>(R.id.wordDescText).text=wordInfo!!.jieshi?:""
                       }
                   }
               }
           }
       })


    }

    /**
     * knowWord entries get all four tabs. Other types read the leading digit of selectedGrade: 1–2
     * give two tabs, 3–4 three, and anything else four. For example, a grade string starting with
     * "3" gives 组词, 造句, 辨用. toInt throws if that first character is not a digit.
     */
    private fun updateTab(){
        val wordType=wordList.get(selectedWordIndex).type
        val tabTexts: List<String>
        when(wordType){
            WordType.knowWord->{
                tabTexts = arrayListOf("组词","造句","辨用","释义")
            }
            else->{
                val  gradeInfo =UserContext.getInstance().selectedGrade
                val  grade ="${gradeInfo.substring(0,1)}".toInt()
                if(grade in 1..2){
                    tabTexts = arrayListOf("组词","造句")

                }else if(grade in 3..4){
                    tabTexts = arrayListOf("组词","造句","辨用")
                } else{
                    tabTexts = arrayListOf("组词","造句","辨用","释义")
                }
            }
        }

        // Clearing and re-adding rebuilds the tabs for the current entry. The first tab added to
        // an empty TabLayout becomes selected, which runs onTabSelected and shows that tab's text.
        findViewById<TabLayout>(R.id.tabWordExtInfo).removeAllTabs()

        for(item in tabTexts){
            val tab =findViewById<TabLayout>(R.id.tabWordExtInfo).newTab()
            tab.text=item
            findViewById<TabLayout>(R.id.tabWordExtInfo).addTab(tab)
        }
    }

    /**
     * duyin can hold several readings separated by commas, and only the first is shown; for
     * example "a,b" shows "a". The "结构" text is stripped from jiegou. If the image fails to load,
     * small_girl_img is shown.
     */
    private fun updateViewWordInfo(wordInfo: WordInfo){

        var yinjiao = wordInfo.duyin
        yinjiao=yinjiao.split(",").first()
        findViewById<TextView>(R.id.pingYinValueText).text=yinjiao
        findViewById<TextView>(R.id.pianPangValueText).text=wordInfo.bushou
        findViewById<TextView>(R.id.biHuaValueText).text=wordInfo.bihua.toString()
        val jiegou = wordInfo.jiegou.replace("结构","")
        findViewById<TextView>(R.id.ziXingValueText).text=jiegou
        findViewById<TextView>(R.id.wordBigText).text=wordInfo.shengzi
        findViewById<TextView>(R.id.wordDescText).text=wordInfo.zuci.replace(",","  ")

        Glide.with(this)
            .load(wordInfo.sz_pic_url)
            .error(R.mipmap.small_girl_img)
            .into(findViewById<ImageView>(R.id.wordImage))
    }
    /**
     * Fills the pinyin panel. The image falls back to small_girl_img on a load error.
     */
    private fun updateViewPinYingInfo(pinYingInfo: PinYingInfo){
        findViewById<TextView>(R.id.pinYinBigText).text=pinYingInfo.pinyin

        findViewById<TextView>(R.id.faYinMethodText).text=pinYingInfo.method

        Glide.with(this)
            .load(pinYingInfo.image_url)
            .error(R.mipmap.small_girl_img)
            .into(findViewById<ImageView>(R.id.pinYinImage))
    }
    /**
     * The title joins the entry type's toString and shengzi with "--". The counter is 1-based:
     * index 0 of 5 shows "1/5".
     */
    private fun updateNavAndIndex(){
        val word = wordList.get(selectedWordIndex)
        findViewById<TextView>(R.id.navTitleText).text="${word.type.toString()}--${word.shengzi}"
        findViewById<TextView>(R.id.wordIndexText).text="${selectedWordIndex+1}/${wordList.size}"
    }

    /**
     * knowWord hides both the pen and calligraphy rows. Otherwise a leading grade digit above 2
     * shows both rows with buttonZhongxingbi instead of buttonQianbi. A digit of 2 or less, for
     * example "2", shows only the pen row, with buttonQianbi.
     */
    private fun updateFunc(){
        val wordType=wordList.get(selectedWordIndex).type
        when(wordType){
            WordType.knowWord->{
                findViewById<LinearLayout>(R.id.penTypeContent).visibility=View.GONE
                findViewById<LinearLayout>(R.id.shufaTypeContent).visibility=View.GONE
            }
            else->{
                val  gradeInfo =UserContext.getInstance().selectedGrade
                val  grade =gradeInfo.substring(0,1)
                if(grade.toInt()>2){
                    findViewById<LinearLayout>(R.id.penTypeContent).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.shufaTypeContent).visibility=View.VISIBLE

                    findViewById<ImageButton>(R.id.buttonQianbi).visibility=View.GONE
                    findViewById<ImageButton>(R.id.buttonZhongxingbi).visibility=View.VISIBLE
                }else{
                    findViewById<LinearLayout>(R.id.penTypeContent).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.shufaTypeContent).visibility=View.GONE

                    findViewById<ImageButton>(R.id.buttonQianbi).visibility=View.VISIBLE
                    findViewById<ImageButton>(R.id.buttonZhongxingbi).visibility=View.GONE

                }
            }
        }
    }


    /**
     * Compiles the pattern on each call and matches the single character against U+4E00–U+9FA5.
     * Latin letters, digits and accented pinyin letters return false.
     */
    fun isHanZi(c: Char): Boolean {
        return Pattern.compile("[\\u4e00-\\u9fa5]+").matcher(c.toString()).matches()
    }

    // 声音播放
    private fun initMediaPlayer(){
        mediaPlayer= MediaPlayer()
    }

    /**
     * An empty url returns before reset, so the player keeps its previous source. prepare() is
     * synchronous, so startPlay can follow directly; errors from setDataSource or prepare are only
     * logged.
     */
    private fun setup(url: String, name: String) {


        if(url.length==0){
            return
        }

        mediaPlayer?.let {
            it.reset()
            try{
                it.setDataSource(url)
                it.prepare()
            }catch (e: Exception){
                LogUtils.e(TAG,"${e.toString()}")

            }
        }
    }
    private fun startPlay() {


        // Does nothing once the player has been released and nulled.
        mediaPlayer?.start()
    }
    /**
     * Called from onPause; the prepared source stays loaded for later replay.
     */
    private fun pauseAudio(){

        mediaPlayer?.pause()
    }


    /**
     * If a popup is already showing, no second one is stacked. Rapid taps still send their
     * requests but share the one popup.
     */
    private fun showLoadingDialog(){
        loadingPopup?.let {
            if( it.isShow){
                return
            }
        }
        loadingPopup =XPopup.Builder(this).asLoading("加载中")
        loadingPopup?.show()
    }
    /**
     * Dismisses the most recently built popup, if any; observers call this on every result.
     */
    private fun hideLoadingDialog(){

        loadingPopup?.dismiss()
    }

}
