// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served here: only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/** A text title drawn in textColor, and in clipColor while its page is the current one. */
public class ClipPagerTitleView extends android.widget.TextView implements IPagerTitleView {
    /**
     * Recolors the whole text at once on select and deselect; MagicIndicator's ClipPagerTitleView
     * instead sweeps the clip color across the text as the pager scrolls.
     */
    private int mTextColor = Color.BLACK;
    private int mClipColor = Color.BLACK;
    private boolean current;

    public ClipPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
        applyColor();
    }

    public int getTextColor() {
        return mTextColor;
    }

    @Override
    public void setTextColor(int color) {
        mTextColor = color;
        applyColor();
    }

    public int getClipColor() {
        return mClipColor;
    }

    public void setClipColor(int color) {
        mClipColor = color;
        applyColor();
    }

    @Override
    public void onSelected(int index, int totalCount) {
        current = true;
        applyColor();
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        current = false;
        applyColor();
    }

    private void applyColor() {
        super.setTextColor(current ? mClipColor : mTextColor);
    }
}
