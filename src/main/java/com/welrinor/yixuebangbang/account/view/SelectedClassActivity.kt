/*
 * Lets the user pick a grade and class from a two-level picker and then join that class. initData
 * asks the view model for the class list, and the list observer groups the flat reply into grade
 * entries (options1Items) with their class lists (options2Items). The picker reads those two lists
 * and stores the choice in pickedGrade and pickedClasses. Confirm sends joinClasses for the picked
 * class, and the join observer saves that choice to UserContext and returns to MainActivity.
 */
package com.welrinor.yixuebangbang.account.view

import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.github.nikartm.button.FitButton
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.welrinor.yixuebangbang.MainActivity
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.ClassesListRsp
import com.welrinor.yixuebangbang.account.data.bean.ClassesPickerBean
import com.welrinor.yixuebangbang.account.data.bean.GradeClassesBean
import com.welrinor.yixuebangbang.account.data.bean.GradePickerBean
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.LogUtils
import com.welrinor.yixuebangbang.utils.toast
import java.util.Date

class SelectedClassActivity : LifecycleActivity<AccountViewModel>() {

    companion object {
        const val TAG = "SelectedClassActivity"
    }

    /**
     * Becomes true once the class list has been grouped; until then the picker will not open and
     * loadClassesData will not ask again.
     */
    private var isLoadData = false

    /**
     * Records a tap on the picker row made before the data arrived, so the list observer can open
     * the picker as soon as the lists are ready.
     */
    private var isClickClassesSelecter = false

    private var loadingPopup: LoadingPopupView? = null

    private var options1Items: MutableList<GradePickerBean> = mutableListOf()
    private val options2Items: MutableList<List<ClassesPickerBean>> = mutableListOf()
    /**
     * The last picked indexes, passed to setSelectOptions so a reopened picker starts on the
     * previous choice.
     */
    private var options1SelectedIndex = 0
    private var options2SelectedIndex = 0
    private var selectedGrade = UserContext.getInstance().selectedGrade
    private var pickedClasses: ClassesPickerBean? = null
    private var pickedGrade: GradePickerBean? = null


    override fun getLayoutId(): Int = R.layout.activity_selected_class

    override fun getLoadContentLayoutId(): Int = R.id.container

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
            // Both must be set, and the picker sets either one to null when the chosen grade has
            // no classes.
            if (pickedClasses == null || pickedGrade == null) {
                toast("请选择班级")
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
        mViewModel.mClaseesListData.observe(this, Observer<ClassesListRsp> { rsp ->
            LogUtils.i(TAG, rsp.toString())

            // 当前年级id
            var topid: Int = 0

            // 当前年级
            var text: String = ""

            // 当前年级下的班级
            val pickerList = mutableListOf<ClassesPickerBean>()

            // The grouping below assumes classes of one grade arrive next to each other; an empty
            // list gives no grades.
            rsp.default_class_list.apply {
                // Seeding topid with the first grade id stops the first bean from flushing an
                // empty group; an empty list leaves it at 0 and skips the loop.
                topid = this.firstOrNull()?.grade_id ?: 0
            }.forEach { bean ->
                if (topid != bean.grade_id) {
                    // A copy is stored because pickerList is cleared and reused for the next
                    // grade.
                    val classesList = pickerList.toMutableList()
                    options1Items.add(GradePickerBean(topid, text, classesList))
                    options2Items.add(classesList)
                    topid = bean.grade_id
                    pickerList.clear()
                }
                // The name is split at "年级": for "三年级2班" the grade text is "三" + "年级" = "三年级" and
                // the class text is "2班". A name without "年级" yields that whole name for both
                // parts, with "年级" appended to the grade text.
                text = bean.class_name.split("年级").first() + "年级"
                pickerList.add(
                    ClassesPickerBean(
                        bean.grade_id,
                        bean.id,
                        bean.class_name.split("年级").last()
                    )
                )
            }

            // 最后一个年级没有后续年级触发添加
            if (pickerList.isNotEmpty()) {
                val classesList = pickerList.toMutableList()
                options1Items.add(GradePickerBean(topid, text, classesList))
                options2Items.add(classesList)
            }

            isLoadData = true

            // Opens the picker the user asked for before the data arrived, then clears the flag so
            // later data does not reopen it.
            if (isClickClassesSelecter) {
                showClassesPickerView()
                isClickClassesSelecter = false
            }

        })

        mViewModel.mJoinClassesData.observe(this, Observer { response ->
            LogUtils.i(TAG, response.toString())
            hideLoadingDialog()
            // Saves the picked class id, its grade id and a display name joined from both texts,
            // for example "三年级" + "2班".
            UserContext.getInstance().selectedClassesJson =
                Gson().toJson(
                    GradeClassesBean(
                        pickedClasses!!.id,
                        pickedClasses!!.gradeId,
                        pickedGrade!!.name + pickedClasses!!.name
                    )
                )

            UserContext.getInstance().joinClassesTimestamp = Date().time

            Intent().run {
                // With CLEAR_TOP, an existing MainActivity in the task is brought back and the
                // activities above it, this one included, are closed.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                setClass(this@SelectedClassActivity, MainActivity::class.java)
                startActivity(this)
            }
        })
    }

    private fun showClassesPickerView() {
        // Does nothing until the data is loaded; a tap made earlier is handled later by the
        // isClickClassesSelecter flag.
        if (!isLoadData) return
        val classesPicker: OptionsPickerView<Any> =
            OptionsPickerBuilder(
                this,
                OnOptionsSelectListener { options1, option2, options3, v ->
                    val bean1 = if (options1Items.size > 0) {
                        options1Items[options1]
                    } else {
                        null
                    }
                    val bean2 = if (options2Items.size > 0) {
                        if (options2Items[options1].size > 0) {
                            options2Items[options1][option2]
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    findViewById<TextView>(R.id.gradeTextView).text = bean1?.getPickerViewText() ?: ""
                    findViewById<TextView>(R.id.classesTextView).text =
                        bean2?.getPickerViewText() ?: ""
                    options1SelectedIndex = options1
                    options2SelectedIndex = option2
                    pickedGrade = bean1
                    pickedClasses = bean2
                }
            )
                .setDecorView(findViewById<ConstraintLayout>(R.id.containerView))
                .setOutSideCancelable(false)
                .setCancelText(" ")
                .setSelectOptions(options1SelectedIndex, options2SelectedIndex)
                .setTitleText("班级选择")
                .setContentTextSize(20)
                .build<Any>()

        // Passes copies, so the picker shows the lists as they stand when it opens.
        classesPicker.setPicker(options1Items.toList(), options2Items.toList())
        classesPicker.show()
    }

    private fun loadClassesData() {
        if (isLoadData) return
        mViewModel.getClassesList()
    }

    private fun showLoadingDialog() {
        // Does not stack a second loading popup while one is already showing.
        if (loadingPopup?.isShow == true) return
        loadingPopup = XPopup.Builder(this)
            .asLoading()
            .apply {
                show()
            }
    }

    private fun hideLoadingDialog() {
        loadingPopup?.dismiss()
    }
}
