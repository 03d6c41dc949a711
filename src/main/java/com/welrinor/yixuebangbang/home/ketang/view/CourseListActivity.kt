/*
 * Shows a sectioned list of lessons for one classroom kind, picked by the "ketangType" extra, and
 * opens a matching video screen when a lesson is tapped. initView reads the extras and builds the
 * title, backgrounds, list and buttons. initData then runs loadData, which parses the selected
 * grade from UserContext, labels the grade button and asks the view model for lessons.
 * dataObserver subscribes to the LiveData for the current type, fills the adapter and keeps the
 * rows in courseList. A tap checks login, flattens courseList into KeTang items sent as Gson JSON,
 * and passes the lesson's index in that flat list.
 */
package com.welrinor.yixuebangbang.home.ketang.view

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.view.LoginRegistActivity
import com.welrinor.yixuebangbang.component.widgets.decoration.LinearOffsetsItemDecoration
import com.welrinor.yixuebangbang.component.widgets.popup.GradeTextBookSelectorPopup
import com.welrinor.yixuebangbang.component.widgets.popup.GradeTextbookSelectorListener
import com.welrinor.yixuebangbang.component.widgets.titleBar.TitleBar
import com.welrinor.yixuebangbang.data.event.JiaocaiGradeChangeEvent
import com.welrinor.yixuebangbang.home.guoxue.view.GuoxueVideoActivity
import com.welrinor.yixuebangbang.home.ketang.data.HomeFunType
import com.welrinor.yixuebangbang.home.ketang.data.KetangSection
import com.welrinor.yixuebangbang.home.ketang.data.KetangType
import com.welrinor.yixuebangbang.home.ketang.vm.CourseListViewModel
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.langdu.view.LangDuVideoActivity
import com.welrinor.yixuebangbang.home.shufa.view.ShufaVideoActivity
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.setStatusTransparent
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class CourseListActivity : LifecycleActivity<CourseListViewModel>() {

    companion object {
        const val TAG = "CouseListActivity"
    }

    /**
     * Last non-empty list from the view model, header rows included, so its indexes match adapter
     * positions. It stays null until the first non-empty emission, and handleCourseList then
     * yields an empty list.
     */
    private var courseList: List<KetangSection>? = null
    private var homeFunType: HomeFunType? = null
    /**
     * The cast is not a safe cast, so a missing or wrongly typed "ketangType" extra fails here.
     * homeFunType uses as? and may stay null.
     */
    private lateinit var ketangType: KetangType
    /**
     * Created on first use by showLoadingDialog and dismissed by hideLoadingDialog.
     */
    private var loadingPopup: LoadingPopupView? = null

    /**
     * The first layout is used for header rows and the second for lesson rows.
     */
    private val adapter by lazy {
        CourseListAdapter(R.layout.item_ketang_section, R.layout.item_kt_course)
    }

    /**
     * Closes the screen directly. The back button in initEvent routes through here too.
     */
    override fun onBackPressed() {
        finish()
    }


    override fun initView() {
        // Both extras are read before any setup step that reads ketangType.
        ketangType = intent.getSerializableExtra("ketangType") as KetangType
        homeFunType = intent.getSerializableExtra("ketangFunType") as? HomeFunType
        super.initView()

        initToolBar()
        initBackground()

        setStatusTransparent(this)
        initRecyclerview()
        initEvent()
    }


    private fun initToolBar() {
        val toolbar = findViewById<TitleBar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.title = null
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        // Types with no branch, for example yuwenShengzi, get an empty title.
        when (ketangType) {
            KetangType.yingbiShufa -> {
                findViewById<TextView>(R.id.jc_title).text = "硬笔书法课堂"
            }
            KetangType.maobiShufa -> {
                findViewById<TextView>(R.id.jc_title).text = "毛笔书法课堂"
            }
            KetangType.langDuXiZuo -> {
                findViewById<TextView>(R.id.jc_title).text = "朗读习作课堂"
            }
            KetangType.guoxueJingdian -> {
                findViewById<TextView>(R.id.jc_title).text = "国学课堂"
            }
            else -> {
                findViewById<TextView>(R.id.jc_title).text = ""
            }
        }
    }


    private fun initBackground() {
        // Other types keep whatever images the layout declares.
        when (ketangType) {
            KetangType.yingbiShufa -> {
                findViewById<AppCompatImageView>(R.id.bg_kt).setImageResource(R.drawable.bg_yb_kt)
                findViewById<AppCompatImageView>(R.id.bg_kt_content).setImageResource(R.drawable.bg_yb_kt_content)
            }
            KetangType.maobiShufa -> {
                findViewById<AppCompatImageView>(R.id.bg_kt).setImageResource(R.drawable.bg_mb_kt)
                findViewById<AppCompatImageView>(R.id.bg_kt_content).setImageResource(R.drawable.bg_mb_kt_content)
            }
            KetangType.langDuXiZuo -> {
                findViewById<AppCompatImageView>(R.id.bg_kt).setImageResource(R.drawable.bg_ld_xz)
                findViewById<AppCompatImageView>(R.id.bg_kt_content).setImageResource(R.drawable.bg_ld_xz_content)
            }
            KetangType.guoxueJingdian -> {
                findViewById<AppCompatImageView>(R.id.bg_kt).setImageResource(R.drawable.bg_gx_kt)
                findViewById<AppCompatImageView>(R.id.bg_kt_content).setImageResource(R.drawable.bg_gx_kt_content)
            }
            else -> {
            }
        }
    }


    private fun initRecyclerview() {

        findViewById<RecyclerView>(R.id.ryc_course_list).apply {
            layoutManager = LinearLayoutManager(this@CourseListActivity)
            addItemDecoration(LinearOffsetsItemDecoration(RecyclerView.VERTICAL).apply {
                // Puts 7.5dp offsets between the vertical rows.
                setItemOffsets(this@CourseListActivity.dp(7.5f))
            })
            adapter = this@CourseListActivity.adapter
            scheduleLayoutAnimation()
        }


        // The view model gets the raw adapter position, header rows included, even when
        // gotoCourseDetail then ignores the tap.
        adapter.setOnItemClickListener { adapter, view, position ->
            mViewModel.selectedCourse(position)
            gotoCourseDetail(position)
        }
    }

    override fun initData() {
        super.initData()
        loadData()
    }


    private fun initEvent() {
        findViewById<Button>(R.id.backButton).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.changeButton).setOnClickListener {
            showGradeTextbookPopup()
        }
    }

    /**
     * Both calligraphy types share shuFaListData. On each emission the popup is hidden; an empty
     * list shows the empty layout and leaves the adapter and courseList as they were.
     */
    override fun dataObserver() {
        when (ketangType) {
            KetangType.yingbiShufa -> {
                mViewModel.shuFaListData.observe(this) {
                    hideLoadingDialog()
                    if (it.isEmpty()) {
                        showEmpty()
                    } else {
                        adapter.setNewInstance(it.toMutableList())
                        courseList = it
                    }
                }
            }
            KetangType.maobiShufa -> {
                mViewModel.shuFaListData.observe(this) {
                    hideLoadingDialog()
                    if (it.isEmpty()) {
                        showEmpty()
                    } else {
                        adapter.setNewInstance(it.toMutableList())
                        courseList = it
                    }
                }
            }
            KetangType.langDuXiZuo -> {
                mViewModel.langDuListData.observe(this) {
                    hideLoadingDialog()
                    if (it.isEmpty()) {
                        showEmpty()
                    } else {
                        adapter.setNewInstance(it.toMutableList())
                        courseList = it
                    }
                }
            }
            KetangType.guoxueJingdian -> {
                mViewModel.guoXueListData.observe(this) {
                    hideLoadingDialog()
                    if (it.isEmpty()) {
                        showEmpty()
                    } else {
                        adapter.setNewInstance(it.toMutableList())
                        courseList = it
                    }
                }
            }
            // This type is observed, but gotoCourseDetail has no branch for it, so taps only reach
            // selectedCourse.
            KetangType.yuwenShengzi -> {

                mViewModel.courseListData.observe(this) {
                    hideLoadingDialog()
                    if (it.isEmpty()) {
                        showEmpty()
                    } else {
                        adapter.setNewInstance(it.toMutableList())
                        courseList = it
                    }
                }
            }
            else -> {
            }
        }
    }


    override fun reLoad() {
        super.reLoad()
        // Shows the loading state before requesting again; the matching observer hides the popup
        // on the next emission.
        showLoading()
        loadData()
    }


    private fun loadData() {
        val userContext = UserContext.getInstance()
        val grade = userContext.selectedGrade

        // selectedGrade must hold at least two digit characters: the grade first, then the term.
        // For example "32" gives grade 3, term 2, labelled as third grade, second volume. A
        // shorter or non-digit string throws here.
        val zhongxiaoxue = grade.substring(0, 1).toInt()
        val shangxiaji = grade.substring(1, 2).toInt()

        updateGradeText(zhongxiaoxue, shangxiaji)

        mViewModel.getCourseList(zhongxiaoxue, shangxiaji, ketangType)
    }

    /**
     * Values outside 1–6 or 1–2 leave that part of the label empty, so the button may show only
     * the term or nothing.
     */
    private fun updateGradeText(zhongxiaoxue: Int, shangxiaji: Int) {
        var gradeText = ""
        when (zhongxiaoxue) {
            1 -> gradeText = "一年级"
            2 -> gradeText = "二年级"
            3 -> gradeText = "三年级"
            4 -> gradeText = "四年级"
            5 -> gradeText = "五年级"
            6 -> gradeText = "六年级"
        }

        var termText = ""
        when (shangxiaji) {
            1 -> termText = "上册"
            2 -> termText = "下册"
        }
        findViewById<Button>(R.id.changeButton).text = gradeText + termText
    }



    /**
     * Header rows and users who fail checkCourseAvalible get no navigation. Types without a branch
     * do nothing.
     */
    private fun gotoCourseDetail(position: Int) {

        when (ketangType) {
            KetangType.yingbiShufa, KetangType.maobiShufa -> {
                // For calligraphy, the index is found by looking up the tapped KeTang in the
                // flattened list rather than by counting headers.
                val sectionItem = adapter.getItem(position)
                if (sectionItem.isHeader) {
                    return
                }
                if (!checkCourseAvalible()) {
                    return
                }

                val courseList = handleCourseList()
                val kewenJson = Gson().toJson(courseList)
                // courseSelectedIndex is the lesson's place in the list sent, which has no
                // headers.
                startActivity<ShufaVideoActivity>(
                    "kewenListJson" to kewenJson,
                    "courseSelectedIndex" to courseList.indexOf(sectionItem.`object` as KeTang),
                    "courseSelectedPointIndex" to 0,
                    "ketangType" to ketangType
                )
            }

            KetangType.langDuXiZuo -> {

                val sectionItem = adapter.getItem(position)
                if (sectionItem.isHeader) {
                    return
                }

                if (!checkCourseAvalible()) {
                    return
                }

                val courseList = handleCourseList()
                val kewenJson = Gson().toJson(courseList)



                // Turns an adapter position into an index in the header-free list by subtracting
                // the headers at or before it. For example, with rows [H, A, B, H, C], a tap on C
                // at position 4 counts headers at 0 and 3, so targetIndex is 4 − 2 = 2, which is C
                // in [A, B, C]. The adjustment runs only when at least one header was filtered
                // out.
                var targetIndex = position
                if (courseList.size < this.courseList!!.size && position >= 0) {
                    var headerIndex = 0
                    // Reads courseList up to the tapped position, so it relies on courseList still
                    // matching the adapter's rows.
                    for (i in 0..position) {
                        if (this.courseList!![i].isHeader) {
                            headerIndex--
                        }
                    }
                    targetIndex += headerIndex
                }

                startActivity<LangDuVideoActivity>(
                    "kewenListJson" to kewenJson,
                    "courseSelectedIndex" to targetIndex,
                    "ketangFunType" to homeFunType
                )
            }


            KetangType.guoxueJingdian -> {
                val sectionItem = adapter.getItem(position)
                if (sectionItem.isHeader) {
                    return
                }

                if (!checkCourseAvalible()) {
                    return
                }

                val courseList = handleCourseList()
                val kewenJson = Gson().toJson(courseList)

                // Same header-counting conversion as in the reading branch. For example, position
                // 1 under one leading header becomes index 0.
                var targetIndex = position
                if (courseList.size < this.courseList!!.size && position >= 0) {
                    var headerIndex = 0
                    for (i in 0..position) {
                        if (this.courseList!![i].isHeader) {
                            headerIndex--
                        }
                    }
                    targetIndex += headerIndex
                }

                startActivity<GuoxueVideoActivity>(
                    "kewenListJson" to kewenJson,
                    "courseSelectedIndex" to targetIndex,
                    "ketangFunType" to homeFunType
                )
            }
            else -> {
            }
        }


    }

    /**
     * A null user is refused with no prompt. A negative id counts as not logged in and opens the
     * login/register screen with type 1 and request code 1.
     */
    private fun checkCourseAvalible(): Boolean {
        val user = UserContext.getInstance().mUser
        if (user == null) {
            return false
        }

        if (user.id < 0) {
            val intent = Intent()
            intent.putExtra("loginRegistType", 1)
            intent.setClass(this@CourseListActivity, LoginRegistActivity::class.java)
            startActivityForResult(intent, 1)
            return false
        }

        return true
    }


    /*
    * 从sectionlist抽取list数据
    * */
    private fun handleCourseList(): List<KeTang> =
        courseList?.filter { !it.isHeader }?.map {
            // Every non-header row is cast to KeTang. Filtering keeps row order, so indexes here
            // line up with the header counting in gotoCourseDetail.
            it.`object` as KeTang
        } ?: emptyList()

    private fun showGradeTextbookPopup() {
        // The popup is built from the view model's current textbook list and the classroom type.
        val jiaocaiList = mViewModel.jiaoCaiList
        val popupView = GradeTextBookSelectorPopup(this, jiaocaiList, ketangType)
            .setTextbookSelectorListener(object : GradeTextbookSelectorListener {
                // Broadcasts the grade change with a null second argument, then reloads. loadData
                // reads the grade from UserContext again and ignores the grade argument.
                override fun onConfrim(grade: String) {
                    EventBus.getDefault().post(JiaocaiGradeChangeEvent(grade, null))
                    showLoadingDialog()
                    loadData()
                }
            })
        // 显示弹窗
        XPopup.Builder(this)
            .asCustom(popupView)
            .show()
    }

    private fun updateTeachName() {
    }


    private fun showLoadingDialog() {
        // If a popup already exists and is showing, no second one is stacked. Otherwise a new
        // popup is built each time.
        loadingPopup?.apply {
            if (isShow) {
                return
            }
        }
        loadingPopup = XPopup.Builder(this).asLoading("加载中")
        loadingPopup?.show()
    }

    private fun hideLoadingDialog() {
        // Does nothing if no popup has been created yet.
        loadingPopup?.dismiss()
    }

    override fun getLayoutId() = R.layout.activity_course_list

    override fun getLoadContentLayoutId() = R.id.kt_content_empty

}
