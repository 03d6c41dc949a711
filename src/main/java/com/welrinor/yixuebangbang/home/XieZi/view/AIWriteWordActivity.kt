/*
 * Runs a handwriting screen that takes smart-pen dots from EventBus, draws them on a PaletteView,
 * groups finished strokes by writing cell and sends one cell's strokes to MarkScore for scoring.
 * initData reads the intent extras, and loadData asks the view model for either one word or a
 * whole page; the observers in dataObserver then fill aiWriteWordList and currentAIWriteWord and
 * refresh the labels. onReceiveDot sends each dot one way: a page change, a switch to another word
 * cell, the video area, an evaluation-area tap, or else drawing plus cacheDot into mEvalMap. A
 * score comes back through the MarkScore callback and is shown in AIReviewPopup, which replays the
 * cached strokes; dots are ignored while that popup is open. isStartEval is set by evalWriteWord
 * and cleared only when the loading popup is dismissed, so a new evaluation cannot start until the
 * previous one ends.
 */
package com.welrinor.yixuebangbang.home.XieZi.view

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.google.gson.Gson
import com.midatix.blesdk.command.KCCommand
import com.midatix.blesdk.interfaces.KCBLEException
import com.midatix.blesdk.model.KCDot
import com.midatix.blesdk.model.KCDotType
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.impl.LoadingPopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.velrevex.writescore.MarkScore
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.popup.AIReviewPopup
import com.welrinor.yixuebangbang.data.model.WordVideo
import com.welrinor.yixuebangbang.home.XieZi.data.AIWriteWord
import com.welrinor.yixuebangbang.home.XieZi.data.MarkScoreResult
import com.welrinor.yixuebangbang.home.XieZi.data.WordVideoType
import com.welrinor.yixuebangbang.home.XieZi.vm.AIWriteViewModel
import com.welrinor.yixuebangbang.home.word.view.CommonWordVideoActivity
import com.welrinor.yixuebangbang.midatix.KCEvaluationItem
import com.welrinor.yixuebangbang.midatix.PaletteView
import com.welrinor.yixuebangbang.midatix.SmartPen
import com.welrinor.yixuebangbang.midatix.bean.KCBleEvent
import com.welrinor.yixuebangbang.midatix.utils.GlobalUtil
import com.welrinor.yixuebangbang.midatix.utils.PaletteUtil2
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.utils.setDarkStatusIcon
import com.welrinor.yixuebangbang.utils.setStatusTransparent
import com.welrinor.yixuebangbang.utils.toast
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.roundToInt
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class AIWriteWordActivity : LifecycleActivity<AIWriteViewModel>() {

    companion object {
        const val TAG = "AIWriteActivity"
    }

    /** 笔设备标识 */
    private var currentDeviceKey: String = ""

    /** 页标识 */
    private var currentPageNum = 0
    /**
     * Word whose labels are shown and which is scored; it is null until a view-model result
     * arrives, and evalWriteWord and showEvalResult return early while it is null.
     */
    private var currentAIWriteWord: AIWriteWord? = null

    /** 开始触点 x坐标 */
    private var touchDotX = 0.0

    /** 开始触点 y坐标 */
    private var touchDotY = 0.0

    /** 选中生字索引 */
    private var wordIndex = 0

    /** 传入的生字集合 */
    private var wordList: List<String> = listOf()

    /** 获取到的生字列表 */
    private var aiWriteWordList: List<AIWriteWord> = listOf()
    private var writeWidth: Int = 0
    private var writeHeight: Int = 0

    private lateinit var mPaletteView: PaletteView

    // 笔事件
    private var isStartEval = false         // 开始评测标记
    /**
     * Re-entry guard for changeToWord, changeToPage and gotoSWJZ; each sets it and clears it
     * within the same call, so it only blocks a nested call during that call.
     */
    private var isStartEvent = false
    /**
     * Strokes of the last cell sent for scoring, kept so drawEvalItems can replay them in the
     * result popup; null until the first evaluation.
     */
    private var evalItemList: ArrayList<KCEvaluationItem>? = null
    /**
     * Key is the cell index from PaletteUtil2.wordPosition; the value holds that cell's strokes in
     * pen-up order. It is cleared when the word changes and when new page data arrives.
     */
    private val mEvalMap: HashMap<Int, ArrayList<KCEvaluationItem>> = HashMap()

    /**
     * Stroke being built: replaced on each PEN_DOWN and extended by PEN_MOVE and PEN_UP in
     * cacheDot.
     */
    private lateinit var evalItem: KCEvaluationItem

    /**
     * Set in onResume and cleared in onPause; onReceiveDot drops dots while it is false, so pen
     * input made while another screen, such as the video screen, is on top is neither drawn nor
     * cached.
     */
    private var isForeground = false
    /**
     * True from the result popup's onShow until its onDismiss.
     */
    private var isShowResult = false

    /**
     * Assigned in showEvalResult before the popup is shown; drawEvalItems relies on it and is
     * called only from that popup's onShow.
     */
    private lateinit var popupView: AIReviewPopup

    override fun getLayoutId() = R.layout.activity_ai_write_word

    override fun getLoadContentLayoutId() = android.R.id.content

    override fun onBackPressed() {
        finish()
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the pen controller and the EventBus registration made at the end of initView.
        GlobalUtil.getMultiPenController().destroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Palette size is read only once the window has focus, because the view is laid out by
        // then.
        if (hasFocus) {
            // 从 onCreate 中获取到的都是 0，只能在 onWindowFocusChanged 才能获取到正确的数据
            writeWidth = mPaletteView.width
            writeHeight = mPaletteView.height
        }
    }

    private fun getWord(): String? {
        return wordList.getOrNull(wordIndex)
    }

    override fun initView() {
        super.initView()

        // API 30 and above use the insets controller; older versions fall back to the
        // systemUiVisibility flags for the same immersive effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 隐藏导航栏，滑动时临时显示
            window.insetsController?.apply {
                hide(WindowInsets.Type.navigationBars())
                systemBarsBehavior =
                    WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            val decorView: View = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION//隐藏虚拟按键(导航栏)
                .or(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)//粘性效果
                .or(View.SYSTEM_UI_FLAG_FULLSCREEN)
                .or(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .or(View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        }

        // 设置状态栏图标的颜色
        setDarkStatusIcon(this, true)
        // 设置状态栏为透明
        setStatusTransparent(this)

        // mPaletteView must be assigned here before any dot handling; EventBus registration comes
        // last so no dot arrives before the palette and MarkScore are set up.
        initPaletteView()
        initEvent()
        initEvaluation()

        EventBus.getDefault().register(this)
    }

    override fun initData() {
        super.initData()
        // An empty device key or a page id of 0 means there is no pen or no page; loadData and
        // initPen branch on these.
        currentDeviceKey = intent.getStringExtra("penDeviceKey") ?: ""
        currentPageNum = intent.getIntExtra("pageId", 0)
        touchDotX = intent.getDoubleExtra("dotX", 0.0)
        touchDotY = intent.getDoubleExtra("dotY", 0.0)
        wordIndex = intent.getIntExtra("wordSelectedIndex", 0)
        val wordListJson = intent.getStringExtra("wordListJson") ?: ""
        if (wordListJson.isNotEmpty()) {
            // The extra is a comma-separated string, not JSON: "a,b,c" becomes ["a","b","c"].
            wordList = wordListJson.split(",")
        }

        loadData()
        initPen()
    }

    private fun initEvent() {
        // 返回键
        findViewById<AppCompatImageView>(R.id.back_btn).setOnClickListener {
            onBackPressed()
        }

        // A one-thread scheduler sends the clock after 1 s; on the main thread the power command
        // then follows at 2 s and the firmware command at 3 s.
        Executors.newScheduledThreadPool(1).schedule({
            sendTimeStamp()
        }, 1, TimeUnit.SECONDS)

        val mHandler = Handler(Looper.getMainLooper())
        mHandler.postDelayed({
            KCCommand.genFirmVersionCommand()
        }, 3000)
        mHandler.postDelayed({
            KCCommand.genPowerCommand()
        }, 2000)
    }

    private fun initPen() {
        // With no device key, mCurrentSmartPen stays null, so onDisconnect does nothing and no
        // reconnect callback is set.
        if (currentDeviceKey.isEmpty()) return
        mCurrentSmartPen = GlobalUtil.getMultiPenController().getSmartPen(currentDeviceKey)
        mCurrentSmartPen?.setReconnectCallback(object : SmartPen.ReconnectCallback {
            override fun onStartReconnect() {
                // The reconnect dialog goes through showLoadingDialog, so dismissing it also
                // clears isStartEval.
                showLoadingDialog("正在重新连接设备...")
            }

            override fun onReconnected(count: Int) {
                Log.i(TAG, "onReconnected: $count")
                hideLoadingDialog()
                toast("重新连接上设备")
            }

            override fun onReconnectFailed(exception: KCBLEException, count: Int) {
                Log.w(TAG, "onReconnectFailed: e = $exception, count = $count")
            }

            override fun onEndReconnect(exception: KCBLEException) {
                Log.w(TAG, "onEndReconnect: e = $exception")
                hideLoadingDialog()
                toast("重连失败，请检查设备蓝牙状态")
            }
        })
    }

    override fun dataObserver() {
        // 获取整页生字笔顺信息
        mViewModel.aiWritePage.observe(this) {
            // A page must hold at least three words, because the cell index below is clamped to
            // 0..2 and used directly.
            if (it.shengzi_list == null || it.shengzi_list.size < 3) {
                Log.e(TAG, "生字列表错误")
                toast("没有获取到字帖内容")
                return@observe
            }

            aiWriteWordList = it.shengzi_list
            // The touch point from the intent or from changeToPage picks the cell; any result
            // outside 0..2, such as -1, falls back to cell 0.
            var wordIndexTemp = PaletteUtil2.getWordIndex(touchDotX, touchDotY)
            if (wordIndexTemp <0 || wordIndexTemp > 2) {
                wordIndexTemp = 0
            }
            wordIndex = wordIndexTemp
            currentAIWriteWord = it.shengzi_list[wordIndex]
            updateUI()
            // Strokes from the previous page are dropped once the new page data is in.
            mPaletteView.clear()
            mEvalMap.clear()
        }

        // 获取单个字的笔顺信息
        mViewModel.aiWriteWord.observe(this) {
            // A single-word result replaces only the current word; the list and the canvas are
            // left as they are.
            currentAIWriteWord = it.sz_info
            updateUI()
        }

        mViewModel.requestLoadData.observe(this) {
            if (it.code != StateType.SUCCESS) {
                toast(it.msg)
            }
        }
    }

    private fun initPaletteView() {
        mPaletteView = findViewById(R.id.palette_view)
        mPaletteView.isSelected = true     // PaletteView 设为选中状态
        // 自定义转换
        mPaletteView.setConvertable { width, height, x, y ->
            PaletteUtil2.convert2WriteAreaXY(width, height, x, y)
        }
    }

    private fun loadData() {
        if (wordList.isNotEmpty()) {
            // A word list takes priority over a page id; the word comes from the wordSelectedIndex
            // extra.
            mViewModel.getAIWriteWordDetail(getWord()!!)
        } else if (currentPageNum > 0) {
            loadDataFromPage(currentPageNum)
        }
    }

    private fun loadDataFromPage(pageId: Int) {
        // The second argument is true only while no word has been loaded yet.
        mViewModel.getAIWritePageDetail(pageId, currentAIWriteWord == null)
    }

    private fun updateUI() {
        currentAIWriteWord?.also {
            // Labels are stroke count, radical, structure, character and pinyin, e.g. bihua 5
            // shows "5画".
            findViewById<TextView>(R.id.text_bh).text = "${it.bihua}画"
            findViewById<TextView>(R.id.text_bs).text = "${it.bushou}部"
            findViewById<TextView>(R.id.text_jg).text = it.jiegou
            findViewById<TextView>(R.id.text_sz).text = it.shengzi
            findViewById<TextView>(R.id.text_py).text = it.pinyin
        }
    }

    // region 评测

    private fun initEvaluation() {
        // Both onScore and onScoreError hide the loading popup, and its dismiss callback resets
        // isStartEval so the next evaluation can start.
        MarkScore.instance().init(this)
        MarkScore.instance().setCallBack(object : MarkScore.OnMethodCallback {

            override fun onInit() {
                Log.i(TAG, "MarkScore: 初始化完成")
            }

            override fun onInitError(ret: Int) {
                Log.e(TAG, "MarkScore: 初始化失败 $ret")
            }

            override fun onScore(json: String) {
                Log.e(TAG, "MarkScore: $json")
                hideLoadingDialog()
                showEvalResult(json)
            }

            override fun onScoreError(error: String) {
                Log.e(TAG, "MarkScore: $error")
                hideLoadingDialog()
                runOnUiThread { toast(error) }
            }
        })
    }

    /**
     * 发送时间戳，时间戳是毫秒，从1970年开始的时间
     */
    private fun sendTimeStamp() {
        // Sends the current epoch time in milliseconds to the pen.
        KCCommand.genUnixTime(System.currentTimeMillis())
    }

    /**
     * 获取笔的离线数据列表
     */
    private fun getPenOfflineDataList() {
        KCCommand.genOfflineDataLenCommand(true)
    }

    /**
     * 跳转微课视频
     */
    private fun gotoSWJZ() {
        // No video is opened while a score is pending.
        if (isStartEval) return
        if (isStartEvent) return
        isStartEvent = true

        if (currentAIWriteWord != null) {
            // Builds a one-item video list of type ZY, serialised to JSON for
            // CommonWordVideoActivity; nothing opens when no word is loaded.
            val aiWordVideoList = arrayListOf(WordVideo(WordVideoType.ZY, currentAIWriteWord!!.video_url))
            val json = Gson().toJson(aiWordVideoList)
            startActivity<CommonWordVideoActivity>("wordVideoListJson" to json)
        }
        isStartEvent = false
    }

    /**
     * 切换生字
     */
    private fun changeToWord(index: Int) {
        if (isStartEval) return
        Log.i(TAG, "切换生字到$index")
        if (isStartEvent) return
        isStartEvent = true
        wordIndex = index
        // getOrNull gives null past the list's end, and updateUI then leaves the old labels in
        // place.
        currentAIWriteWord = aiWriteWordList.getOrNull(index) // 切换生字
        // Opened with a word list and no page loaded: the list's word at that place is fetched.
        if (aiWriteWordList.isEmpty()) getWord()?.let { mViewModel.getAIWriteWordDetail(it) }
        mPaletteView.clear()           // 清除上一个生字的绘制内容
        mEvalMap.clear()               // 清除上一个生字的评测缓存
        updateUI()
        isStartEvent = false
    }

    /**
     * 切换页面
     */
    private fun changeToPage(pageId: Int, x: Double, y: Double) {
        if (isStartEval) return
        Log.i(TAG, "切换写字页面")
        if (isStartEvent) return
        isStartEvent = true

        // Stores the touch point so that the page observer can pick the cell from it after
        // loading.
        currentPageNum = pageId
        touchDotX = x
        touchDotY = y
        loadDataFromPage(pageId)
        isStartEvent = false
    }

    /**
     * 显示评测结果
     */
    private fun showEvalResult(result: String) {
        val currentAIWriteWord = this.currentAIWriteWord ?: return
        Log.i(TAG, "showEvalResult: $result")
        // Parses the MarkScore JSON into MarkScoreResult for the popup.
        val evalResult = Gson().fromJson(result, MarkScoreResult::class.java)
        popupView = AIReviewPopup(this@AIWriteWordActivity,
            currentAIWriteWord.shengzi, evalResult)
        XPopup.Builder(this)
            .setPopupCallback(object : SimpleCallback() {
                override fun onShow(popupView: BasePopupView) {
                    super.onShow(popupView)
                    isShowResult = true
                    // Replays the scored strokes onto the popup after it has appeared.
                    drawEvalItems()
                }

                override fun onDismiss(popupView: BasePopupView) {
                    super.onDismiss(popupView)
                    isShowResult = false
                }
            })
            .asCustom(popupView)
            .show()
    }

    /** ===================== 断连重连事件 ========================*/
    /**
     * 显示（断开连接）重连对话框
     */
    private fun showReconnectPopup() {
        // Confirm dialog with an empty title; reconnect runs only on confirm.
        XPopup.Builder(this).asConfirm("", "是否重连设备") {
            mCurrentSmartPen?.reconnect()
        }.show()
    }

    private fun drawEvalItems() {
        evalItemList ?: return
        // Clears the drawer first so repeated shows don't stack strokes.
        popupView.clearDrawer()
        evalItemList!!.forEach {
            popupView.onEvalItemEvent(it)
        }
    }

    /**
     * 发送评测计算内容
     */
    private fun evalWriteWord(position: Int) {
        val currentAIWriteWord = this.currentAIWriteWord ?: return
        // Returns without setting isStartEval when there is no word or no cached stroke for the
        // cell.
        val evalItemList = mEvalMap[position] ?: return
        if (isStartEval) return
        isStartEval = true
        /** 等比缩放为书写区域大小 */
        val writeSize = mPaletteView.width
        val writeRect = PaletteUtil2.writeRect1()
        // Ratio of the view's pixel width to the write rectangle's width; for example, a 900 px
        // view over a 300-unit rectangle gives 3.
        val writeScale = writeSize / (writeRect.right - writeRect.left)    // 写字区域的缩放比

        /** 准备 HWR 路径 */
        val hwrPathJson = evalItemList.map { item ->
            val posList = item.list.map { eval ->
                val ex = eval.x - item.startX
                val ey = eval.y - item.startY
                "${(ex * writeScale).roundToInt()},${(ey * writeScale).roundToInt()}"
            }
            posList.joinToString(",")
        }.joinToString("#")
        // Character size in the same scaled units, passed to MarkScore as a string.
        val textSize = (PaletteUtil2.getWordSize() * writeScale).roundToInt()
        Log.w(TAG, "${currentAIWriteWord.shengzi}, g_size: $textSize,  path: $hwrPathJson")

        /** 评测 */
        this.evalItemList = evalItemList
        MarkScore.instance().markscore(
            currentAIWriteWord.shengzi,
            "$textSize",
            hwrPathJson
        )

        /** 显示评测中的加载框 */
        showLoadingDialog("评测中...")
    }

    /**
     * 缓存数据
     * @param bean dot
     * @param penW penWidth
     */
    private fun cacheDot(bean: KCDot, penW: Float) {
        Log.i(TAG, "cacheDot: ${bean.type}")
        when (bean.type) {
            KCDotType.PEN_DOWN -> {
                // Each pen-down starts a new stroke carrying time, page, book and pen width from
                // the dot.
                evalItem = KCEvaluationItem()
                evalItem.time = bean.timeLong
                evalItem.page = bean.pageID
                evalItem.bookId = bean.bookID
                evalItem.lineWidth = penW
                val evalDot = KCEvaluationItem.KCEvaluationDot()
                evalDot.x = bean.get_x()
                evalDot.y = bean.get_y()
                evalDot.typeString = bean.type.toString()
                evalDot.lineWidth = penW
                evalItem.list.add(evalDot)
            }
            KCDotType.PEN_MOVE -> {
                val evalDot = KCEvaluationItem.KCEvaluationDot()
                evalDot.x = bean.get_x()
                evalDot.y = bean.get_y()
                evalDot.typeString = bean.type.toString()
                evalDot.lineWidth = penW
                evalItem.list.add(evalDot)
            }
            KCDotType.PEN_UP -> {
                // A stroke with fewer than two points before pen-up, i.e. pen-down without any
                // move, is dropped and its pen-up point is not added.
                if (evalItem.list.size < 2) {
                    Log.e(TAG, "cacheDot: 错误的一笔")
                    return
                }

                val evalDot = KCEvaluationItem.KCEvaluationDot()
                evalDot.x = bean.get_x()
                evalDot.y = bean.get_y()
                evalDot.typeString = bean.type.toString()
                evalDot.lineWidth = penW
                evalItem.list.add(evalDot)
                val firstDot = evalItem.list.firstOrNull() ?: return
                val lastDot = evalItem.list.lastOrNull() ?: return

                // 中点所在的生字区域
                val position = PaletteUtil2.wordPosition(
                    ((firstDot.x + lastDot.x) / 2).toFloat(),
                    ((firstDot.y + lastDot.y) / 2).toFloat()
                )
                // Strokes that fall in an evaluation area are not cached, since a tap there starts
                // scoring instead.
                if (position.isEval) {
                    // 中点在评测区域内
                    return
                }
                Log.i(TAG, "cacheDot: 第${position.index}的一笔结束")
                // Cell bounds are copied onto the stroke so that evalWriteWord can offset points
                // by startX and startY.
                evalItem.startX = position.startX
                evalItem.startY = position.startY
                evalItem.endX = position.endX
                evalItem.endY = position.endY

                // Adds the stroke to its cell's list, creating the list on that cell's first
                // stroke.
                var evalItems = mEvalMap[position.index]
                if (evalItems == null) {
                    evalItems = arrayListOf(evalItem)
                    mEvalMap[position.index] = evalItems
                } else {
                    evalItems.add(evalItem)
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    // endregion


    // region itep event

    // 当前操作的笔
    private var mCurrentSmartPen: SmartPen? = null


    /**
     * 获取固件版本
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetFirmwareVersion(event: KCBleEvent.FirmwareVersion.Get) {
        Log.d(TAG, "onGetFirmwareVersion: ${event.version}")
        // Shows the firmware version as the action bar title when an action bar exists.
        supportActionBar?.title = event.version
    }

    /**
     * 接收当前电量信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceivePower(event: KCBleEvent.ReceivePower) {
        Log.d(TAG, "onReceivePower: ${event.power}")
    }

    /**
     * 接收点阵笔内部存储容量，bytes
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMemorySize(event: KCBleEvent.ReceiveMemorySize) {
        Log.d(TAG, "onReceiveMemorySize: ${event.size}")
    }

    /**
     * 接收自动关机时间
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveShutdownTimeout(event: KCBleEvent.ReceiveShutDownTimeout.Read) {
        Log.d(TAG, "onReceiveShutdownTimeout: ${event.value}")
    }


    /**
     * 断开蓝牙连接
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDisconnect(event: KCBleEvent.Disconnect) {
        Log.w(TAG, "onDisconnect")
        mCurrentSmartPen?.also {
            // A count of 0 means no automatic reconnect is running, so the user is asked;
            // otherwise the reconnect callback already shows progress.
            if (it.reconnectCount == 0) showReconnectPopup()  // 没有重连才显示
        }
    }

    /**
     * 笔数据回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveDot(event: KCBleEvent.ReceiveDot) {
        if (!isForeground) return
        if (isShowResult) return  // 显示结果时不接收数据

        val dot: KCDot = event.dot
        val page_id: Int = dot.pageID
        val type = dot.type
        val x: Double = dot.get_x()
        val y: Double = dot.get_y()
        Log.i(TAG, "onReceiveDot: page_id = $page_id, type = $type, x = $x, y = $y")


        // 异常的页码，做一个保护上层代码的保护
        if (dot.pageID >= 2000) {
            Log.e(TAG, "异常的页码")
            return
        }

        // With a word list and no page yet, the first pen-down fixes the current page, so it does
        // not count as a page change. Without a word list it loads its page as a page change does.
        if (currentPageNum == 0 && wordList.isNotEmpty() && dot.type == KCDotType.PEN_DOWN) {
            currentPageNum = dot.pageID
        }
        // Note: 数据的页码应该跟当前页码一致
         if (dot.pageID != currentPageNum) {
            // 页面切换
             changeToPage(dot.pageID, dot.get_x(), dot.get_y())
            return
        }

        // Pen width of 0.9 dp in pixels, stored on every cached point.
        val penW = GlobalUtil.dp2px(0.9f)
        if (dot.type == KCDotType.PEN_DOWN) {
            // 判断是否切换了生字
            val index = PaletteUtil2.getWordIndex(dot.get_x(), dot.get_y()) // 当前书写区域的生字索引
            // A pen-down in another cell switches the word, and that dot is not drawn.
            if (index >= 0 && index != wordIndex) {
                changeToWord(index)
                return
            }

            if (PaletteUtil2.isInSWJZ(dot, wordIndex)) {
                gotoSWJZ()
                return
            }

            // 开始写字评测
            val position = PaletteUtil2.wordPosition(dot.get_x().toFloat(), dot.get_y().toFloat())
            Log.w(TAG, "Word is in ${position.index}, isEval ${position.isEval}, wordRect: (${position.startX},${position.startY}) (${position.endX},${position.endY})")
            // A pen-down in an evaluation area scores the cached strokes of that cell and is not
            // drawn.
            if (position.isEval) {
                // 评测区域内落笔
                evalWriteWord(position.index)
                return
            }
        }
        // Only dots that the palette accepts are cached for scoring.
        if (mPaletteView.onDotEvent(dot)) {
            cacheDot(dot, penW)
        }
    }

    // endregion

    // region loadingDialog

    private var loadingPopup: LoadingPopupView? = null

    private fun showLoadingDialog(content: String) {
        // Only one loading popup is shown at a time; a second call while it is open keeps the
        // first text.
        if (loadingPopup?.isShow == true) return
        loadingPopup = XPopup.Builder(this)
            .setPopupCallback(object : SimpleCallback() {
                override fun onDismiss(popupView: BasePopupView?) {
                    super.onDismiss(popupView)
                    // The only place in this class that clears isStartEval.
                    isStartEval = false
                }
            })
            .dismissOnTouchOutside(false)
            .asLoading(content)
        loadingPopup?.show()
    }

    // 切换到主线程关闭加载框
    private fun hideLoadingDialog() {
        // runOnUiThread lets the MarkScore and reconnect callbacks close the popup from whatever
        // thread calls them.
        runOnUiThread {
            loadingPopup?.dismiss()
        }
    }

    // endregion
}
