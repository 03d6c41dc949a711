package com.welrinor.yixuebangbang.study

/**
 * The outcome of CompetitionImageUploader.uploadImageAsync; called on the upload's thread.
 */
interface UploadBitmapCallback {
    fun onBitmapUploaded(imageUrl: String)
    fun onBitmapUploadFailed(e: Exception)
}
