/*
 * Shows a web page in a WebView that is built in code and placed in a layout container, with a
 * progress bar and a back button. The URL comes from the "loadPage" intent extra, and a fixed
 * agreement page is loaded when that extra is absent. onCreate must set the content view before
 * initView looks up the container, the progress bar and the button. onDestroy detaches the WebView
 * and destroys it.
 */
package com.welrinor.yixuebangbang.component.widgets.privacy

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.utils.AppUtils
import com.welrinor.yixuebangbang.utils.LogUtils

class ProtocolWebActivity : Activity() {

    companion object {
        private val TAG = "ProtocolWebActivity"
    }

    private var loadPageUrl: String? = null

    //定义WebView对象
    private var web_view: WebView? = null
    //定义WebView的容器
    private var web_view_container: FrameLayout? = null

    private val LANGUAGE_CN = "zh-CN"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_protocol_web)

        // This is null when the extra is missing, which sends initView to the fallback page.
        loadPageUrl = intent.getStringExtra("loadPage")


        initView()
    }


    private fun initView() {
        //把布局中的FrameLayout赋值给定义的容器对象
        web_view_container = findViewById(R.id.web_view_container)

        //创建一个WebView对象传入applicationContext
        web_view = WebView(applicationContext)
        // Makes the WebView fill the container in both directions.
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        web_view!!.setLayoutParams(layoutParams)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web_view!!.webViewClient = WebViewClient()
        val webSettings = web_view!!.settings
        webSettings.javaScriptEnabled = true // 设置支持js特效
        webSettings.setUseWideViewPort(true) // 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setSupportZoom(false) // 不支持缩放

        // The WebView is attached to the container before any URL is loaded into it.
        web_view_container!!.addView(web_view)
        val language = AppUtils.getLanguage(this);
        LogUtils.i(TAG, "当前语言：$language");
        if (loadPageUrl != null) {
            web_view!!.loadUrl(loadPageUrl!!)
        } else {
            // Both language branches load the same agreement address.
            if (LANGUAGE_CN == language) {
                web_view!!.loadUrl("http://www.app-site.example/license/agreement.html")
            } else {
                web_view!!.loadUrl("http://www.app-site.example/license/agreement.html")
            }
        }


        web_view!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The progress bar is looked up again on every callback; newProgress runs from 0
                // to 100.
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                progressBar.progress = newProgress
                LogUtils.i(
                    "KewenSourceActivity",
                    newProgress.toString()
                )
            }
        }


        val backbtn = findViewById<Button>(R.id.backBtn)
        backbtn.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the WebView from the view tree before destroying it. The !! calls here rely on
        // initView having run.
        web_view_container!!.removeAllViews()
        web_view!!.destroy()
    }

}
