/*
 * A full-screen popup lets the user pick a grade, a semester and, for the two calligraphy lesson
 * types, a textbook, then saves the choices to UserContext on confirm. onCreate reads the stored
 * grade code and textbook to preset the choices, fills the flexbox containers with generated radio
 * buttons, and wires each button to uncheck the previous child by index and update the state
 * fields. Selections stay in those fields until the confirm button writes them back and notifies
 * the listener given through setTextbookSelectorListener. updateNav redraws the title after every
 * change.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.core.content.ContextCompat

import com.google.android.flexbox.FlexboxLayout
import com.lxj.xpopup.impl.FullScreenPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.home.ketang.data.KetangType
import com.welrinor.yixuebangbang.home.kewen.data.bean.JiaoCai
import com.welrinor.yixuebangbang.utils.dp
import com.welrinor.yixuebangbang.utils.LogUtils
import kotlinx.android.synthetic.main.popup_grade_textbook_selector.view.*

class GradeTextBookSelectorPopup(context: Context, private val jiaocaiList: List<JiaoCai>, private val ketangType: KetangType) : FullScreenPopupView(context) {

    private var selectedGradeIndex = 0
    private var selectedSemesterIndex = 0
    // -1 means no textbook chosen, and confirm then leaves the stored textbook unchanged.
    private var selectedJiaoCaiIndex = -1
    private var textbookSelectorListener: GradeTextbookSelectorListener? = null

    // The textbook index points into one of these two filtered lists, whichever matches
    // ketangType, so the button order must follow the filtered order.
    private val maobiJiaocaiList = jiaocaiList.filter { jc -> jc.sfkt_type == 1 }
    private val yingbiJiaocaiList = jiaocaiList.filter { jc -> jc.sfkt_type == 2 }

    // Order matters because a position plus one is the grade digit in the saved code.
    private val gradeList = arrayListOf("一年级" , "二年级" , "三年级" , "四年级" , "五年级" , "六年级")

    override fun onCreate() {
        super.onCreate()
        backButton.setOnClickListener { dismiss() }
        val grade = UserContext.instance.selectedGrade
        // The grade code is two digits, grade then semester: "32" gives grade index 2 here and
        // semester index 1 below. A non-digit character would throw NumberFormatException.
        selectedGradeIndex = grade.substring(0 , 1).toInt() - 1

        gradeList.forEachIndexed { index, name ->
            val radioButton = makeRadioButton(name)
            radioButton.setOnClickListener {
                if (selectedGradeIndex == index)
                    return@setOnClickListener
                // This works only because gradeChangeView holds just these buttons, in list order,
                // so a child index equals a grade index.
                val preRadioBtn = gradeChangeView.getChildAt(selectedGradeIndex) as RadioButton
                preRadioBtn.isChecked = false
                selectedGradeIndex = index
                updateNav()
            }
            if (selectedGradeIndex == index)
                radioButton.isChecked = true
            val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, 0, dp(context, 5), dp(context, 7))
            gradeChangeView.addView(radioButton, params)
        }

        selectedSemesterIndex = grade.substring(1 , 2).toInt() - 1
        (semesterChangeView.getChildAt(selectedSemesterIndex) as? RadioButton)?.isChecked = true
        semesterButton1.setOnClickListener {
            semesterButton2.isChecked = false
            selectedSemesterIndex = 0
            updateNav()
        }
        semesterButton2.setOnClickListener {
            semesterButton1.isChecked = false
            selectedSemesterIndex = 1
            updateNav()
        }

        // 加载教材选项
        val list: List<JiaoCai>
        // Each branch assigns list, so the val is definitely set whatever the type.
        val jc: JiaoCai? = when(ketangType)  {
            KetangType.yingbiShufa -> {
                list = yingbiJiaocaiList
                UserContext.instance.selectedYingbiJiaoCai
            }
            KetangType.maobiShufa -> {
                list = maobiJiaocaiList
                UserContext.instance.selectedMaobiJiaoCai
            }
            else -> {
                list = emptyList()
                null
            }
        }
        // The textbook section appears only when a stored textbook exists. Otherwise it is hidden
        // and the index stays -1.
        if (jc != null) {
            list.forEachIndexed { index, jiaoCai ->
                val radioButton = makeRadioButton(jiaoCai.teach_name)
                radioButton.setOnClickListener {
                    if (selectedJiaoCaiIndex == index)
                        return@setOnClickListener
                    // On the first click the index may still be -1, and the nullable cast then
                    // skips unchecking.
                    val preRadioBtn = jiaocaiChangeView.getChildAt(selectedJiaoCaiIndex) as? RadioButton
                    preRadioBtn?.isChecked = false
                    selectedJiaoCaiIndex = index
                    updateNav()
                }
                val params = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.setMargins(0, 0, dp(context, 5), dp(context, 7))
                jiaocaiChangeView.addView(radioButton, params)
                // The stored textbook is matched by id. If nothing matches, no button is checked
                // and the index stays -1.
                if (jiaoCai.id == jc.id) {
                    selectedJiaoCaiIndex = index
                    radioButton.isChecked = true
                }
            }
            jiaocaiContentView.visibility = View.VISIBLE
        } else {
            jiaocaiContentView.visibility = View.GONE
        }

        // Sets the initial title before any click.
        updateNav()

        cancelButton.setOnClickListener { dismiss() }
        confirmButton.setOnClickListener {
            // Rebuilds the code parsed in onCreate: grade index 2 and semester index 1 give "32".
            val newGrade = "${selectedGradeIndex + 1}${selectedSemesterIndex + 1}"
            UserContext.instance.selectedGrade = newGrade
            // The index is only ever set from the list chosen by the same ketangType, so it
            // indexes that same filtered list.
            if (selectedJiaoCaiIndex >= 0) {
                when(ketangType)  {
                    KetangType.yingbiShufa -> {
                        UserContext.instance.selectedYingbiJiaoCai = yingbiJiaocaiList[selectedJiaoCaiIndex]
                    }
                    KetangType.maobiShufa -> {
                        UserContext.instance.selectedMaobiJiaoCai = maobiJiaocaiList[selectedJiaoCaiIndex]
                    }
                    else -> { }
                }
            }
            // The listener runs after UserContext has been updated.
            textbookSelectorListener?.onConfrim(newGrade)
            LogUtils.i("GradeTextbook", "${UserContext.instance.selectedGrade}, ${UserContext.instance.selectedMaobiJiaoCai?.teach_name}, ${UserContext.instance.selectedYingbiJiaoCai?.teach_name}")
            dismiss()
        }
    }

    private fun updateNav() {
        val grade = gradeList[selectedGradeIndex]
        val semester = if (selectedSemesterIndex == 0) "上册" else "下册"
        // The textbook part of the title comes from UserContext, not from selectedJiaoCaiIndex.
        val jiaocai: JiaoCai? = when(ketangType)  {
            KetangType.yingbiShufa -> {
                UserContext.instance.selectedYingbiJiaoCai
            }
            KetangType.maobiShufa -> {
                UserContext.instance.selectedMaobiJiaoCai
            }
            else -> {
                null
            }
        }
        if (jiaocai != null) {
            navTitleText.text = "$grade$semester（${jiaocai.teach_name}）"
        } else {
            navTitleText.text = "$grade$semester"
        }
    }

    // Returns the popup itself so the call can be chained.
    fun setTextbookSelectorListener(listener: GradeTextbookSelectorListener): FullScreenPopupView {
        textbookSelectorListener = listener
        return this
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_grade_textbook_selector
    }


    @SuppressLint("ResourceType")
    private fun makeRadioButton(name: String): RadioButton {
        val radioButton = RadioButton(context)
        // With the radio circle removed, the selected state shows only through the background and
        // text colour selectors.
        radioButton.buttonDrawable = null
        radioButton.setPadding(dp(context, 19), dp(context, 13.5f), dp(context, 19), dp(context, 13.5f))
        radioButton.textSize = 15f
        radioButton.background = ContextCompat.getDrawable(context, R.drawable.textbook_btn_selector)
        radioButton.setTextColor(ContextCompat.getColorStateList(context, R.drawable.textbook_btn_text_selector))
        radioButton.minWidth = dp(context, 106)
        radioButton.gravity = Gravity.CENTER
        radioButton.text = name
        return radioButton
    }
}
