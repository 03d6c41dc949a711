// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served here: only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's titles out in a row (sharing the width equally in adjust mode) over the
 * adapter's indicator, and moves the selection with the page events.
 */
public class CommonNavigator extends FrameLayout {
    private final LinearLayout titles;
    private boolean mAdjustMode;
    private CommonNavigatorAdapter mAdapter;
    private IPagerIndicator indicator;
    private int current;
    private boolean positionsDirty;

    public CommonNavigator(Context context) {
        super(context);
        titles = new LinearLayout(context);
    }

    public boolean getAdjustMode() {
        return mAdjustMode;
    }

    public void setAdjustMode(boolean adjustMode) {
        mAdjustMode = adjustMode;
        init();
    }

    public CommonNavigatorAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        mAdapter = adapter;
        init();
    }

    private void init() {
        removeAllViews();
        titles.removeAllViews();
        indicator = null;
        if (mAdapter == null) return;
        Context context = getContext();
        indicator = mAdapter.getIndicator(context);
        if (indicator instanceof View) {
            addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Titles sit in a plain row with no horizontal scrolling, so titles wider than the
        // navigator are cut off; the library puts them in a scroll view when adjust mode is off.
        addView(titles, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < mAdapter.getCount(); i++) {
            IPagerTitleView title = mAdapter.getTitleView(context, i);
            if (!(title instanceof View)) continue;
            titles.addView((View) title, mAdjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        current = Math.max(0, Math.min(current, titles.getChildCount() - 1));
        onPageSelected(current);
        positionsDirty = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator == null || !(changed || positionsDirty)) return;
        positionsDirty = false;
        List<PositionData> positions = new ArrayList<>();
        for (int i = 0; i < titles.getChildCount(); i++) {
            View title = titles.getChildAt(i);
            PositionData data = new PositionData();
            data.mLeft = titles.getLeft() + title.getLeft();
            data.mTop = titles.getTop() + title.getTop();
            data.mRight = titles.getLeft() + title.getRight();
            data.mBottom = titles.getTop() + title.getBottom();
            positions.add(data);
        }
        indicator.onPositionDataProvide(positions);
        indicator.onPageScrolled(current, 0f, 0);
    }

    /**
     * Only the indicator follows a drag here; the library also tells each title view it is
     * entering or leaving and scrolls the row to keep the selection in view.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (indicator != null) indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    public void onPageSelected(int position) {
        current = position;
        int count = titles.getChildCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = (IPagerTitleView) titles.getChildAt(i);
            if (i == position) {
                title.onSelected(i, count);
            } else {
                title.onDeselected(i, count);
            }
        }
        if (indicator != null) indicator.onPageSelected(position);
    }

    public void onPageScrollStateChanged(int state) {
        if (indicator != null) indicator.onPageScrollStateChanged(state);
    }
}
