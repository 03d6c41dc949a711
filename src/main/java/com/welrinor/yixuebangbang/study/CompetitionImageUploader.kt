package com.welrinor.yixuebangbang.study

import android.graphics.Bitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * Uploads a work's picture as JPEG with an HTTP PUT to the entry's work_url, the address the server
 * gave for it.
 */
object CompetitionImageUploader {
    private val client = OkHttpClient()

    /**
     * Runs on Dispatchers.IO, so both callbacks are called on an IO thread, not the main thread.
     */
    suspend fun uploadImageAsync(bitmap: Bitmap, url: String, callback: UploadBitmapCallback) = withContext(Dispatchers.IO) {
        try {
            // The image is compressed to JPEG at quality 90, in memory, before the request is
            // built.
            val bytes = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            val request = Request.Builder().url(url).put(bytes.toRequestBody("image/jpeg".toMediaTypeOrNull())).build()
            client.newCall(request).execute().use {
                // A reply that is not 2xx becomes an exception, so it reaches onBitmapUploadFailed
                // like a network error does. use closes the response either way.
                if (!it.isSuccessful) throw IOException("upload failed: HTTP ${it.code}")
            }
            callback.onBitmapUploaded(url)
        } catch (e: Exception) {
            callback.onBitmapUploadFailed(e)
        }
    }
}
