/*
 * Lets a user pick a grade and a class from two linked picker wheels and then join that class. On
 * start it requests the class list once. The list observer groups the flat entries into grade
 * items and per-grade class lists that share an index, so options2Items[i] holds the classes of
 * options1Items[i]. A choice in the picker stores the grade and class, and confirm sends a join
 * request for the class id. The join observer saves the class to UserContext, returns to
 * MainActivity with CLEAR_TOP and posts UserClassesUpdated over EventBus.
 */
package com.welrinor.yixuebangbang.me.view

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.github.nikartm.button.FitButton
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.welrinor.yixuebangbang.MainActivity
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.ClassesPickerBean
import com.welrinor.yixuebangbang.account.data.bean.GradeClassesBean
import com.welrinor.yixuebangbang.account.data.bean.GradePickerBean
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.data.event.MessageEvent
import com.welrinor.yixuebangbang.data.event.MessageType
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.LogUtils
import com.welrinor.yixuebangbang.utils.toast
import org.greenrobot.eventbus.EventBus
import java.util.Date

/**
 *  待加入班级的用户在此界面选择年级和班级
 */
class UpdateClassesActivity : LifecycleActivity<AccountViewModel>() {

    private var loadingPopup: LoadingPopupView? = null

    /**
     * These are the last chosen wheel positions. They are fed back through setSelectOptions, so
     * the picker reopens on the previous choice.
     */
    private var options1SelectedIndex = 0 // 年级
    private var options2SelectedIndex = 0 // 班级

    private var options1Items: MutableList<GradePickerBean> = ArrayList()
    private val options2Items: MutableList<List<ClassesPickerBean>> = ArrayList()

    /**
     * Both stay null until the picker's select callback runs. Confirm refuses to join while either
     * is null, which keeps the !! uses in the join observer from failing.
     */
    private var pickedGrade: GradePickerBean? = null
    private var pickedClasses: ClassesPickerBean? = null

    private var selectedGrade : String? = UserContext.instance.selectedGrade

    /**
     * Set once the class list has been grouped. Until then the picker does not open, and
     * loadClassesData may request the list again.
     */
    private var isLoadData = false

    /**
     * Records a tap on the picker made before loading finished, so the list observer can open the
     * picker then and reset the flag.
     */
    private var isClickClassesSelecter = false

    companion object {
        const val TAG = "SelectedClassActivity"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_update_class
    }

    override fun getLoadContentLayoutId(): Int {
        return R.id.contentLayout
    }

    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        super.initView()
        initEvent()
    }
    override fun initData() {
        super.initData()
        loadClassesData()
        showSuccess()
    }

    fun initEvent() {
        findViewById<Button>(R.id.backBtn).setOnClickListener {
            this.onBackPressed()
        }
        findViewById<FitButton>(R.id.confirmButton).setOnClickListener {
            if(pickedClasses == null || pickedGrade == null) {
                toast(this,"请选择班级")
                return@setOnClickListener
            }

            showLoadingDialog()
            mViewModel.joinClasses(pickedClasses!!.id)
        }
        findViewById<LinearLayout>(R.id.classesPickerLayout).setOnClickListener {
            isClickClassesSelecter = true
            showClassesPickerView()
        }
    }

    override fun dataObserver() {
        mViewModel.mClaseesListData.observe(this, Observer { rsp ->
            LogUtils.i(TAG,rsp.toString())
            val classesList = rsp.default_class_list
            // An empty default_class_list leaves both lists empty, and the picker offers nothing.
            // Grouping assumes each grade's entries are contiguous. A grade_id that reappears
            // after another grade becomes a second grade entry.
            var lastGradeId = classesList.firstOrNull()?.grade_id
            // The fallback bean matters only for an empty list, and then the loop below never
            // runs.
            var lastGrade = classesList.firstOrNull() ?: GradeClassesBean(0, 0, "")
            val lastClassesList = ArrayList<ClassesPickerBean>()
            classesList.forEachIndexed { index, item ->
                val className = item.class_name.split("年级")
                if(lastGradeId == item.grade_id) {
                    lastClassesList.add(ClassesPickerBean(item.grade_id, item.id, className.last()))
                    // The last entry has no following grade to trigger a flush, so the current
                    // group is emitted here.
                    if(index == classesList.size- 1) { // 最后一个数据
                        val list = lastClassesList.toMutableList()
                        val grade = GradePickerBean(lastGrade.grade_id, className.first() +"年级", list)
                        options1Items.add(grade)
                        options2Items.add(list)
                    }
                }else{
                    // A new grade_id closes the previous group, whose label comes from lastGrade,
                    // the group's first entry. The list is copied because lastClassesList is
                    // cleared and reused right after.
                    val list = lastClassesList.toMutableList()
                    val grade = GradePickerBean(lastGrade.grade_id, lastGrade.class_name.split("年级").first() +"年级", list)
                    options1Items.add(grade)
                    options2Items.add(list)

                    lastClassesList.clear()
                    lastGradeId = item.grade_id
                    lastGrade = item
                    lastClassesList.add(ClassesPickerBean(item.grade_id, item.id, className.last()))
                    // Trace for grades g1, g1, g2: the third entry flushes [g1, g1] and starts
                    // [g2]. Since it is also the last entry, [g2] is emitted too, giving two
                    // grades.
                    if(index == classesList.size - 1) { // 最后一个数据单独成一个年级
                        val lastList = lastClassesList.toMutableList()
                        val lastGradeBean = GradePickerBean(item.grade_id, className.first() + "年级", lastList)
                        options1Items.add(lastGradeBean)
                        options2Items.add(lastList)
                    }
                }
            }

            isLoadData = true

            if(isClickClassesSelecter) {
                showClassesPickerView()
                isClickClassesSelecter = false
            }
        })
        mViewModel.mJoinClassesData.observe(this, Observer{
            LogUtils.i(TAG,it.toString())
            UserContext.instance.mUser?.let { user -> user.default_class_id = pickedClasses!!.id
                UserContext.instance.updateUser(user) }

            // The arguments are class id, grade id and name. The stored name joins the grade and
            // class labels, so "X年级" + "Y" gives back "X年级Y".
            val classes = GradeClassesBean(pickedClasses!!.id, pickedClasses!!.gradeId, pickedGrade!!.name +pickedClasses!!.name)
            UserContext.instance.selectedClassesJson = Gson().toJson(classes)
            // Join time in epoch milliseconds.
            UserContext.instance.joinClassesTimestamp = Date().time

            hideLoadingDialog()

            val intent = Intent()
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.setClass(this, MainActivity::class.java)
            startActivity(intent)


            EventBus.getDefault().post(MessageEvent(MessageType.UserClassesUpdated))

        })
    }


    private fun showClassesPickerView() {
        // Returns without showing anything while data is not loaded. isClickClassesSelecter stays
        // set, so the list observer opens the picker later.
        if(!isLoadData) {
            return
        }
        val pvOptions = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1, options2, _, _ ->
                //返回的分别是三个级别的选中位置
                val grade: GradePickerBean? = if (options1Items.size > 0) options1Items[options1] else null
                val classes: ClassesPickerBean? =
                    if (options2Items.size > 0 && !options2Items[options1].isEmpty()) options2Items[options1][options2]
                    else null
                findViewById<TextView>(R.id.gradeTextView).text = grade?.pickerViewText ?: ""
                findViewById<TextView>(R.id.classesTextView).text = classes?.pickerViewText ?: ""

                options1SelectedIndex = options1
                options2SelectedIndex = options2

                pickedGrade = grade
                pickedClasses = classes
            })
            .setDecorView(findViewById<ConstraintLayout>(R.id.containerView))
            .setOutSideCancelable(false)
            .setCancelText(" ")
            .setSelectOptions(options1SelectedIndex, options2SelectedIndex)
            .setTitleText("班级选择")
            .setContentTextSize(20)
            .build<Any>()
        // Passes copies, so the picker does not see later changes to the backing lists.
        pvOptions.setPicker(options1Items.toList(), options2Items.toList())
        pvOptions.show()
    }

    private fun loadClassesData() {
        // Skips the request once data is grouped, because each response is appended to the lists
        // rather than replacing them.
        if(isLoadData) return
        mViewModel.getClassesList()
    }

    private fun showLoadingDialog() {
        if (loadingPopup?.isShow == true) {
            return
        }
        loadingPopup = XPopup.Builder(this).asLoading()
        loadingPopup?.show()
    }

    private fun hideLoadingDialog() {
        loadingPopup?.dismiss()
    }

}
