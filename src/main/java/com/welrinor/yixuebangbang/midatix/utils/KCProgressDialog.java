/*
 * Keeps one shared horizontal progress dialog, range 0 to 100, that is built and updated on the
 * main thread through a Handler. A caller fetches the instance, calls init with a context and
 * title, then posts progress values. A value of 100 or more dismisses the dialog and clears both
 * the handler and the shared instance. After that, later calls on the old object do nothing, and
 * the next getInstance returns a new object that needs init again.
 */
package com.welrinor.yixuebangbang.midatix.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * description: 进度弹框类
 */
public class KCProgressDialog {

    private volatile static KCProgressDialog INSTANCE = null;

    private Context mContext;

    private ProgressDialog pDialog;

    private Handler handler;

    private String title = "";

    public void init(Context context, String sTitle) {
        mContext = context;
        title = sTitle;
        initProgressView();
    }

    private void initProgressView() {
        // Bound to the main looper so the dialog is built and changed on the UI thread, whatever
        // thread calls init or the show methods.
        handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // On a second init of the same instance the existing dialog is kept, so the new
                // title is not applied to it.
                if (pDialog == null) {
                    pDialog = new ProgressDialog(mContext);
                    pDialog.setTitle(title);
                    pDialog.setMax(100);
                    pDialog.setProgress(0);
                    pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pDialog.setCancelable(false);
                }
            }
        });
    }

    public static KCProgressDialog getInstance() {
        KCProgressDialog dialog;
        synchronized (KCProgressDialog.class) {
            //双重检查
            if (INSTANCE == null) {
                synchronized (KCProgressDialog.class) {
                    if (INSTANCE == null) {
                        INSTANCE = new KCProgressDialog();
                    }
                }
            }
            dialog = INSTANCE;
        }
        return dialog;
    }

    /**
     * 显示进度信息
     *
     * @param progress
     */
    public void showOTAProgress(int progress) {
        // Null before init and after completion, so those calls are dropped.
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Values at or above 100 finish; 0 and -1 set fixed messages; anything else, such
                // as 42, moves the bar.
                if (progress >= 100) {
                    pDialog.dismiss();
                    handler = null;
                    INSTANCE = null;
                    return;
                } else if (progress == 0) {
                    pDialog.setMessage("固件更新进行...");
                } else if (progress == -1) {
                    pDialog.setMessage("进入固件更新模式");
                } else {
                    pDialog.setProgress(progress);
                }
                pDialog.show();
            }
        });

    }

    /**
     * 显示进度信息
     *
     * @param progress
     */
    public void showProgress(int progress, String sTitle) {
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progress >= 100) {
                    pDialog.dismiss();
                    handler = null;
                    INSTANCE = null;
                    return;
                } else if (progress == 0) {
                    // Unlike showOTAProgress, 0 and -1 both put the caller's text in the message,
                    // not the title.
                    pDialog.setMessage(sTitle);
                } else if (progress == -1) {
                    pDialog.setMessage(sTitle);
                } else {
                    pDialog.setProgress(progress);
                }
                pDialog.show();
            }
        });

    }

}
