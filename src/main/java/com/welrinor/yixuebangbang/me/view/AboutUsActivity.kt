/*
 * Shows the app version and one line of policy text in which two named segments are colored,
 * resized and made clickable, each opening its own document screen. initView reads both segment
 * names from string resources and finds where each sits in the fixed sentence. It then stacks a
 * color span, a size span and a click span over each range before handing the result to the text
 * view. Back, from either the system key or the on-screen button, just finishes the screen.
 */
package com.welrinor.yixuebangbang.me.view

import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.component.widgets.privacy.PrivacyPolicyActivity
import com.welrinor.yixuebangbang.component.widgets.privacy.TermsActivity
import com.welrinor.yixuebangbang.mvvm.base.BaseActivity
import com.welrinor.yixuebangbang.utils.AppUtils
import kotlin.text.indexOf

class AboutUsActivity : BaseActivity() {

    override fun onBackPressed() = finish()

    override fun initView() {
        findViewById<TextView>(R.id.versionNameText).text = "v" + AppUtils.getVersionName(this)

        findViewById<Button>(R.id.backBtn).setOnClickListener {
            onBackPressed()
        }

        val privacyName = resources.getString(R.string.privacy_tips_key1) //用户协议名称
        val protocolName = resources.getString(R.string.privacy_tips_key2) //隐私政策名称

        val tipText = "《隐私政策》及《用户协议》"
        // Both resource strings must occur verbatim in tipText. If one is missing, indexOf returns
        // -1, the span range starts below zero, and setSpan throws IndexOutOfBoundsException when
        // the screen opens.
        val privacyStartIndex = tipText.indexOf(privacyName)
        val protocolStartIndex = tipText.indexOf(protocolName)

        val spannableString = SpannableString(tipText)
        // This span supplies the visible link color. The click spans below skip
        // super.updateDrawState, so the default link color is never applied over it.
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(applicationContext, R.color.Accent)
            ),
            privacyStartIndex,
            privacyStartIndex + privacyName.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(applicationContext, R.color.Accent)
            ),
            protocolStartIndex,
            protocolStartIndex + protocolName.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // The size is 14 in density-independent units because the second argument is true. The
        // rest of the sentence keeps the TextView's own size.
        spannableString.setSpan(
            AbsoluteSizeSpan(14, true),
            privacyStartIndex,
            privacyStartIndex + privacyName.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannableString.setSpan(
            AbsoluteSizeSpan(14, true),
            protocolStartIndex,
            protocolStartIndex + protocolName.length,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )

        // The segment at privacyName's position opens TermsActivity, and the segment at
        // protocolName's position opens PrivacyPolicyActivity.
        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                // Only the underline is turned off. Because super is not called, the paint keeps
                // the color set by the foreground span.
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                val intent = Intent(
                    this@AboutUsActivity,
                    TermsActivity::class.java
                )
                startActivity(intent)
            }
        }, privacyStartIndex, privacyStartIndex + privacyName.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        spannableString.setSpan(object : ClickableSpan() {
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

            override fun onClick(widget: View) {
                val intent = Intent(
                    this@AboutUsActivity,
                    PrivacyPolicyActivity::class.java
                )
                startActivity(intent)
            }
        }, protocolStartIndex, protocolStartIndex + protocolName.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        findViewById<TextView>(R.id.privacyText).run {
            // Without LinkMovementMethod the ClickableSpans receive no taps. The transparent
            // highlight hides the selection tint that would otherwise flash over a tapped segment.
            highlightColor = Color.TRANSPARENT
            movementMethod = LinkMovementMethod.getInstance()
            text = spannableString
        }
    }

    override fun getLayoutId() = R.layout.activity_about_us
    override fun getLoadContentLayoutId() = android.R.id.content
}
