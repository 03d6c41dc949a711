/*
 * Data binding adapters that let layouts drive a SmartRefreshLayout's refresh and load-more state
 * and its listeners. They also set label text on a TextView, a Button and a GradientTextView from
 * int or float values.
 */
package com.welrinor.yixuebangbang.binding

import android.util.Log
import android.widget.Button
import android.widget.TextView
import androidx.databinding.BindingAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.welrinor.yixuebangbang.component.widgets.GradientTextView

//自定义adapter的三大属性
//1.adapter要static
//2.methodName:指定xml文件中的属性名，并设置为adapter的名字
//3.requireAll:该adapter是否全部属性都必须要在xml中设置才生效

//smartrefreshlayout
@BindingAdapter(
    value = ["refreshing", "moreLoading", "hasMore"],
    requireAll = false
)
/**
 * With requireAll false, a Boolean attribute missing from the layout arrives as false. So an unset
 * refreshing or moreLoading finishes that animation, and an unset hasMore marks the layout as
 * having no more data.
 */
fun bindSmartRefreshLayout(smartLayout: SmartRefreshLayout, refreshing: Boolean, moreLoading: Boolean, hasMore: Boolean) {
    if (!refreshing) {
        smartLayout.finishRefresh()
    }
    if (!moreLoading) {
        smartLayout.finishLoadMore()
    }
    smartLayout.setNoMoreData(!hasMore)
}

@BindingAdapter(
    value = ["autoRefresh"]
)
/**
 * Only true starts a refresh; false does nothing, so it never stops a refresh already running.
 */
fun bindSmartRefreshLayout(smartLayout: SmartRefreshLayout, autoRefresh: Boolean) {
    if (autoRefresh) {
        smartLayout.autoRefresh()
    }
}

@BindingAdapter(
    value = ["onRefreshListener", "onLoadMoreListener"],
    requireAll = false
)
/**
 * Either listener attribute left unset in the layout is still passed on, as null.
 */
fun bindListener(smartLayout: SmartRefreshLayout, refreshListener: OnRefreshListener?, loadMoreListener: OnLoadMoreListener?) {
    smartLayout.setOnRefreshListener(refreshListener)
    smartLayout.setOnLoadMoreListener(loadMoreListener)
}

//找回密码步骤
@BindingAdapter(value = ["registStep"])
fun setRegistStep(textView: TextView, registStep: Int) {
    Log.w("setRegistStep", textView.toString())
    // Steps 1 to 3 get a label (confirm identity, recover password, recovery done); any other
    // value leaves the text as it was.
    when (registStep) {
        1 -> {
            textView.text = "1、确认身份"
        }
        2 -> {
            textView.text = "2、找回密码"
        }
        3->{
            textView.text = "3、找回成功"
        }
        else -> {}
    }
}


@BindingAdapter(value = ["pointTaskType"])
fun setPointTaskType(button: Button, pointTaskType: Int) {
    // Only 1 shows the check-in label; every other value, 0 included, shows the go-complete label.
    if (pointTaskType == 1) {
        button.text = "签到"
    } else {
        button.text = "去完成"
    }
}

//会员价格
@BindingAdapter(value = ["vipPrice"])
fun setVipPrice(gradientTextView: GradientTextView, vipPrice: Float) {
    // The float is formatted with its default string form, so 30f shows as "¥30.0".
    gradientTextView.text = "¥$vipPrice"
}
