/*
 * Lets the user pick a school, optionally narrowed to a city passed in as JSON, and saves it to
 * the account. initData shows the stored school and requests the school list. When the list
 * arrives, it is filtered into showSchoolList and a current school is chosen again. The change
 * button opens the picker, whose dismiss callback sets selectedSchool. Confirm sends that school
 * to AccountViewModel, and a successful update stores it in UserContext and returns to
 * MainActivity.
 */
package com.welrinor.yixuebangbang.account.view

import android.content.Intent
import android.widget.Button
import android.widget.TextView

import com.github.nikartm.button.FitButton
import com.google.gson.Gson
import com.welrinor.yixuebangbang.MainActivity
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.ChinaCityBean
import com.welrinor.yixuebangbang.account.data.bean.SchoolBean
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.utils.toast

class SelectedSchollActivity : LifecycleActivity<AccountViewModel>() {

    companion object {
        const val TAG = "SelectedSchollActivity"
    }

    override fun onBackPressed() {
        finish()
    }

    private var currentChinaCity: ChinaCityBean? = null
    private var schoolChange: Boolean = false

    internal var selectedSchool: SchoolBean? = null

    private var allSchoolList: List<SchoolBean> = listOf()
    /**
     * This starts as the empty list, so the picker shows no schools until the school list has
     * loaded.
     */
    internal var showSchoolList: List<SchoolBean> = allSchoolList

    private var fromPage: String = "me"



    override fun initView() {
        super.initView()
        initEvent()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_selected_scholl
    }

    override fun getLoadContentLayoutId(): Int {
        return R.id.contentView
    }

    override fun initData() {
        super.initData()
        val selectedCity: String? = intent.getStringExtra("selectedCity")
        if (selectedCity != null) {
            currentChinaCity = Gson().fromJson(selectedCity, ChinaCityBean::class.java)
        }
        updateCurrentSchool()
        // Until this response arrives, showSchoolList is empty, so updateCurrentSchool above can
        // only show the school held in UserContext.
        mViewModel.getSchoolList()
    }

    override fun dataObserver() {
        mViewModel.mSchoolListData.observe(this, {
            allSchoolList = it.school_list
            updateSchoolList()
            // This runs after the filter so that, when UserContext holds no school, the first item
            // of the filtered list becomes the selection.
            updateCurrentSchool()
        })

        mViewModel.mUpdateUserData.observe(this, {
            //REQUEST SUCCESS
            toast(this, "修改成功")
            // The school id is written onto the user only when one is stored, but UserContext's
            // selected school is set either way.
            UserContext.instance.mUser?.apply {
                school_id = selectedSchool?.id
                UserContext.instance.updateUser(this)
            }
            UserContext.instance.selectedSchool = selectedSchool
            startActivity(Intent().apply {
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above a MainActivity that is
                // already in the task, this one included, instead of stacking a new one on top.
                this.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                setClass(this@SelectedSchollActivity, MainActivity::class.java)
            })
        })
        mViewModel.requestLoadData.observe(this, {
            // Any state other than SUCCESS is shown as a toast of its message.
            if(it.code != StateType.SUCCESS) {
                toast(this, it.msg)
            }
        })
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backBtn).setOnClickListener {
            onBackPressed()
        }
        findViewById<FitButton>(R.id.confirmButton).setOnClickListener {
            if (selectedSchool != null) {
                mViewModel.updateUserSchool(selectedSchool!!)
            } else {
                toast(this, "请选择学校")
            }
        }

        findViewById<Button>(R.id.changeSchoolButton).setOnClickListener(
            ChangeSchoolClickListener(
                this
            )
        )
    }


    private fun updateCurrentSchool() {
        // UserContext's school takes precedence; it is replaced by the first shown item only when
        // it is null.
        selectedSchool = UserContext.instance.selectedSchool

        if (selectedSchool != null) {
            findViewById<TextView>(R.id.schoolText).text = selectedSchool!!.name
        } else {
            //选中展示列表的第一个item
            showSchoolList.firstOrNull()?.apply {
                selectedSchool = this
                findViewById<TextView>(R.id.schoolText).text = this.name
            }
        }
    }

    private fun updateSchoolList() {
        val schoolList = if (currentChinaCity != null) {
            // Schools are kept when their city_code equals the city's citycode; if none match,
            // e.g. for a city with no listed schools, the whole list is shown instead.
            allSchoolList.filter {
                it.city_code == currentChinaCity!!.citycode
            }.ifEmpty {
                allSchoolList
            }
        } else {
            allSchoolList
        }
        showSchoolList = schoolList
    }
}
