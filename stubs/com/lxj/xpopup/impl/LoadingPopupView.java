// Stand-in for XPopup 2.x (com.lxj.xpopup), not served here: only the members this app calls.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lxj.xpopup.core.BasePopupView;

/** A spinner with an optional title, built in code. */
public class LoadingPopupView extends BasePopupView {
    private final CharSequence title;

    public LoadingPopupView(Context context, CharSequence title) {
        super(context);
        this.title = title;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        // A fixed dark box with a platform ProgressBar is drawn here in place of XPopup's own
        // layout and LoadingView spinner.
        box.setBackgroundColor(0xE6333333);
        box.addView(new ProgressBar(getContext()));
        if (!TextUtils.isEmpty(title)) {
            TextView text = new TextView(getContext());
            text.setText(title);
            text.setTextColor(0xFFFFFFFF);
            text.setPadding(0, pad / 2, 0, 0);
            box.addView(text);
        }
        addView(box);
    }
}
