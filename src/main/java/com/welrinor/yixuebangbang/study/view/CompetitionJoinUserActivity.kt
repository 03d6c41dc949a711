/*
 * Lets a user join a match by typing a name, picking a school from an autocomplete list and
 * choosing a class from a two-level grade/class picker, then sends the entry through
 * CompetitionJoinViewModel. initData reads the match id and city code from the intent, prefills
 * fields from a saved match user, requests the school list, and takes the class list from the file
 * cache or, when nothing is cached, from the view model. LiveData observers feed those lists into
 * the autocomplete adapter and the picker arrays. A shared text watcher and the picker callback
 * keep the confirm button enabled only when all three inputs are present. A successful join saves
 * the details to UserContext, closes the screen and posts CompetitionJoinedEvent.
 */
package com.welrinor.yixuebangbang.study.view

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.github.nikartm.button.FitButton
import com.lihang.ShadowLayout
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.ClassesBean
import com.welrinor.yixuebangbang.account.data.bean.GradeBean
import com.welrinor.yixuebangbang.account.data.bean.GradeClassesBean
import com.welrinor.yixuebangbang.account.data.bean.MatchSchoolBean
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.ext.hideKeyboard
import com.welrinor.yixuebangbang.study.CompetitionJoinedEvent
import com.welrinor.yixuebangbang.study.adapter.MyAutoCompleteTvAdapter
import com.welrinor.yixuebangbang.study.data.bean.JoinMatchUserBean
import com.welrinor.yixuebangbang.study.viewmodel.CompetitionJoinViewModel
import com.welrinor.yixuebangbang.utils.toast
import com.welrinor.yixuebangbang.utils.filecache.FileCacheManager
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus

class CompetitionJoinUserActivity : LifecycleActivity<CompetitionJoinViewModel>() {

    private var disposable: Disposable?=null
    /**
     * Set by setupClassesData; until then, tapping the class button opens no picker.
     */
    private var isClassesPrepared: Boolean = false
    /**
     * Indices last chosen in the class picker, handed back to it so it reopens on the previous
     * grade and class.
     */
    private  var options1SelectedIndex :Int = 0
    private  var options2SelectedIndex :Int = 0
    private  var selectedSchoolId : Int = 0
    private  var cityCode :String = ""

    /**
     * options2Items[i] holds the classes of the grade at options1Items[i]; the picker callback
     * relies on this alignment to map its two indices back to a ClassesBean.
     */
    private var options1Items: MutableList<GradeBean> = arrayListOf()
    private val options2Items: MutableList<List<ClassesBean>> = arrayListOf()
    /**
     * Last list delivered by the view model; confirm looks up the typed school name here to get
     * its id.
     */
    private var schoolList: List<MatchSchoolBean> = emptyList()

    override fun getLayoutId(): Int {
        return R.layout.activity_competition_join_user
    }

    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    override fun initView() {
        super.initView()
        initEvent()
    }

    override fun initData() {
        super.initData()
        val matchId = intent.getIntExtra("matchId", 0)
        getMViewModel().setupMatch(matchId)
        cityCode = intent.getStringExtra("cityCode").toString()
        val user = UserContext.instance.mMatchUser
        // 填入报名信息
        if(user !=null &&user.name.isNotEmpty() && user.schoolId != 0){
            selectedSchoolId = user.schoolId

            this.findViewById<AutoCompleteTextView>(R.id.name_tf).setText(user.name)

            val btnClassesName = this.findViewById<FitButton>(R.id.classes_name_button)
            btnClassesName.setText(user.classes)

            // The saved class exists only as display text, so the bean carries it as fullName with
            // id 0 and an empty name; selecting it gives updateButtonState a class to see.
            val classesBean = ClassesBean(0, "", user.classes)
            getMViewModel().selectedClasses(classesBean)
            // 如果上次使用了信息 则需要手动清除焦点
            if (this.findViewById<AutoCompleteTextView>(R.id.name_tf).isFocused) {
                this.findViewById<AutoCompleteTextView>(R.id.name_tf).clearFocus()
            }
        } else {
            // With no saved data the fields start empty, so this disables confirm and greys its
            // shadow.
            updateButtonState()
        }

        loadSchoolList()
       // 默认通过缓存加载
       val cacheClassList = FileCacheManager.loadCachedClassesList(this)
       if(cacheClassList != null){
          setupClassesData(cacheClassList)
       }else{
          loadClassesList()
        }

    }

    override fun dataObserver() {

        observerInput()

        // Only a non-null result counts as success. The saved bean takes name, school and class
        // from the response, with empty strings for null school or class, but takes the school id
        // from selectedSchoolId as resolved at confirm. The event is posted after finish() with
        // the view model's matchId.
        getMViewModel().joinMatchInfo.observe(this){
            if(it != null) {
                toast(this, "报名成功")
                UserContext.instance.saveJoinMatchUser(JoinMatchUserBean(it.name, it.school_name?:"", selectedSchoolId, it.class_name?:""))
                finish()
                EventBus.getDefault().post(CompetitionJoinedEvent(getMViewModel().matchId))
            }
        }
        getMViewModel().schoolList.observe(this){
            this.setupSchoolAutoComplete(it)
        }

        getMViewModel().classesList.observe(this){
            this.setupClassesData(it)
            FileCacheManager.cacheClassesList(this, it)
        }
    }

    private fun loadSchoolList(){
       getMViewModel().loadSchoolList(cityCode)
    }

    private fun loadClassesList(){
        getMViewModel().loadClassesList()
    }

    private fun initEvent(){
         findViewById<Button>(R.id.backButton).setOnClickListener{
             onBackPressed()
         }

         findViewById<AppCompatButton>(R.id.confirm_button).setOnClickListener {
             val name = findViewById<AutoCompleteTextView>(R.id.name_tf).text.toString()
             val schoolName = findViewById<AutoCompleteTextView>(R.id.school_name_tf).text.toString()
             // The typed text must be a listed school's whole name; a partial name finds no school.
             schoolList.firstOrNull {
                 it.school_name == schoolName
             }?.id?.run {
                 selectedSchoolId = this
             }?: run {
                 toast(this,"输入的学校未找到")
                 return@setOnClickListener
             }

             // Falls back to an empty string for classesName, though the button is only enabled
             // once it is non-null.
             val bean = JoinMatchUserBean(name, schoolName, selectedSchoolId, getMViewModel().classesName?:"")
             getMViewModel().joinMatch(bean)
         }

        // 点击班级选择
        findViewById<FitButton>(R.id.classes_name_button).setOnClickListener {
            // Hides the keyboard and drops focus from whichever text field has it before the
            // picker opens.
            if(findViewById<AutoCompleteTextView>(R.id.name_tf).isFocused){
                findViewById<AutoCompleteTextView>(R.id.name_tf).let {
                    it.hideKeyboard()
                    findViewById<AutoCompleteTextView>(R.id.name_tf).clearFocus()
                }

            }

            if(findViewById<AutoCompleteTextView>(R.id.school_name_tf).isFocused){
                findViewById<AutoCompleteTextView>(R.id.school_name_tf).let {
                    it.hideKeyboard()
                    findViewById<AutoCompleteTextView>(R.id.school_name_tf).clearFocus()
                }

            }
            showClassesPickerView()
        }
    }

    private fun setupSchoolAutoComplete(list : List<MatchSchoolBean>){
        schoolList = list
        val schoolNameTf = this.findViewById<AutoCompleteTextView>(R.id.school_name_tf)
        schoolNameTf.threshold = 1//最少一个字符

        val schoolNames = ArrayList<String>()
        // The names are collected in list order. When an item's id equals selectedSchoolId (the
        // prefilled school), its name is written into the field.
        for (item in list){
            if(item.id == selectedSchoolId){
                schoolNameTf.setText(item.school_name)
            }
            schoolNames.add(
                item.school_name
            )
        }
        val adapter = MyAutoCompleteTvAdapter(this, R.layout.dropdown_item_1line, schoolNames)
        schoolNameTf.setAdapter(adapter)

        // Called here because the school field may just have been filled, which can enable the
        // button.
        updateButtonState()
    }

    private fun setupClassesData(schoolClassList : List<GradeClassesBean>){
        // 用一个 Map 来存储每个年级
        val gradeMap = mutableMapOf<Int, GradeBean>()

        // 遍历工作数据列表并将班级信息添加到正确的年级
        for (gradeClass in schoolClassList) {
             // Splits on 级, so "2021级3班" gives grade "2021级" and class "3班". A name without 级
             // yields one part, making the grade the whole name plus 级 and the class the whole
             // name.
             val list = gradeClass.class_name.split("级")
             val gradeInfo = list.first()+"级"
             val classInfo = list.last()

            // 获取或创建对应的年级对象
            val gradeKey = gradeClass.grade_id
            // Grades are keyed by grade_id, so a grade's display name comes from the first class
            // seen with that id.
            val gradeBean = gradeMap.getOrPut(gradeKey) {
                GradeBean(
                    id = gradeClass.grade_id,
                    name = gradeInfo,
                    child = arrayListOf()
                )
            }

            // 创建并添加班级对象
            val classes = ClassesBean(
                id = gradeClass.id,
                name = classInfo,
                fullName = gradeClass.class_name
            )
            gradeBean.child.add(classes)
        }

        // 将结果转换为列表
        val sortedList = gradeMap.values.sortedBy { it.id }

        // Grades are ordered by ascending id, and options2Items is appended in that same order,
        // keeping both lists index-aligned.
        options1Items = sortedList.toMutableList()
        for (item in options1Items) {
            options2Items.add(item.child)
        }

        isClassesPrepared = true
    }

    private fun showClassesPickerView() {
        // check ready
        if(!isClassesPrepared) return
        // Stores the chosen indices so the next opening preselects them, then resolves the class
        // from options2Items.
        val pvOptions = OptionsPickerBuilder(this) { options1, options2, options3, v ->
            options1SelectedIndex = options1
            options2SelectedIndex = options2
            // 如果没有二级选项的话。则二级选项不会返回数据
            val option2 = if (options2Items.size > 0
                    && options2Items[options1].isNotEmpty()) options2Items.get(options1)[options2] else null
            // option2 is null when there are no grades or the chosen grade has no classes; the
            // selection is then ignored and nothing changes.
            option2?.run {
                getMViewModel().selectedClasses(this)
                //更新UI
                val btnClassesName = this@CompetitionJoinUserActivity.findViewById<FitButton>(R.id.classes_name_button)
                // Shows the full name, such as "2021级3班", rather than the class part listed in the
                // picker's second column.
                btnClassesName.setText(this.fullName)
                updateButtonState()
            }
        }.setDecorView(findViewById(R.id.containerView))
            .setOutSideCancelable(false)
            .setCancelText(" ")
            .setSelectOptions(options1SelectedIndex,options2SelectedIndex) // 上次选中的位置
            .setTitleText("班级选择")
            .setContentTextSize(20).build<Any>()
        // The first column lists the grades and the second lists the classes of the selected
        // grade, both built by setupClassesData.
        pvOptions.setPicker(options1Items.toList(), options2Items.toList())
        pvOptions.show()
    }

    /**
     * Shared by both text fields, so any edit re-checks whether confirm can be enabled.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            updateButtonState()
        }
    }

    private fun observerInput(){
        val etName = this.findViewById<EditText>(R.id.name_tf)
        val etSchoolName = this.findViewById<EditText>(R.id.school_name_tf)
        etName.addTextChangedListener(textWatcher)
        etSchoolName.addTextChangedListener(textWatcher)
    }

    private fun updateButtonState() {
        val classesName = getMViewModel().classesName
        val isClassesNameEmpty = classesName == null
        val etName = this.findViewById<EditText>(R.id.name_tf)
        val etSchoolName = this.findViewById<EditText>(R.id.school_name_tf)
        // Requires non-empty name and school text plus a non-null classesName. The school text is
        // not matched against the list here; that happens on confirm.
        val isEnable = etName.text.isNotEmpty() &&
                etSchoolName.text.isNotEmpty() && !isClassesNameEmpty

        val shadowLayout = this.findViewById<ShadowLayout>(R.id.shadow_layout)
        // The shadow colour follows the same flag, so the button looks active exactly when it is
        // enabled.
        val shadowColor = if (isEnable) "#7F14B9FF" else "#91C4C5C7"
        shadowLayout.setShadowColor(Color.parseColor(shadowColor))
        findViewById<AppCompatButton>(R.id.confirm_button).isEnabled = isEnable
    }
}
