// Stand-in for SmartRefreshLayout's ClassicsFooter (io.github.scwang90:refresh-footer-classics), not served here: a
// text footer saying whether pulling up loads more, that it is loading, or that there is no more.
package com.scwang.smart.refresh.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

public class ClassicsFooter extends SimpleComponent implements RefreshFooter {
    private final TextView title;
    private boolean noMoreData;

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Only text is shown, without the library footer's arrow and progress images.
        title = new TextView(context);
        title.setTextColor(0xFF999999);
        title.setTextSize(13);
        title.setText("上拉加载更多");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(title, params);
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        if (noMoreData) return;
        // No finished or failed text follows a load here, unlike the library.
        title.setText(newState == RefreshState.Loading || newState == RefreshState.LoadReleased ? "正在加载..."
                : newState == RefreshState.ReleaseToLoad ? "释放立即加载" : "上拉加载更多");
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        title.setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
        return true;
    }
}
