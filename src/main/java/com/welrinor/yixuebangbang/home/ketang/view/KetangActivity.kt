/*
 * Lists the courses of one classroom type and opens the one the user taps. The type and an
 * optional home-function type come from intent extras. They choose the title, the LiveData watched
 * in dataObserver and the view-model call made in loadData. loadData uses the grade and semester
 * stored in UserContext, and the results arrive through the observer, which fills either the plain
 * list or a new calligraphy adapter. Taps check the course's isEnable and then start a page,
 * passing the lesson list as JSON with the tapped index. Calligraphy courses first load their
 * knowledge points on expand.
 */
package com.welrinor.yixuebangbang.home.ketang.view

import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.component.widgets.popup.GradeTextBookSelectorPopup
import com.welrinor.yixuebangbang.component.widgets.popup.GradeTextbookSelectorListener
import com.welrinor.yixuebangbang.data.event.JiaocaiGradeChangeEvent
import com.welrinor.yixuebangbang.home.XieZi.view.XieZiActivity
import com.welrinor.yixuebangbang.home.guoxue.view.GuoxueVideoActivity
import com.welrinor.yixuebangbang.home.ketang.data.HomeFunType
import com.welrinor.yixuebangbang.home.ketang.data.KetangSection
import com.welrinor.yixuebangbang.home.ketang.data.KetangType
import com.welrinor.yixuebangbang.home.ketang.vm.KetangViewModel
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.view.SongduActivity
import com.welrinor.yixuebangbang.home.kewen.view.TingxieSelectActivity
import com.welrinor.yixuebangbang.home.kewenSource.view.KewenSourceActivity
import com.welrinor.yixuebangbang.home.shufa.view.ShufaVideoActivity
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.toast

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/**
 * 课堂课程列表页：所选年级学期的语文课文（单元为分组头）、书法课堂所选教材的课程、国学课堂的课程。
 * 未解锁的课程（KetangViewModel 计算）只提示不打开；课文进入课程功能页，从首页功能按钮进来时
 * （ketangFunType）直接打开该功能的页面；书法课程展开后列出知识点，知识点打开书法视频。
 */
class KetangActivity : LifecycleActivity<KetangViewModel>(), ExpandKetangAdapter.KeTangAdapterListener {

    /**
     * LOCKED_TIPS is the toast used by all three tap paths when a course is not enabled.
     */
    companion object {
        const val TAG = "KetangActivity"
        const val LOCKED_TIPS = "开通会员后才能学习该课程"
    }

    /**
     * Set from the "ketangType" extra in initView; the cast throws if that extra is missing, so
     * callers must always pass it.
     */
    private lateinit var ketangType: KetangType
    /**
     * Null when no home function started the page; titleText and openKetang then fall back to the
     * classroom defaults.
     */
    private var homeFunType: HomeFunType? = null

    /**
     * 课文、国学课程列表，未解锁的课程显示锁
     */
    private val ketangAdapter by lazy {
        // The first layout is for unit header rows, the second for lesson rows.
        KetangAdapter(R.layout.item_ketang_section, R.layout.item_ketang)
    }

    /**
     * 书法课程列表，每次加载新列表时重建，展开状态按位置保存
     */
    private var expandAdapter: ExpandKetangAdapter? = null

    override fun getLayoutId() = R.layout.activity_ketang

    override fun getLoadContentLayoutId() = R.id.ketangContent

    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        // Read before super.initView(), which runs dataObserver.
        ketangType = intent.getSerializableExtra("ketangType") as KetangType
        // The safe cast leaves null when the extra is absent or of another type.
        homeFunType = intent.getSerializableExtra("ketangFunType") as? HomeFunType
        super.initView()
        findViewById<TextView>(R.id.ketangTitleText).text = titleText()
        findViewById<RecyclerView>(R.id.rycKetang).apply {
            layoutManager = LinearLayoutManager(this@KetangActivity)
            // Calligraphy lists get their adapter only when data arrives, in dataObserver.
            if (!isShufa()) adapter = ketangAdapter
        }
        // Positions include unit header rows, which openKetang ignores.
        ketangAdapter.setOnItemClickListener { _, _, position ->
            openKetang(position)
        }
        findViewById<Button>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }
        findViewById<Button>(R.id.changeButton).setOnClickListener {
            showGradeTextbookPopup()
        }
    }

    override fun initData() {
        super.initData()
        loadData()
    }

    /**
     * The retry from the error or empty page shows loading again and repeats the same request.
     */
    override fun reLoad() {
        super.reLoad()
        showLoading()
        loadData()
    }

    /**
     * Only the LiveData matching ketangType is observed, so results of the other lists never reach
     * this page.
     */
    override fun dataObserver() {
        val listData = when (ketangType) {
            KetangType.yingbiShufa, KetangType.maobiShufa -> mViewModel.shuFaListData
            KetangType.guoxueJingdian -> mViewModel.guoxueListData
            else -> mViewModel.keWenListData
        }
        listData.observe(this) {
            // An empty result shows the empty page and leaves the adapter's previous rows as they
            // were.
            if (it.isEmpty()) {
                showEmpty()
                return@observe
            }
            showSuccess()
            if (isShufa()) {
                // A fresh adapter each time drops the expanded state of the previous list.
                expandAdapter = ExpandKetangAdapter(R.layout.item_ketang_section, R.layout.item_ketang_expand).apply {
                    setKeTangItemAdapterListener(this@KetangActivity)
                    findViewById<RecyclerView>(R.id.rycKetang).adapter = this
                    setNewInstance(it.toMutableList())
                }
            } else {
                ketangAdapter.setNewInstance(it.toMutableList())
            }
        }
        // 展开的书法课程收到知识点
        mViewModel.shuFaCourseData.observe(this) { rsp ->
            val points = rsp.kc.point_list?.map { point -> point.point } ?: emptyList()
            // courseNum tells the adapter which expanded course the points belong to; a null point
            // list gives an empty list.
            expandAdapter?.updateKeTangItemList(rsp.courseNum, points.toMutableList())
        }
    }

    /**
     * 按 UserContext 中的年级学期（如 "31" 为三年级上册）加载当前课堂的课程
     */
    private fun loadData() {
        val grade = UserContext.instance.selectedGrade
        // The grade must be at least two digits: "52" gives gradeNum 5 and semesterNum 2, so the
        // button reads 五年级下册. A grade outside 1–6 or a semester other than 1 or 2 leaves that part
        // of the text empty.
        val gradeNum = grade.substring(0, 1).toInt()
        val semesterNum = grade.substring(1, 2).toInt()
        val gradeText = arrayOf("", "一年级", "二年级", "三年级", "四年级", "五年级", "六年级").getOrElse(gradeNum) { "" }
        val semesterText = if (semesterNum == 1) "上册" else if (semesterNum == 2) "下册" else ""
        findViewById<Button>(R.id.changeButton).text = gradeText + semesterText
        // Each call feeds the same LiveData that dataObserver chose for this type.
        when (ketangType) {
            KetangType.yingbiShufa, KetangType.maobiShufa -> mViewModel.getShuFaList(gradeNum, semesterNum, ketangType)
            KetangType.guoxueJingdian -> mViewModel.getGuoxueList(gradeNum, semesterNum)
            else -> mViewModel.getKewenList(gradeNum, semesterNum)
        }
    }

    private fun isShufa() = ketangType == KetangType.yingbiShufa || ketangType == KetangType.maobiShufa

    /**
     * A home function's name takes precedence over the classroom name.
     */
    private fun titleText(): String = when (homeFunType) {
        HomeFunType.zici -> "字词"
        HomeFunType.shuowenjiezi -> "字源"
        HomeFunType.tingxie -> "听写"
        HomeFunType.dianziKeben -> "课本"
        HomeFunType.kewenSongdu -> "诵读"
        HomeFunType.kehouSource -> "课后资源"
        else -> when (ketangType) {
            KetangType.yingbiShufa -> "硬笔书法"
            KetangType.maobiShufa -> "毛笔书法"
            KetangType.guoxueJingdian -> "国学经典"
            else -> "语文生字"
        }
    }

    /**
     * 列表中的课程（去掉单元头），各页面按此列表的位置选课
     */
    private fun lessons(list: List<KetangSection>): List<KeTang> =
        list.filter { !it.isHeader }.map { it.`object` as KeTang }

    /**
     * 打开课文或国学课程
     */
    private fun openKetang(position: Int) {
        val section = ketangAdapter.getItem(position)
        // Header rows are unit titles, not courses.
        if (section.isHeader) return
        val keTang = section.`object` as KeTang
        if (!keTang.isEnable) {
            toast(LOCKED_TIPS)
            return
        }
        // Sections [U1, L1, L2, U2, L3] give [L1, L2, L3]. Tapping L3 gives index 2, found by
        // identity, so equal lessons cannot be confused.
        val kewenList = lessons(ketangAdapter.data)
        val kewenListJson = Gson().toJson(kewenList)
        val index = kewenList.indexOfFirst { it === keTang }
        // Guoxue courses always open the video page, whatever the home function is.
        if (ketangType == KetangType.guoxueJingdian) {
            startActivity<GuoxueVideoActivity>(
                "kewenListJson" to kewenListJson,
                "courseSelectedIndex" to index,
                "ketangFunType" to homeFunType
            )
            return
        }
        val courseNum = keTang.course_num
        val courseName = keTang.course_name
        // Without a home function, the course's function page opens with the whole lesson list.
        when (homeFunType) {
            HomeFunType.zici, HomeFunType.shuowenjiezi -> startActivity<XieZiActivity>(
                "courseNum" to courseNum,
                "courseName" to courseName,
                "shengziType" to keTang.type,
                "ketangFunType" to homeFunType
            )
            HomeFunType.kewenSongdu -> startActivity<SongduActivity>(
                "kewenListJson" to kewenListJson,
                "courseSelectedIndex" to index,
                "ketangFunType" to homeFunType
            )
            HomeFunType.tingxie -> startActivity<TingxieSelectActivity>("courseNum" to courseNum, "courseName" to courseName)
            HomeFunType.dianziKeben -> startActivity<KebenActivity>("courseNum" to courseNum)
            HomeFunType.kehouSource -> startActivity<KewenSourceActivity>("courseNum" to courseNum, "courseName" to courseName)
            else -> startActivity<KetangFuncActivity>(
                "courseNum" to courseNum,
                "courseName" to courseName,
                "shengziType" to keTang.type,
                "courseSelectedIndex" to index,
                "kewenListJson" to kewenListJson
            )
        }
    }

    /**
     * 展开书法课程时加载它的知识点；未解锁的课程只提示
     */
    override fun onKeTangExpand(adapter: ExpandKetangAdapter, position: Int) {
        // The position is within the calligraphy adapter, headers included.
        val keTang = adapter.getItem(position).`object` as KeTang
        if (!keTang.isEnable) {
            toast(LOCKED_TIPS)
            return
        }
        // The points come back through shuFaCourseData in dataObserver.
        mViewModel.getShuFaCourse(keTang.course_num)
    }

    /**
     * 点击书法课程的知识点，打开该课的书法视频
     */
    override fun onKeTangItemClick(adapter: ExpandKetangAdapter.KeTangItemAdapter, keTang: KetangSection, position: Int) {
        val course = keTang.`object` as KeTang
        if (!course.isEnable) {
            toast(LOCKED_TIPS)
            return
        }
        // Without an adapter, the list is empty and the index sent is -1.
        val kewenList = lessons(expandAdapter?.data ?: emptyList())
        // position is the tapped knowledge point's index within its course.
        startActivity<ShufaVideoActivity>(
            "kewenListJson" to Gson().toJson(kewenList),
            "courseSelectedIndex" to kewenList.indexOfFirst { it === course },
            "courseSelectedPointIndex" to position,
            "ketangType" to ketangType
        )
    }

    /**
     * 切换年级学期（书法课堂还可切换教材），确认后通知首页并重新加载
     */
    private fun showGradeTextbookPopup() {
        // The popup offers the textbooks the view model holds, as well as grade and semester.
        val popupView = GradeTextBookSelectorPopup(this, mViewModel.getJiaoCaiList(), ketangType)
            .setTextbookSelectorListener(object : GradeTextbookSelectorListener {
                override fun onConfrim(grade: String) {
                    // loadData reads the grade from UserContext, not from the grade passed here.
                    EventBus.getDefault().post(JiaocaiGradeChangeEvent(grade, null))
                    loadData()
                }
            })
        XPopup.Builder(this)
            .asCustom(popupView)
            .show()
    }
}
