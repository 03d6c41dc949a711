/*
 * Shows the stored user's name, phone and VIP state, and opens each of the user's screens from its
 * row. refresh runs each time the tab is resumed or unhidden. It draws the cached user at once
 * and, for a signed-in user, asks the view-model for fresh data. The result arrives through
 * dataObserver, which saves it into UserContext and redraws, so the tab shows the server's copy
 * once it answers.
 */
package com.welrinor.yixuebangbang.me.view

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext
import com.welrinor.yixuebangbang.me.vm.MeViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleFragment
import com.welrinor.yixuebangbang.utils.TimeUtil
import kotlinx.android.synthetic.main.fragment_me.*

/**
 * The "me" tab: the stored user's name, phone and VIP state, refreshed from the server for a
 * signed-in user, and an entry for each of the user's screens.
 */
class MeFragment : LifecycleFragment<MeViewModel>() {

    override fun getLayoutId(): Int = R.layout.fragment_me

    override fun initView() {
        super.initView()
        // Each row opens its screen with a plain Intent and no extras, so adding a row takes only
        // another pair in this map.
        mapOf(
            vipCenterItem to VIPCenterActivity::class.java,
            myPointsItem to MyPointsActivity::class.java,
            myTicketItem to MyTicketActivity::class.java,
            studyCardItem to UseStudyCardActivity::class.java,
            schoolCodeItem to SchoolCodeActivity::class.java,
            userNameItem to UpdateUserNameActivity::class.java,
            reportItem to ReportActivity::class.java,
            helpCenterItem to HelpCenterActivity::class.java,
            accountManagerItem to AccountManagerActivity::class.java
        ).forEach { (item: View, screen) ->
            item.setOnClickListener { startActivity(Intent(requireContext(), screen)) }
        }
        // The page is shown as loaded right away, because its content comes from the cached user
        // rather than from a request.
        showSuccess()
    }

    /**
     * Shows the stored user and, for a signed-in user, asks the server for the current one.
     */
    private fun refresh() {
        showUser()
        // A missing user and an id of -1 both count as signed out: (null ?: -1) != -1 is false, so
        // no request is sent.
        if (UserContext.instance.mUser?.id ?: -1 != -1) {
            mViewModel.updateUserInfo()
        }
    }

    override fun dataObserver() {
        // A response without a user leaves the cached one as it is, but the screen is redrawn
        // either way.
        mViewModel.userInfoResult.observe(viewLifecycleOwner, Observer { rsp ->
            rsp.user?.let { UserContext.instance.updateUser(it) }
            showUser()
        })
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A tab switched with show/hide does not get onResume, so it is refreshed here when it
        // becomes visible again.
        if (!hidden) refresh()
    }

    private fun showUser() {
        val user = UserContext.instance.mUser
        meNameText.text = user?.name ?: ""
        mePhoneText.text = user?.phone_number ?: ""
        val vipExpireTime = user?.vip_expire_time
        // The expiry text is used only when the time is non-empty and TimeUtil.compareTime gives a
        // negative result for it; null or empty times show the not-VIP text.
        meVipText.text = if (!vipExpireTime.isNullOrEmpty() && TimeUtil.compareTime(vipExpireTime) < 0) {
            "VIP会员，有效期至$vipExpireTime"
        } else {
            "未开通VIP"
        }
    }
}
