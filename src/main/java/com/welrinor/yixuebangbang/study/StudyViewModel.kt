/*
 * ViewModel whose repository type is StudyRepository, supplied through BaseViewModel; it adds no
 * members.
 */
package com.welrinor.yixuebangbang.study

import android.app.Application
import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.study.data.StudyRepository

class StudyViewModel(application: Application) : BaseViewModel<StudyRepository>(application)
