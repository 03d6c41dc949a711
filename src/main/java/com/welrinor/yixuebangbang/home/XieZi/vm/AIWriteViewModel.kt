/*
 * Keeps the AI-writing screen's state: the selected Bluetooth device and LiveData for the writing
 * list, page details and word details. Each request passes its private LiveData to
 * KewenRepository, and screens observe the public property that points to the same object.
 * Connecting a device saves it to the local LitePal database and posts its name; disconnecting
 * clears it and posts an empty string.
 */
package com.welrinor.yixuebangbang.home.XieZi.vm

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.midatix.blesdk.model.KCBleDevice
import com.welrinor.yixuebangbang.home.data.bean.BleDeviceBean
import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.home.kewen.data.bean.AIWriteListRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.AIWritePageInfoRsp
import com.welrinor.yixuebangbang.home.kewen.data.bean.AIWriteWordInfoRsp
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.mvvm.common.State

import org.litepal.LitePal

class AIWriteViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {
    val requestLoadData = MutableLiveData<State>()

    private var mSelectedDevice: KCBleDevice? = null
    /**
     * Read-only view of the device; null until connectedDevice runs and again after
     * disconnectedDevice.
     */
    val selectedDevice get() = mSelectedDevice
    fun connectedDevice(device: KCBleDevice) {
        mSelectedDevice = device
        val b = BleDeviceBean()
        b.name = device.device.name
        b.mac = device.device.address
        // Looks up any saved row with the same name: if none, a new row is inserted; otherwise
        // that row's id is updated with the new mac.
        val bean = LitePal.where("name = ?", b.name).find(BleDeviceBean::class.java)
        if (bean.isEmpty()) {
            b.save()
        } else {
            b.update(bean.first().id)
        }
        // postValue queues the update for the main thread, so this may be called from another
        // thread.
        _deviceName.postValue(device.device.name)
    }

    fun disconnectedDevice() {
        mSelectedDevice = null
        _deviceName.postValue("")
    }

    private var _deviceName = MutableLiveData<String>()
    /**
     * Points to the same object as _deviceName, so observers also get the posts from connect and
     * disconnect.
     */
    val deviceName: MutableLiveData<String> = _deviceName

    private var _aiWriteList = MutableLiveData<AIWriteListRsp>()
    val aiWriteList: MutableLiveData<AIWriteListRsp> = _aiWriteList
    fun getAIWriteList() {
        mRepository.getAIWriteList(_aiWriteList)
    }

    private var _aiWriteWord = MutableLiveData<AIWriteWordInfoRsp>()
    val aiWriteWord: MutableLiveData<AIWriteWordInfoRsp> = _aiWriteWord
    private var _aiWritePage = MutableLiveData<AIWritePageInfoRsp>()
    val aiWritePage: MutableLiveData<AIWritePageInfoRsp> = _aiWritePage

    fun getAIWritePageDetail(pageId:Int, isFirst: Boolean){
        // On the first load null goes in place of requestLoadData, so only later loads pass that
        // state LiveData to the repository.
        if (isFirst) mRepository.getAIWritePageDetail(pageId, null, _aiWritePage)
        else mRepository.getAIWritePageDetail(pageId,requestLoadData, _aiWritePage)
    }    fun getAIWriteWordDetail(word:String){
        mRepository.getAIWriteWordDetail(word, _aiWriteWord)
    }
}
