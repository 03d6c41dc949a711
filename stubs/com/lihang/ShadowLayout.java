// Stand-in for ShadowLayout (com.lihang), not served here: only the members this app calls.
package com.lihang;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A FrameLayout drawn over a rounded patch of its shadow colour (seen through its padding). */
public class ShadowLayout extends FrameLayout {
    private final GradientDrawable shadow = new GradientDrawable();

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadow.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        shadow.setColor(0x2A000000);
        setBackground(shadow);
    }

    public void setShadowColor(int color) {
        shadow.setColor(color);
        invalidate();
    }
}
