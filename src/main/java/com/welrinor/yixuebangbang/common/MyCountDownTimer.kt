/*
 * Counts down while keeping a button disabled and showing the seconds left, then re-enables it
 * with a retry label when time runs out. The caller must call start() for any of this to happen.
 */
package com.welrinor.yixuebangbang.common

import android.os.CountDownTimer
import android.widget.Button

/**
 * - @Description:倒计时 -
 */
class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long, val button: Button) : CountDownTimer(millisInFuture, countDownInterval) {
    /**
     * 当CountDownTimer 倒计时中具体做的事情
     */
    override fun onTick(millisUntilFinished: Long) {
        //设置按钮不可点击，显示倒计时字样
        button.isClickable = false
        button.isEnabled = false
        // Integer division truncates, so 59999 ms left shows "59 s后可重发".
        button.text = (millisUntilFinished / 1000).toString() + " s后可重发"
    }

    /**
     * 当CountDownTimer 计时结束之后的操作
     */
    override fun onFinish() {
        button.text = "重新获取"
        button.isClickable = true
        button.isEnabled = true
    }
}
