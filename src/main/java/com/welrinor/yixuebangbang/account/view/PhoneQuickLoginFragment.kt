/*
 * Shows the quick-login page: a masked phone number, a consent line with three bracketed titles
 * that each open their own activity, and navigation buttons. Quick login shows a toast and stops
 * until the privacy checkbox is ticked; after that it is passed to the host activity's
 * oneKeyLogin. The back button and the other-login text both send QuickLoginBack to the shared
 * AccountViewModel. initView sets up listeners and the consent text, then calls dataObserver
 * itself to fill the number field.
 */
package com.welrinor.yixuebangbang.account.view

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.account.vm.AccountViewModel
import com.welrinor.yixuebangbang.component.widgets.privacy.PrivacyPolicyActivity
import com.welrinor.yixuebangbang.component.widgets.privacy.ProtocolWebActivity
import com.welrinor.yixuebangbang.component.widgets.privacy.TermsActivity
import com.welrinor.yixuebangbang.mvvm.base.LifecycleFragment
import com.welrinor.yixuebangbang.utils.toast
import android.content.Intent

class PhoneQuickLoginFragment : LifecycleFragment<AccountViewModel>() {
    override fun getLayoutId(): Int = R.layout.frag_phone_quick_login

    /**
     * Holds the number to mask. If it is null or shorter than three characters, the text view is
     * left unchanged.
     */
    private var phoneNumStr:String ?= null

    override fun initView() {
        // Starts empty: while it stays empty, dataObserver skips masking; the one-key page shows
        // the number itself.
        phoneNumStr = ""
        initEvent()
        setupPrivacyText()
        dataObserver()
        showSuccess()
    }

    override fun dataObserver() {
        // Mask the middle of the number; skip when it is too short to mask
        if(phoneNumStr != null && phoneNumStr!!.length >= 3) {
            // Keeps the first three and last three characters with five asterisks between them, so
            // 12345678901 becomes 123*****901. For 3 to 5 characters the two ends overlap, so
            // 12345 becomes 123*****345.
            requireView().findViewById<TextView>(R.id.phonenumText).setText(
                phoneNumStr!!.substring(0,3) + "*****" + phoneNumStr!!.substring(phoneNumStr!!.length - 3,phoneNumStr!!.length)
            )
        }
    }

    private fun initEvent() {
        requireView().findViewById<Button>(R.id.backBtn).setOnClickListener {
            // Back and the other-login text send the same QuickLoginBack item, and the view model
            // decides where it leads.
            mViewModel.userClickBtn(AccountViewModel.NavigatorItem.QuickLoginBack)
        }

        requireView().findViewById<AppCompatButton>(R.id.quickLoginButton).setOnClickListener {
            // Without consent the click only shows a toast. With consent the host must be
            // LoginRegistActivity; otherwise the safe cast gives null and nothing happens.
            if(!requireView().findViewById<CheckBox>(R.id.privacyCheck).isChecked) {
                toast(this,"请选择同意服务协议")
                return@setOnClickListener;
            }
            (activity as? LoginRegistActivity)?.oneKeyLogin()
        }

        requireView().findViewById<TextView>(R.id.otherLoginTye).setOnClickListener {
            mViewModel.userClickBtn(AccountViewModel.NavigatorItem.QuickLoginBack)
        }

    }


    private fun setupPrivacyText() {
        val context = this.requireContext()
        val descText = requireView().findViewById<TextView>(R.id.privacyText)
        val showDesc =
            "我已阅读并同意" + "《天翼账号认证服务条款》" + "和" + "《益学帮帮用户协议》" + "、" + "《隐私政策》"
        // Each start index is found in showDesc, and each span end adds that title's length
        // including its brackets: 10 for the user agreement, 6 for the privacy title and 12 (6 +
        // 6) for the carrierStart title. If a title's text changes, its length here must change
        // too. Otherwise the color and click ranges cover the wrong characters, or setSpan throws
        // when an end goes past the string's length.
        val protocolStart = showDesc.indexOf("《益学帮帮用户协议》", 0)
        val privacyStart = showDesc.indexOf("《隐私政策》", 0)
        val carrierStart = showDesc.indexOf("《天翼账号认证服务条款》", 0)
        val spannable = SpannableString(showDesc)
        spannable.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context.applicationContext,
                    R.color.Accent
                )
            ),
            protocolStart,
            protocolStart + 10,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context.applicationContext,
                    R.color.Accent
                )
            ),
            privacyStart,
            privacyStart + 6,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    context.applicationContext,
                    R.color.Accent
                )
            ),
            carrierStart,
            carrierStart + 6 + 6,
            Spannable.SPAN_EXCLUSIVE_INCLUSIVE
        )
        // The user-agreement range opens TermsActivity, the privacy range opens
        // ProtocolWebActivity and the carrierStart range opens PrivacyPolicyActivity. Each
        // override of updateDrawState only turns off the underline and never sets the link color,
        // so the accent color from the spans above remains.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                //点击了显示区域
                val intent = Intent(
                    context,
                    TermsActivity::class.java
                )
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                //可以设置样式，下划线之类的
                ds.isUnderlineText = false
            }
        }, protocolStart, protocolStart + 10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                //点击了显示区域
                val intent = Intent(
                    context,
                    ProtocolWebActivity::class.java
                )
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                //可以设置样式，下划线之类的
                ds.isUnderlineText = false
            }
        }, privacyStart, privacyStart + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                //点击了显示区域
                val intent = Intent(
                    context, PrivacyPolicyActivity::class.java
                )
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                //可以设置样式，下划线之类的
                ds.isUnderlineText = false

            }
        }, carrierStart, carrierStart + 6 + 6, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // A transparent highlight hides the tint drawn over a tapped span. LinkMovementMethod is
        // what passes touches to the ClickableSpan objects at all.
        descText.highlightColor = Color.TRANSPARENT
        descText.movementMethod = LinkMovementMethod.getInstance()
        descText.text = spannable
    }

    companion object{
        /**
         * Assigns the inherited mViewModel, so this page works on the caller's AccountViewModel
         * instance.
         */
        fun newInstance(viewModel: AccountViewModel):PhoneQuickLoginFragment{
            return PhoneQuickLoginFragment().also {
                it.mViewModel = viewModel
            }
        }
    }

}
