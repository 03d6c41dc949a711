/*
 * Connects the app to a scoring page that runs inside a hidden WebView, with a native library
 * supplying start-up data. init(activity) loads the library and writes the string from runinit()
 * to a cache file. It then attaches a zero-sized WebView and loads the bundled page, with this
 * object exposed to the page's JavaScript as jstoandroid. The page calls run() to get the file
 * path through sdk_init, then reports onInit or onInitError; markscore() sends requests in, and
 * results come out through onScore or onScoreError to the listener given to setCallBack. destroy()
 * clears the WebView, activity and singleton, so the next instance() returns a fresh object that
 * needs setCallBack and init again.
 */
package com.velrevex.writescore;

import android.app.Activity;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkScore {
    private static MarkScore _instance;
    public WebView webview;
    private Activity _activity;
    private OnMethodCallback _OnMethodCallback;
    /**
     * initmsg holds the native init string and privatePath the cache file it is written to; init
     * sets both.
     */
    private String initmsg,privatePath;

    public static MarkScore instance() {
        if (_instance != null) {
            return _instance;
        }
        _instance = new MarkScore();
        return _instance;
    }

    //提供给界面调用完成初始化
    public void init(Activity activity) {
        // A non-null webview means init already ran, so a repeat call returns at once and keeps
        // the first activity.
        if (webview != null)
            return;
        System.loadLibrary("runmark-lib");//加载JNI
        initmsg=runinit();
        _activity = activity;
        privatePath=_activity.getCacheDir().toString()+"/runmark_chjar_3678.txt";
        saveText(privatePath,initmsg);
        webview = new WebView(activity);
        // Zero width and height keep the WebView out of sight while it stays attached to the
        // activity and can still run the page.
        RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(0,0);
        activity.addContentView(webview,layoutParam);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 支持File协议
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        // 允许file URL中的JavaScript访问其他file URL
        if (Build.VERSION.SDK_INT >=16) {
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        // The page reaches every @JavascriptInterface method below under the name jstoandroid;
        // those calls arrive on a WebView background thread, not the UI thread.
        webview.addJavascriptInterface(this,"jstoandroid");
        webview.loadUrl("file:///android_asset/chjar_3678/chjar_3678.html");
    }

    //JavaScript调用接口函数
    @JavascriptInterface
    public void onScore(String data){
        // Forwarded on the bridge thread as is, so setCallBack must have run before the page calls
        // any of these methods.
        _OnMethodCallback.onScore(data);
    }

    //JavaScript调用接口函数
    @JavascriptInterface
    public void onScoreError(String msg){
        _OnMethodCallback.onScoreError(msg);
    }

    //JavaScript调用接口函数，
    @JavascriptInterface
    public void onInit(){
        _OnMethodCallback.onInit();
    }

    //JavaScript调用接口函数，
    @JavascriptInterface
    public void onInitError(final int code){
        // WebView.destroy() must run on the UI thread, so both run there. destroy() runs before the
        // callback, so inside onInitError the WebView, activity and singleton are already null.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                destroy();//初始化失败，释放资源
                _OnMethodCallback.onInitError(code);
            }
        });
    }


    //JavaScript调用接口函数，在UI线程中调用页面的sdk_init
    @JavascriptInterface
    public void run(){
        // WebView calls such as loadUrl must run on the UI thread, but this bridge method runs on
        // a background thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JSONObject data = new JSONObject();
                try {
                    data.put("initmsg", initmsg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Gives the page the path of the file init wrote, so the page gets the location of
                // the native init string rather than the string itself.
                webview.loadUrl("javascript:sdk_init(\""+privatePath+"\")");
            }
        });
    }

    //保存文本到文件
    private  void saveText(String path, String msg){
        // Replaces any existing file and is closed by try-with-resources; a failure is only
        // printed, so init goes on even if nothing was written.
        try (FileOutputStream fout = new FileOutputStream(path)) {
            // getBytes uses the platform default charset.
            byte [] bytes = msg.getBytes();
            fout.write(bytes);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //NDK实现函数
    public native String runinit();

    //评分回调接口
    public interface OnMethodCallback {
        void onInit();
        void onInitError(int nUserFreenum);
        void onScoreError(String error);
        void onScore(String json);
    }

    public void setCallBack(OnMethodCallback OnMethodCallback) {
        _OnMethodCallback = OnMethodCallback;
    }


    /**
     * Calls loadUrl directly, so it needs init to have run, destroy not yet called, and the UI
     * thread.
     */
    public void markscore(String word,  String size,String path) {
        // word and path become quoted JS strings, but size is inserted as is, so it
        // must already be a valid JS expression.
        webview.loadUrl("javascript:markscore(" + JSONObject.quote(word) + "," + size + "," + JSONObject.quote(path) + ")");
    }

    //释放资源
    public void destroy(){
        webview.destroy();
        webview = null;
        // The next instance() builds a new object with no callback set.
        _instance = null;
        _activity = null;
    }

}
