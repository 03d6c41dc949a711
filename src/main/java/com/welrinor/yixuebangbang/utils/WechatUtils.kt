/*
 * Shares a bitmap to WeChat through the Tencent OpenSDK from a single process-wide instance. When
 * the installed WeChat reports a high enough API level and the device runs Android 11 or newer,
 * the image is written to a JPEG on an IO thread and handed over as a FileProvider URI. Otherwise
 * the bitmap is embedded directly. Both paths attach a 150x150 PNG thumbnail and recycle the
 * caller's bitmap.
 */
package com.welrinor.yixuebangbang.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.content.FileProvider

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class WechatUtils(mContext: Context) {
    private val context: Context = mContext
    private val api: IWXAPI
    /**
     * Square thumbnail edge in pixels; scaling ignores aspect ratio, so a 600x300 image becomes
     * 150x150.
     */
    private val THUMB_SIZE = 150

    init {
        api = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true)
    }

    fun sendImageToWeiXin(bitmap: Bitmap?, scene: Int) {
        if (bitmap == null) {
            return
        }
        // If either check fails, because WeChat or Android is older, the embedded-bitmap path is
        // taken.
        if (checkVersionValid() && checkAndroidNotBelowN()) { // 版本为11或以上。
            sendImageToWeiXinOs11(bitmap, scene)
        } else { // 版本为11以下。
            val wxImage = WXImageObject(bitmap)
            val msg = WXMediaMessage(wxImage)
            val thumbImage = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
            // Recycled only after the thumbnail copy is made, so the caller must not use the
            // bitmap afterwards.
            bitmap.recycle()
            msg.thumbData = bmpToByteArray(thumbImage, true)

            val req = SendMessageToWX.Req()
            req.transaction = "welrinor"
            req.message = msg
            req.scene = scene
            api.sendReq(req)
        }
    }

    /**
     * 在Android 11及以上的系统分享图片，需要FileProvider
     */
    fun sendImageToWeiXinOs11(bitmap: Bitmap?, scene: Int) {
        if (bitmap == null) {
            return
        }
        // 保存分享图片 然后生成FileProvider
        bitmapSaveFile(context, bitmap).observeOn(AndroidSchedulers.mainThread()).subscribe { file ->
                val fileUri = getFileUri(context, file)
                // Here the image travels as a content URI string in imagePath, not as pixel data.
                val wxImage = WXImageObject()
                wxImage.imagePath = fileUri
                val msg = WXMediaMessage(wxImage)
                val thumbImage = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true)
                bitmap.recycle()
                msg.thumbData = bmpToByteArray(thumbImage, true)

                val req = SendMessageToWX.Req()
                req.transaction = "welrinor"
                req.message = msg
                req.scene = scene
                api.sendReq(req)
            }
    }

    /**
     * Emits the written file, or an IOException as an error; subscribeOn moves the disk work to
     * the IO scheduler.
     */
    private fun bitmapSaveFile(context: Context, bitmap: Bitmap): Observable<File> {
        return Observable.create { emitter: ObservableEmitter<File> ->
            var fos: OutputStream? = null
            try {
                val fileName = "img_" + System.currentTimeMillis() + ".jpg"
                var file = File(context.getExternalFilesDir(null), "shareData")
                // Only the newest share image is kept: existing plain files in shareData are
                // deleted before each write.
                if (!file.exists()) {
                    file.mkdirs()
                } else {
                    val files = file.listFiles()
                    for (item in files) {
                        if (item.isFile) {
                            item.delete()
                        }
                    }
                }
                file = File(file, fileName)
                fos = BufferedOutputStream(FileOutputStream(file))
                // Flushing before onNext ensures the buffered JPEG bytes are on disk when WeChat
                // is given the URI.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                fos.flush()
                emitter.onNext(file)
                emitter.onComplete()
            } catch (e: IOException) {
                emitter.onError(e)
            } finally {
                try {
                    fos?.close()
                } catch (e: IOException) {
                    Log.e(TAG, "Failed to close OutputStream.")
                }
            }
        }.subscribeOn(Schedulers.io())

    }

    /**
     * Encodes as PNG, where the quality value is ignored, and frees the bitmap if needRecycle is
     * set; both share paths pass true to release the thumbnail.
     */
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) {
            bmp.recycle()
        }
        val result = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * Returns null for a missing file. Otherwise builds a URI under the packageName plus
     * .wechatShare authority and grants the WeChat package read access to it.
     */
    private fun getFileUri(context: Context, file: File?): String? {
        if (file != null && file.exists()) {
            val fileUri: Uri =
                FileProvider.getUriForFile(context, context.packageName + ".wechatShare", file)
            context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return fileUri.toString()
        }
        return null
    }

    /**
     * 判断微信版本是否支持
     */
    private fun checkVersionValid(): Boolean {
        // Compares the API level of the installed WeChat with a fixed minimum.
        return api.wxAppSupportAPI >= 0x27000D00
    }

    private fun checkAndroidNotBelowN(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

    companion object {
        const val TAG = "WechatUtils"

        fun getInstance(context: Context): WechatUtils {
            if (mInstance == null) {

                synchronized(WechatUtils::class.java) {
                    if (mInstance == null) {
                        mInstance = WechatUtils(context.applicationContext)
                    }
                }
            }
            return mInstance!!
        }

        @Volatile
        private var mInstance: WechatUtils? = null
    }
}
