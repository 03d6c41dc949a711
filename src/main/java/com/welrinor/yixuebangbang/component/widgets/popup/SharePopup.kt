/*
 * Full-screen share page. The back button dismisses it. Each of the two share tiles captures
 * shareContentView as a bitmap and passes it, with a ShareType, to the registered listener. If no
 * listener was set, the capture still happens and the result is dropped. The invite code text
 * shows the current user's phone number, or an empty string when there is no user.
 */
package com.welrinor.yixuebangbang.component.widgets.popup

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lxj.xpopup.impl.FullScreenPopupView
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.data.context.UserContext

class SharePopup(context: Context) : FullScreenPopupView(context) {

    private var sharePopupListener: SharePopupListener? = null

    override fun onCreate() {
        super.onCreate()

        // 返回
        findViewById<Button>(R.id.backBtn).setOnClickListener {
            dismiss()
        }

        // 微信
        findViewById<LinearLayout>(R.id.weixinLayout).setOnClickListener {
            val contentView = findViewById<ConstraintLayout>(R.id.shareContentView)
            val shotBmp = viewShot(contentView)
            // weixinLayout reports WXFriend and pengyouquanLayout reports WXSession.
            sharePopupListener?.onClickAction(ShareType.WXFriend, shotBmp)
        }

        // 微信朋友圈
        findViewById<LinearLayout>(R.id.pengyouquanLayout).setOnClickListener {
            val contentView = findViewById<ConstraintLayout>(R.id.shareContentView)
            val shotBmp = viewShot(contentView)
            sharePopupListener?.onClickAction(ShareType.WXSession, shotBmp)
        }

        // 设置邀请码
        val user = UserContext.instance.mUser
        // An empty string is used when there is no user or no phone number.
        val userPhone = user?.phone_number ?: ""
        findViewById<TextView>(R.id.inviteCodeText).text = userPhone

    }

    /**
     * Returns the popup so the call can be chained.
     */
    fun setSharePopupListener(listener: SharePopupListener): FullScreenPopupView {
        this@SharePopup.sharePopupListener = listener
        return this@SharePopup
    }

    /**
     * Measures the view at exactly its current width and height, lays it out at its current x and
     * y, then builds the bitmap from the drawing cache. The bitmap is taken before the cache is
     * disabled and destroyed.
     */
    private fun viewShot(view: View): Bitmap {
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        view.measure(
            View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY)
        )
        view.layout(view.x.toInt(), view.y.toInt(),
            view.x.toInt() + view.measuredWidth, view.y.toInt() + view.measuredHeight)
        val bitmap = Bitmap.createBitmap(
            view.drawingCache, 0, 0,
            view.measuredWidth, view.measuredHeight
        )
        view.isDrawingCacheEnabled = false
        view.destroyDrawingCache()
        return bitmap
    }

    override fun getImplLayoutId(): Int {
        return R.layout.popup_share_app
    }
}
