/*
 * Lets the user change their school by typing a school code. Confirm stores the typed code, shows
 * a loading popup and asks the view model for the school list. The list observer picks the
 * matching school and asks the view model to update the user. The update observer then writes the
 * new school into UserContext, clears the saved class choice, posts UserSchoolUpdated over
 * EventBus and opens UpdateClassesActivity so a class can be picked. The typed code and the
 * matched school are held in fields between these asynchronous steps.
 */
package com.welrinor.yixuebangbang.me.view

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Observer
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.welrinor.yixuebangbang.MainActivity
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.bean.SchoolBean
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.data.event.MessageEvent
import com.welrinor.yixuebangbang.data.event.MessageType
import com.welrinor.yixuebangbang.me.vm.SchoolCodeViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.utils.toast
import org.greenrobot.eventbus.EventBus

class SchoolCodeActivity : LifecycleActivity<SchoolCodeViewModel>() {

    /**
     * Set by the school-list observer and read again by the update observer, so it must not change
     * before the update result arrives.
     */
    private var selectedSchool: SchoolBean? = null
    /**
     * Captured at confirm time, so the list observer compares against the code that started the
     * request rather than whatever the field shows later.
     */
    private var inputSchoolCode = ""
    private var loadingPopup: LoadingPopupView? = null


    override fun getLayoutId(): Int = R.layout.activity_school_code
    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }

    /**
     * Closes only this screen; initEvent also routes the layout's back button here.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        super.initView()
        initEvent()
        showSuccess()
    }

    override fun initData() {
        super.initData()
    }

    override fun dataObserver() {
        mViewModel.mSchoolListData.observe(this, Observer { rsp ->
            val schoolList = rsp.school_list
            // A stored code matches when it equals the input in all lower case or all upper case,
            // so input "ab1" matches "ab1" or "AB1". If several entries match, the last one in the
            // list wins.
            selectedSchool = schoolList.lastOrNull { it.code == inputSchoolCode.lowercase() || it.code == inputSchoolCode.uppercase() }
            // With no match no update request follows, so the loading popup has to be closed here.
            if(selectedSchool == null) {
                hideLoadingDialog()
                toast(this,"学校代码有误")
                return@Observer
            }

            mViewModel.updateUserSchool(selectedSchool!!)
        })
        mViewModel.mUpdateUserData.observe(this, Observer{
            toast(this,"修改成功")
            val mUser = UserContext.instance.mUser
            // Copies the matched school's id onto the cached user before updateUser persists it.
            mUser?.school_id = selectedSchool?.id

            mUser?.let { UserContext.instance.updateUser(it) }


            UserContext.instance.selectedSchool = selectedSchool
            // The old class belonged to the previous school, so the stored class choice is cleared
            // before the user picks a new one.
            UserContext.instance.selectedClassesJson  = ""
            EventBus.getDefault().post(MessageEvent(MessageType.UserSchoolUpdated))

            hideLoadingDialog()
            val intent = Intent()
            intent.setClass(this, UpdateClassesActivity::class.java)
            startActivity(intent)
        })
        mViewModel.loadState.observe(this, Observer {
        })
    }

    private fun gotoMeRoot() {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.setClass(this, MainActivity::class.java)
        startActivity(intent)
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backBtn).setOnClickListener {
            this.onBackPressed()
        }
        findViewById<AppCompatButton>(R.id.confirmButton).setOnClickListener {
            val schoolCode = findViewById<EditText>(R.id.schoolCodeEditText).text.toString()
            if(schoolCode.isEmpty()) {
                toast(this,"请输入学校代码")
                return@setOnClickListener
            }
            inputSchoolCode = schoolCode
            // Once shown, the popup is dismissed only in the no-match branch or after a successful
            // update.
            showLoadingDialog()
            mViewModel.getSchoolList()
        }
    }

    private fun showLoadingDialog() {
        // Keeps the open popup, so repeated taps do not stack several loading views.
        if (loadingPopup?.isShow == true) {
            return
        }
        loadingPopup = XPopup.Builder(this).asLoading(null)
        loadingPopup?.show()
    }

    private fun hideLoadingDialog() {
        loadingPopup?.dismiss()
    }

}
