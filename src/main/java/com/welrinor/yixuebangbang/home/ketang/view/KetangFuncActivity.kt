/*
 * Shows one course's function page, with a header holding three entries (character cards,
 * textbook, dictation) above a list of recitation texts, and an app bar whose colors change as it
 * collapses. initView reads the course number, name, type and a JSON list of all texts from the
 * intent, marks the chosen text as selected, and then sets up the toolbar, list, header clicks and
 * scroll listener. initData shows the name and grade and asks the view model for the course.
 * dataObserver fills the lists that the header clicks later turn into JSON and pass on, so a click
 * made before data arrives passes empty lists.
 */
package com.welrinor.yixuebangbang.home.ketang.view

import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.appbar.AppBarLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.home.XieZi.view.XieZiActivity
import com.welrinor.yixuebangbang.home.ketang.data.CourseSection
import com.welrinor.yixuebangbang.home.kewen.data.bean.DuYing
import com.welrinor.yixuebangbang.home.kewen.data.bean.KeTang
import com.welrinor.yixuebangbang.home.kewen.data.bean.XieZi
import com.welrinor.yixuebangbang.home.kewen.view.SongduActivity
import com.welrinor.yixuebangbang.home.kewen.view.TingxieSelectActivity
import com.welrinor.yixuebangbang.home.kewen.vm.KewenCourseViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.setStatusTransparent
import com.welrinor.yixuebangbang.utils.toast

import kotlinx.android.synthetic.main.activity_ketang_func.*

import org.jetbrains.anko.startActivity

import kotlin.math.abs

/**
 * 课程功能列表页：识字、课本、听写以及课文诵读列表
 */
class KetangFuncActivity : LifecycleActivity<KewenCourseViewModel>() {

    companion object{
        const val TAG = "KetangFuncActivity"
    }


    /**
     * Lateinit and inflated in initRecyclerview; dataObserver reads it, so using it before that
     * inflation throws UninitializedPropertyAccessException.
     */
    private lateinit var headView: View

    private lateinit var courseName: String

    /**
     * Read from the intent with default 0 and only forwarded, unchanged, to XieZiActivity.
     */
    private var shengziType: Int = 0

    /**
     * 课文当前选中的课，用于背课文板块
     */
    private var selectedCourseIndex = 0

    /**
     * 全部课文列表
     */
    private lateinit var keTangList: List<KeTang>

    /**
     * 识字卡片数据
     */
    private var renziList: List<String> = arrayListOf()

    /**
     * 写生字数据
     */
    private var xieziList: List<XieZi> = arrayListOf()

    /**
     * 听写数据
     */
    private var tingxieList: List<DuYing> = arrayListOf()

    /**
     * 课本数据
     */
    private var kebenList: List<String> = arrayListOf()

    /**
     * 课程编号
     */
    private lateinit var courseNum: String

    /**
     * 课程的Adapter
     */
    private val adapter: KetangFuncAdapter by lazy {
        // Built on first access, which happens in initRecyclerview.
        KetangFuncAdapter(R.layout.item_course_section, R.layout.item_course)
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_ketang_func
    }

    /**
     * 返回时直接关闭页面
     */
    override fun onBackPressed() {
        finish()
    }


    override fun getLoadContentLayoutId(): Int {
        // Gives the base class the id of the course list view.
        return R.id.rycCourceList
    }

    override fun initView() {
        super.initView()
        //获取intent进来的数据
        courseNum = intent.getStringExtra("courseNum")
        // The extras must be present; courseNum is reused by reLoad to request the same course
        // again.
        courseName = intent.getStringExtra("courseName")
        shengziType = intent.getIntExtra("shengziType",0)
        //课列表
        selectedCourseIndex = intent.getIntExtra("courseSelectedIndex", 0)
        val keTangListString = intent.getStringExtra("kewenListJson")
        keTangList = Gson().fromJson(keTangListString, object : TypeToken<List<KeTang>>() {}.type)
        // selectedCourseIndex must be a valid index into the parsed list, or this line throws
        // IndexOutOfBoundsException.
        keTangList[selectedCourseIndex].selected = true

        // The toolbar gets a placeholder title here, which updateGradeText in initData later
        // replaces.
        initToolBar()
        setStatusTransparent(this)
        initRecyclerview()
        initEvent()
        observerScroll()
    }

    override fun initData() {
        super.initData()
        ketangNameText.text = courseName
        //获取课程详细数据
        mViewModel.getCourse(courseNum)
        //获取年级
        val grade = UserContext.instance.selectedGrade
        // Expects the grade string to start with two digits, grade then semester. For example "12"
        // gives grade 1 and semester 2, which is "一年级下册". A shorter or non-digit string throws.
        val gradeNum = grade.substring(0, 1).toInt()
        val semesterNum = grade.substring(1, 2).toInt()
        updateGradeText(gradeNum, semesterNum)
    }

    /**
     * 重写页面重新加载逻辑
     */
    override fun reLoad() {
        super.reLoad()
        // Shows the loading state before repeating the same request that initData made.
        showLoading()
        mViewModel.getCourse(courseNum)
    }


    /**
     * 初始化监听事件
     */
    private fun initEvent() {
        backButton.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * 初始化titleBar的标题、其他信息
     */
    private fun initToolBar() {
        setSupportActionBar(toolbar)
        // Hides the action bar's own title so that only the centered title set on the toolbar
        // shows.
        supportActionBar?.title = null
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        toolbar.setCenterTitle("一年级上")
    }

    /**
     * 初始化课程列表的Recyclerview，ListAdapter， 以及3 个功能项
     */
    private fun initRecyclerview() {
        rycCourceList.layoutManager = LinearLayoutManager(this)
        rycCourceList.adapter = adapter
        // init view animation
        rycCourceList.scheduleLayoutAnimation()
        //设置头部数据
        headView =
            layoutInflater.inflate(R.layout.ketang_func_header_view, rycCourceList, false)
        // The header view sits above the adapter's item list and holds the three function entries
        // wired below.
        adapter.addHeaderView(headView)
        // 识字卡片逻辑处理
        headView.findViewById<LinearLayout>(R.id.shiziFuncItem).setOnClickListener {
            val renziListString = Gson().toJson(renziList)
            val xieziListString = Gson().toJson(xieziList)
            startActivity<XieZiActivity>(
                "renziListJson" to renziListString,
                "xieziListJson" to xieziListString,
                "courseName" to courseName,
                "shengziType" to shengziType
            )
        }
        // 课本内容，点击后跳转到课本页面
        headView.findViewById<LinearLayout>(R.id.kebenFuncItem).setOnClickListener {
            val kebenListString = Gson().toJson(kebenList)
            startActivity<KebenActivity>("kebenListJson" to kebenListString)
        }
        //听写，如果听写数据为空，点击后弹出toast“该课没有听写的词语”
        headView.findViewById<LinearLayout>(R.id.tingxieFuncItem).setOnClickListener {
            // Checked at click time, so this stays true until the course data sets a non-empty
            // dictation list.
            if (tingxieList.size <= 0) {
                toast("该课没有听写的词语")
                return@setOnClickListener
            }
            val tingXieListString = Gson().toJson(tingxieList)
            startActivity<TingxieSelectActivity>(
                "tingXieListJson" to tingXieListString,
                "courseName" to courseName
            )
        }
        // 列表第0项是头部，所以位置要减1
        adapter.setOnItemClickListener { adapter, view, position ->
            if ((adapter.getItem(position) as CourseSection).isHeader) return@setOnItemClickListener
            // The item list built in dataObserver has a section row at index 0, so text i sits at
            // position i + 1. For example, clicking position 1 passes songduSelectedIndex 0.
            val kewenListJson = Gson().toJson(keTangList)
            startActivity<SongduActivity>(
                "kewenListJson" to kewenListJson,
                "courseSelectedIndex" to selectedCourseIndex,
                "songduSelectedIndex" to position - 1
            )
        }
    }

    /**
     * 监听滑动，头部渐变色，渐变色为白色
     */
    private fun observerScroll() {
        ketangAppBarLayout.addOnOffsetChangedListener(object :
            AppBarLayout.OnOffsetChangedListener {
            // -1 means the range has not been read yet; it is read on the first callback and then
            // cached.
            var scrollRange = -1
            var isShow = false

            // Tracks the current back-button style so that the drawable is swapped only when the
            // threshold is crossed, not on every offset.
            var isTextColorWhite = true
            val white = ContextCompat.getColor(applicationContext, R.color.White)
            val primary = ContextCompat.getColor(applicationContext, R.color.TextColorPrimary)
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.totalScrollRange
                }
                // Collapse fraction: an offset of -150 with a range of 300 gives 0.5, and fully
                // collapsed gives 1.
                val alpha = abs(verticalOffset * 1.0f) / scrollRange
                // Past 10% collapse the back button turns dark. With a range of 300, that happens
                // after 30 px.
                if (alpha > 0.1) {
                    if (isTextColorWhite) {
                        isTextColorWhite = false
                        backButton.setTextColor(primary)
                        val drawable =
                            ContextCompat.getDrawable(
                                applicationContext,
                                R.mipmap.icon_back_black
                            )
                        // setCompoundDrawables draws using the drawable's own bounds, so the
                        // bounds must be set first or the icon will not appear.
                        drawable?.setBounds(
                            0,
                            0,
                            drawable.minimumWidth,
                            drawable.minimumHeight
                        )
                        backButton.setCompoundDrawables(drawable, null, null, null)
                    }
                } else {
                    if (!isTextColorWhite) {
                        isTextColorWhite = true
                        backButton.setTextColor(white)
                        val drawable =
                            ContextCompat.getDrawable(
                                applicationContext,
                                R.mipmap.icon_back_white
                            )
                        drawable?.setBounds(
                            0,
                            0,
                            drawable.minimumWidth,
                            drawable.minimumHeight
                        )
                        backButton.setCompoundDrawables(drawable, null, null, null)
                    }
                }

                // The sum is zero only when the bar is fully collapsed (offset == -range); only
                // then does the centered title show in the primary color.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true
                } else if (isShow) {
                    isShow = false
                }
                if (isShow) {
                    toolbar.setCenterTitleColor(primary)
                } else {
                    // Any partial collapse keeps the title fully transparent.
                    toolbar.setCenterTitleColor(changeAlpha(white, 0f))
                }
                // The background alpha follows the collapse fraction: at 0.5, opaque white becomes
                // alpha 127.
                toolbar.setBackgroundColor(changeAlpha(white, alpha))
            }
        })
    }

    override fun dataObserver() {
        mViewModel.kewenCourseData.observe(this, Observer {
            val course = it.kc
            // A null list counts as 0. For example, 8 recognition characters plus 5 writing
            // characters gives "总共有13个汉字".
            val shiziCount = (course.renzi_list?.size ?: 0) + (course.xiezi_list?.size ?: 0)
            headView.findViewById<TextView>(R.id.shiziCount).text = "总共有${shiziCount}个汉字"
            headView.findViewById<TextView>(R.id.tingxieCount).text =
                "总共有${course.tingxie_list?.size ?: 0}个汉字"
            // A null writing or dictation list keeps the previous value, while a null recognition
            // list is reset to empty.
            course.xiezi_list?.let {
                xieziList = it
            }
            renziList = course.renzi_list ?: emptyList()

            course.tingxie_list?.let {
                tingxieList = it
            }
            // Stored as delivered and serialized only when the textbook entry is clicked.
            kebenList = course.dianzikewen_url_list
        })

        // 背课文数据
        mViewModel.songduListData.observe(this, Observer {
            it?.let {
                // Each text becomes a non-header row, and the "课文诵读" section row is put in front,
                // which is why item clicks subtract 1.
                val items = it.map { song -> CourseSection(false, song) }.toMutableList()
                items.add(0, CourseSection(true, "课文诵读"))
                // Replaces any earlier list, so each new emission fully redraws the rows.
                adapter.setNewInstance(items)
            }

        })
    }

    /**
     * 设置头部年级文字，如一年级上册
     */
    private fun updateGradeText(gradeNum: Int, semesterNum: Int) {
        // Any grade outside 1 to 6 maps to an empty string, and the same goes for a semester
        // outside 1 and 2.
        val gradeStr = when (gradeNum) {
            1 -> "一年级"
            2 -> "二年级"
            3 -> "三年级"
            4 -> "四年级"
            5 -> "五年级"
            6 -> "六年级"
            else -> ""
        }
        val semesterStr = when (semesterNum) {
            1 -> "上册"
            2 -> "下册"
            else -> ""

        }
        // The same text goes to both the collapsed toolbar title and the expanded header label.
        toolbar.setCenterTitle(gradeStr + semesterStr)
        ketangGradeText.text = gradeStr + semesterStr
    }

    /**
     * 按比例修改颜色的透明度
     */
    fun changeAlpha(color: Int, fraction: Float): Int {
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)
        // Only alpha is scaled, and toInt truncates: opaque white with a fraction of 0.5 gives
        // alpha 127, and a fraction of 0 gives fully transparent.
        val alpha = (Color.alpha(color) * fraction).toInt()
        return Color.argb(alpha, red, green, blue)
    }
}
