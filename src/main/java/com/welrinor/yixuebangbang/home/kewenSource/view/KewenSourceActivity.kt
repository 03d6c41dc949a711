/*
 * Shows a lesson's reading page in a WebView. initData takes the course number from the launching
 * intent and asks the view model for the course, and dataObserver loads the yuedu_url of the first
 * kc_list entry. initWebView enables JavaScript and fit-to-width layout, keeps link navigation
 * inside the WebView, and mirrors load progress on progressBar. Main-frame network failures from
 * API 23 and up, or error-like page titles below API 23, swap in a blank page and raise a network
 * or error state.
 */
package com.welrinor.yixuebangbang.home.kewenSource.view

import android.annotation.SuppressLint
import android.os.Build
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import com.welrinor.yixuebangbang.R
import com.welrinor.yixuebangbang.home.kewenSource.vm.KewenSourceViewModel
import com.welrinor.yixuebangbang.mvvm.base.LifecycleActivity
import com.welrinor.yixuebangbang.mvvm.common.State
import com.welrinor.yixuebangbang.mvvm.common.constant.StateType
import com.welrinor.yixuebangbang.utils.LogUtils
import kotlinx.android.synthetic.main.activity_kewen_source.*

class KewenSourceActivity: LifecycleActivity<KewenSourceViewModel>() {
    companion object {
        const val TAG = "KewenSourceActivity"
    }

    private lateinit var courseNum: String
    private lateinit var courseName: String
    // Back closes the screen directly instead of stepping back through the WebView's page history.
    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        super.initView()
        initEvent()
        initWebView()
        // WebChromeClient reports progress from 0 to 100, so this maximum lets newProgress be used
        // as is.
        progressBar.max = 100
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_kewen_source
    }

    override fun getLoadContentLayoutId(): Int {
        return R.id.content
    }

    override fun initData() {
        super.initData()
        // The keys "courseNum" and "courseName" must match the extras set by whoever starts this
        // activity.
        courseNum = intent.getStringExtra("courseNum")
        courseName = intent.getStringExtra("courseName")
        mViewModel.getCourse(courseNum)
    }

    override fun dataObserver() {
        // Every new course response runs this again, so a later emission reloads the WebView with
        // the new URL or shows the empty state.
        mViewModel.yueduCourseData.observe(this, Observer {
            LogUtils.i(TAG,it.kc_list.toString())
            // Only the first entry's yuedu_url is shown; a lesson without reading shows the empty
            // page.
            it.kc_list.firstOrNull()?.let {
                webView.loadUrl(it.yuedu_url)
            } ?: showEmpty()
        })
    }

    private fun initEvent() {
        backButton.setOnClickListener {
            onBackPressed()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        webView.settings.run {
            //如果访问的页面中要与Javascript交互，则WebView必须设置支持Javascript
            javaScriptEnabled = true

            //支持内容重新布局
            useWideViewPort = true
            // Together with useWideViewPort, this lays the page out at its viewport width and then
            // zooms out so the whole width fits the screen.
            loadWithOverviewMode = true

            //不支持缩放
            setSupportZoom(false)
        }


        webView.run {
            webViewClient = object : WebViewClient() {
                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    // Loading the link here and returning true keeps link navigation inside this
                    // WebView instead of handing it to another app.
                    view?.loadUrl(request?.url.toString())
                    return true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)

                }

                @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    super.onReceivedHttpError(view, request, errorResponse)

                }

                // The system calls this overload only from API 23, which is why the title check in
                // onReceivedTitle covers older devices.
                @RequiresApi(Build.VERSION_CODES.M)
                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    super.onReceivedError(view, request, error)
                    // With no error object there is no code to compare, so nothing happens.
                    error
                        ?: return
                    // Only connect, DNS lookup and timeout failures of the page itself replace the page
                    // and raise the network state; other errors, and failures of the images, scripts
                    // and styles it loads, leave the page as it is.
                    if (request?.isForMainFrame == true && (error.errorCode == WebViewClient.ERROR_CONNECT
                        || error.errorCode == WebViewClient.ERROR_HOST_LOOKUP
                        || error.errorCode == WebViewClient.ERROR_TIMEOUT)
                    ) {
                        //展示错误页面
                        view?.loadUrl("about:blank")
                        // postValue sets the state asynchronously on the main thread, so it works
                        // from whichever thread delivers this callback.
                        mViewModel.loadState.postValue(State(type = StateType.NETWORK))
                    }
                }
            }

            webView.webChromeClient = object : WebChromeClient() {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    // Progress is shown as reported, e.g. 40 fills forty percent of the bar.
                    progressBar.progress = newProgress
                    LogUtils.i(TAG, "$newProgress")
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)

                    // Pages without a title are never treated as errors.
                    if (title == null) return
                    // This check runs only below API 23. A title such as "404 Not Found" blanks
                    // the page and shows the error state, while the match is case-sensitive, so
                    // "error" in lower case does not trigger it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                            view?.loadUrl("about:blank")
                            //展示错误页面
                            showError("")
                        }
                    }

                }
            }
        }
    }
}
