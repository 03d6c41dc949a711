/*
 * Declares no fields or methods; it only fixes BaseViewModel's repository type to KewenRepository.
 */
package com.welrinor.yixuebangbang.home.word.vm

import android.app.Application

import com.welrinor.yixuebangbang.home.kewen.data.KewenRepository
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel

class PinYingDetailViewModel(application: Application) : BaseViewModel<KewenRepository>(application) {

}
