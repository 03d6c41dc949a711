package com.welrinor.yixuebangbang.component.widgets.video;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The lesson-word player: a JzvdStd whose back button, kept visible in the normal screen too,
 * reports to its JzVideoListener, which decides whether to leave fullscreen or close the page.
 * Without a listener it only leaves fullscreen, as JzvdStd does.
 */
public class AGVideo extends JzvdStd {
    private JzVideoListener jzVideoListener;

    public AGVideo(Context context) {
        super(context);
    }

    public AGVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JzVideoListener getJzVideoListener() {
        return jzVideoListener;
    }

    public void setJzVideoListener(JzVideoListener jzVideoListener) {
        this.jzVideoListener = jzVideoListener;
    }

    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
        backButton.setVisibility(VISIBLE);
    }

    @Override
    protected void clickBack() {
        if (jzVideoListener != null) {
            jzVideoListener.backClick();
        } else {
            super.clickBack();
        }
    }

    /**
     * Told when the player's back button is pressed.
     */
    public interface JzVideoListener {
        void backClick();
    }
}
