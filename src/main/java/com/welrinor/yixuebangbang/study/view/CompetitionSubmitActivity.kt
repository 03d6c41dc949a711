/*
 * Lets the user pick an image for a competition entry, shrinks it and stores it in the view model,
 * then submits the entry and reports the upload result. initData parses the competition passed in
 * the intent into the view model, and initView wires the click handlers. The image tile first
 * checks permissions and then opens a gallery picker; an accepted bitmap is scaled, kept in the
 * view model, shown on the tile, and used to enable the confirm button. Submitting drives
 * uploadStateData, whose observer shows the loading dialog, shows toasts, and on success posts an
 * event and closes the screen.
 */
package com.welrinor.yixuebangbang.study.view

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.widget.Button

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lihang.ShadowLayout
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.impl.LoadingPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.study.CompetitionWorkUploadedEvent
import com.welrinor.yixuebangbang.study.data.bean.CompetitionBean
import com.welrinor.yixuebangbang.study.viewmodel.CompetitionSubmitViewModel
import com.welrinor.yixuebangbang.utils.AppUtils
import com.welrinor.yixuebangbang.utils.toast
import com.welrinor.yixuebangbang.utils.picture.GlideEngine

import org.greenrobot.eventbus.EventBus

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

private const val REQUEST_CODE_TAKE_PHOTO = 120

class CompetitionSubmitActivity : LifecycleActivity<CompetitionSubmitViewModel>(), EasyPermissions.PermissionCallbacks {

    /**
     * Keeps the current loading popup so showLoadingDialog can avoid opening a second one and
     * hideLoadingDialog can dismiss it.
     */
    private var loadingPopup: LoadingPopupView? = null

    /**
     * onActivityResult handles only results that carry this request code.
     */
    private val REQUEST_CODE_CAPTURE = 1001

    companion object {
        private const val TAG = "CompetitionSubmitActivity"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_competition_submit
    }

    override fun getLoadContentLayoutId(): Int {
        return android.R.id.content
    }

    /**
     * Reads the image URI from the "picture_uri" entry of the "result" bundle extra. It decodes
     * and scales the image to at most 1024 px on its longest side, then stores and shows it the
     * same way as a gallery pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_CODE_CAPTURE && resultCode == Activity.RESULT_OK) {
            val result = data?.getBundleExtra("result")
            val uriStr = result?.getString("picture_uri")
            val uri = Uri.parse(uriStr)
            var bitmap = getCapturedImage(uri)
            bitmap = scaleBitmapToFixedSize(bitmap, 1024)
            mViewModel.selectedImage(bitmap)
            findViewById<AppCompatImageView>(R.id.button_take_photo)
                .setImageBitmap(bitmap)
            updateButtonState()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result to EasyPermissions lets it call onPermissionsGranted or
        // onPermissionsDenied and rerun the @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Left empty because the annotated takePhotoWithPermissions is rerun on a grant.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun initView() {
        super.initView()
        showSuccess()
        initEvent()
        // No bitmap is selected yet at this point, so the confirm button starts disabled with the
        // grey shadow.
        updateButtonState()
    }

    override fun initData() {
        super.initData()
        // When the extra is missing, toString() turns the null into the text "null", which Gson
        // parses to a null competition.
        val competitionStr = intent.getStringExtra("competitionJson").toString()
        val competition = Gson().fromJson<CompetitionBean>(competitionStr, object : TypeToken<CompetitionBean>() {}.type)
        mViewModel.setupCompetition(competition)
    }

    override fun dataObserver() {
        // Maps each upload state to UI: LOADING opens the dialog, SUCCESS and ERROR close it, and
        // NETWORK is shown as a generic network error toast.
        mViewModel.uploadStateData.observe(this) {
            when(it.code) {
                StateType.SUCCESS -> {
                    uploadSuccess()
                }
                StateType.ERROR -> {
                    uploadFail(it.msg)
                }
                StateType.LOADING -> {
                    showLoadingDialog()
                }
                StateType.NETWORK -> {
                    uploadFail("网络异常，请稍后重试")
                }
                else -> {}
            }
        }
    }

    private fun updateButtonState() {
        // The only rule for enabling submit is that the view model holds a selected bitmap; the
        // shadow colour follows the same flag.
        val valid = mViewModel.selectedBitmap != null
        findViewById<ShadowLayout>(R.id.shadow_layout)
            .setShadowColor(Color.parseColor(if (valid) "#7F14B9FF" else "#91C4C5C7"))
        findViewById<AppCompatButton>(R.id.confirm_button).isEnabled = valid
    }

    private fun initEvent() {
        findViewById<Button>(R.id.backButton)
            .setOnClickListener {
                onBackPressed()
            }
        findViewById<AppCompatImageView>(R.id.button_take_photo)
            .setOnClickListener {
                takePhotoWithPermissions()
            }
        findViewById<AppCompatButton>(R.id.confirm_button)
            .setOnClickListener {
                // When no competition was set up, the click does nothing; when join_info is
                // missing, a toast is shown instead of submitting.
                val competition = mViewModel.competition ?: return@setOnClickListener
                val info = competition.join_info
                if(info != null) {
                    // The arguments sent are the competition id and the work_url already stored in
                    // join_info.
                    mViewModel.submit(competition.id, info.work_url)
                } else {
                    toast(this, "参赛信息有误")
                }
            }
    }
    /**
     * Opens the PictureSelector gallery limited to images and loads them through the Glide engine.
     * The result callback validates the chosen file before it replaces the current selection.
     */
    private fun takePhoto() {
        PictureSelector
            .create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: java.util.ArrayList<LocalMedia>) {
                    Log.i(TAG, "onResult: $result")
                    // An empty result leaves the current selection unchanged.
                    if(result.size <= 0) return
                    val bitmap = BitmapFactory.decodeFile(result.first().realPath)
                    if(bitmap == null) {
                        toast(this@CompetitionSubmitActivity, "图片未能获取")
                        return
                    }
                    // Rejects images whose longest side is below 512 px; for example, 400x300 is
                    // refused, while 600x300 passes.
                    if(Math.max(bitmap.width, bitmap.height) < 512) {
                        toast(this@CompetitionSubmitActivity, "图片太小啦~")
                        return
                    }
                    // For example, a 4000x3000 photo becomes 1024x768 before it is stored.
                    val scaledBitmap = scaleBitmapToFixedSize(bitmap, 1024)
                    mViewModel.selectedImage(scaledBitmap)
                    findViewById<AppCompatImageView>(R.id.button_take_photo)
                        .setImageBitmap(scaledBitmap)
                    updateButtonState()
                }

                override fun onCancel() {
                    Log.i(TAG, "onCancel: ")
                }
            })
    }
    /**
     * The lint warning is suppressed because the ImageDecoder branch runs only on API 28 (P) and
     * above. Older releases use MediaStore.getBitmap instead.
     */
    @SuppressLint("NewApi")
    private fun getCapturedImage(selectedPhotoUri: Uri): Bitmap {
        return when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.P -> MediaStore.Images.Media.getBitmap(
                this.contentResolver,
                selectedPhotoUri
            )
            else -> {
                val source = ImageDecoder.createSource(this.contentResolver, selectedPhotoUri)
                ImageDecoder.decodeBitmap(source)
            }
        }
    }

    @AfterPermissionGranted(REQUEST_CODE_TAKE_PHOTO)
    private fun takePhotoWithPermissions() {
        // S_V2 is API 32, so this branch covers API 33 and above, where image access needs
        // READ_MEDIA_IMAGES; older releases ask for WRITE_EXTERNAL_STORAGE instead.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2){
            // 版本大于 Android12
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)) {
                takePhoto()
            } else {
                // When AppUtils.isHuaweiDevice() is true, a confirm dialog explaining the camera
                // and storage use is shown first. The system request is made only after the user
                // confirms it.
                if(AppUtils.isHuaweiDevice()) {
                    XPopup.Builder(this)
                        .asConfirm("相机和存储权限使用说明","APP需要您允许相机和存储权限，用于拍照并上传作品"){
                            EasyPermissions.requestPermissions(
                                this,
                                getString(R.string.permission_camera_rationale_message),
                                REQUEST_CODE_TAKE_PHOTO,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_MEDIA_IMAGES
                            )
                        }
                        .show()
                }else {
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.permission_camera_rationale_message),
                        REQUEST_CODE_TAKE_PHOTO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_IMAGES
                    )
                }
            }

        }else {
            // Same flow as above, with WRITE_EXTERNAL_STORAGE in place of READ_MEDIA_IMAGES.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                takePhoto()
            } else {
                if(AppUtils.isHuaweiDevice()) {
                    XPopup.Builder(this)
                        .asConfirm("相机和存储权限使用说明","APP需要您允许相机和存储权限，用于拍照并上传作品"){
                            EasyPermissions.requestPermissions(
                                this,
                                getString(R.string.permission_camera_rationale_message),
                                REQUEST_CODE_TAKE_PHOTO,
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        }
                        .show()
                }else {
                    EasyPermissions.requestPermissions(
                        this,
                        getString(R.string.permission_camera_rationale_message),
                        REQUEST_CODE_TAKE_PHOTO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                }
            }
        }
    }

    /**
     * Posts CompetitionWorkUploadedEvent with the competition id so EventBus subscribers can
     * react, and only when a competition is set. It then closes the screen in every case.
     */
    private fun uploadSuccess() {
        hideLoadingDialog()
        toast(this, "上传成功")
        val competition = mViewModel.competition
        if (competition != null) {
            EventBus.getDefault().post(
                CompetitionWorkUploadedEvent( competition.id )
            )
        }
        finish()
    }
    private fun uploadFail(msg: String) {
        hideLoadingDialog()
        toast(this, msg)
    }

    /**
     * Any denial still opens the gallery through takePhoto.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        takePhoto()
    }

    /**
     * Scales so the longest side equals targetSize and keeps the aspect ratio. Images already
     * smaller than the target are returned as the same instance.
     */
    private fun scaleBitmapToFixedSize(bitmap: Bitmap, targetSize: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height

        // 计算缩放比例
        val scale = targetSize.toFloat() / (if (width >= height) width else height)

        // A scale of exactly 1 (longest side equal to targetSize) does not return here and
        // produces a same-size copy.
        if(scale > 1f) {
            // 不需要缩放
            return bitmap
        }

        // 计算根据缩放比例后的图片宽度和高度
        val newWidth = (width * scale).toInt()
        // Truncation by toInt() can lose up to one pixel; for example, 3000 × 0.2559 gives 767
        // rather than 768.
        val newHeight = (height * scale).toInt()

        // 创建缩放后的图片
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false)
    }

    private fun showLoadingDialog() {
        // Repeated LOADING states do not stack popups while one is already showing.
        if(loadingPopup?.isShow == true) return
        loadingPopup = XPopup.Builder(this)
            .asLoading("上传中")
        loadingPopup?.show()
    }

    private fun hideLoadingDialog() {
        // Does nothing when no popup has been created yet, for example when an error arrives
        // before any LOADING state.
        loadingPopup?.dismiss()

    }
}
