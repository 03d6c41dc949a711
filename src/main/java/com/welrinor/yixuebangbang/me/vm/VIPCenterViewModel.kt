/*
 * Drives a VIP purchase screen. getAllVip asks the repository to fill _vipGoodList, and the
 * switchMap derives the visible list of type-1 packages and preselects the first one. onClickVip
 * moves the isSelected flag and the selection, and confirmPay sends the selected package to the
 * WeChat purchase call. checkWXPay and updateUserInfo post their results to their own holders, and
 * payType starts at 1 until checkPayType changes it.
 */
package com.welrinor.yixuebangbang.me.vm

import android.app.Application

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import com.welrinor.yixuebangbang.account.data.bean.GetUserInfoRsp
import com.welrinor.yixuebangbang.data.repository.MeRepository
import com.welrinor.yixuebangbang.me.data.VipPackage
import com.welrinor.yixuebangbang.me.data.VipPackageRsp
import com.welrinor.yixuebangbang.me.data.WechatPayResultRsp
import com.welrinor.yixuebangbang.me.data.WechatPayRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

class VIPCenterViewModel(application: Application) : BaseViewModel<MeRepository>(application) {

    /**
     * Index into the filtered type-1 list of the package last marked selected; it starts at 0,
     * matching the first package.
     */
    private var lastSelectedVipPosition = 0
    var selectedVipPackage: VipPackage? = null
    /**
     * Raw repository response. The switchMap below runs only while vipGoodList has an active
     * observer, so only then does a response update selectedVipPackage.
     */
    private val _vipGoodList = MutableLiveData<VipPackageRsp>()
    // Only packages of type 1 are shown; the first one is preselected
    val vipGoodList: LiveData<List<VipPackage>> = Transformations.switchMap(_vipGoodList) {
        val result = MutableLiveData<List<VipPackage>>()
        val list = it.vip_package_list.filter { it.type == 1 }
        result.value = list
        // Each new response resets the selection to the first package, or to null when no package
        // has type 1; with null, confirmPay returns early.
        selectedVipPackage = list.firstOrNull()
        result
    }
    val payType = MutableLiveData<Int>()
    val buyVipUseWX = MutableLiveData<WechatPayRsp>()
    val chechWXPurchase = MutableLiveData<WechatPayResultRsp>()
    val userInfoResult: MutableLiveData<GetUserInfoRsp> = MutableLiveData()

    init {
        payType.value = 1
    }
    fun getAllVip() {
        mRepository.getVipGoodList(_vipGoodList)
    }

    fun onClickVip(position: Int) {
        // Filters again so positions match the list shown by vipGoodList. filter copies the list
        // but not the elements, so isSelected changes reach the same objects. The !! throws if
        // called before a response arrives.
        val list = _vipGoodList.value!!.vip_package_list.filter { it.type == 1 }
        // Example: a click on 2 after 0 clears list[0], marks list[2] and stores 2; a second click
        // on 2 only marks it again.
        if (lastSelectedVipPosition != position) {
            list[lastSelectedVipPosition].isSelected = false
        }
        list[position].isSelected = true
        lastSelectedVipPosition = position
        selectedVipPackage = list[position]
    }

    fun checkPayType(type: Int) {
        this.payType.value = type
    }

    fun confirmPay() {
        // Without a selected package no purchase request is sent.
        val goods = selectedVipPackage ?: return
        mRepository.buyVipUserWeichat(goods, buyVipUseWX)
    }

    fun checkWXPay(prepayId: String) {
        mRepository.checkWechatPurchase(prepayId, chechWXPurchase)
    }

    fun updateUserInfo() {
        mRepository.getUserInfo(userInfoResult)
    }
}
