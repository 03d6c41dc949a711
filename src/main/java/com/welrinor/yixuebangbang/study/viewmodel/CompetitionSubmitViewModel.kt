/*
 * Uploads the competition work image chosen on screen, then tells the backend that the work for a
 * match is submitted once the upload succeeds. The screen sets the bitmap and competition fields.
 * submit reads the bitmap, marks uploadStateData as loading, starts the upload in a coroutine and
 * continues from the callback. uploadStateData carries the loading and error states posted here,
 * and it is also handed to the repository for the backend step.
 */
package com.welrinor.yixuebangbang.study.viewmodel

import android.app.Application
import android.graphics.Bitmap
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.welrinor.yixuebangbang.mvvm.base.BaseViewModel
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.mvvm.http.response.BaseResponse
import com.welrinor.yixuebangbang.study.CompetitionImageUploader
import com.welrinor.yixuebangbang.study.UploadBitmapCallback
import com.welrinor.yixuebangbang.study.data.StudyRepository
import com.welrinor.yixuebangbang.study.data.bean.CompetitionBean

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CompetitionSubmitViewModel(application: Application) : BaseViewModel<StudyRepository>(application)  {
    companion object{
        const val TAG = "CompetitionSubmitViewModel"
    }


    private var _selectedBitmap: Bitmap? = null
    fun selectedImage(bitmap: Bitmap) {
        _selectedBitmap = bitmap
    }

    fun getSelectedBitmap(): Bitmap? {
        return _selectedBitmap
    }
    /**
     * The JvmName prevents a JVM clash with getSelectedBitmap; competition below uses it for the
     * same reason.
     */
    val selectedBitmap: Bitmap? @JvmName("selectedBitmapValue") get() = _selectedBitmap

    private var _competition: CompetitionBean? = null
    fun setupCompetition(competition: CompetitionBean) {
        _competition = competition
    }

    fun getCompetition(): CompetitionBean? {
        return _competition
    }
    val competition: CompetitionBean? @JvmName("competitionValue") get() = _competition

    /**
     * The upload is launched on GlobalScope's default dispatcher, so the callbacks may run off the
     * main thread. That is why every value here is set with postValue.
     */
    val uploadStateData = MutableLiveData<State>()

    fun submit(matchId: Int, toUrl: String){
        // Without a selected bitmap, submit returns silently: no state is posted and no upload
        // starts.
        val bitmap = _selectedBitmap ?: return
        Log.i(TAG, "submit: 上传图片")
        uploadStateData.postValue(State(StateType.LOADING))
        uploadBitmap(bitmap, toUrl, object : UploadBitmapCallback {
            // The backend submission runs only on success, so a failed upload never reaches
            // submitMatchWork.
            override fun onBitmapUploaded(imageUrl: String) {
                Log.i(TAG, "submit: 提交后台")
                submitMatchWork(matchId)
            }

            override fun onBitmapUploadFailed(e: Exception) {
                // A failure shows as an ERROR state with a fixed message, and the exception itself
                // is not forwarded.
                uploadStateData.postValue(State(StateType.ERROR, "上传作品失败"))
            }


        })
    }

    private val uploadMatchWorkData = MutableLiveData<BaseResponse>()
    /**
     * This is public, so it can also be called directly, skipping the image upload.
     */
    fun submitMatchWork(matchId: Int){
        mRepository.submitMatchWork(matchId, uploadStateData, uploadMatchWorkData)
    }

    private fun uploadBitmap(bitmap: Bitmap, url: String, callback: UploadBitmapCallback) {
        // The coroutine belongs to GlobalScope, not to this ViewModel, so clearing the ViewModel
        // does not cancel it.
        GlobalScope.launch {
            CompetitionImageUploader.uploadImageAsync(bitmap, url, callback)
        }
    }
}
