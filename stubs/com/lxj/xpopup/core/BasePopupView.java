// Stand-in for XPopup 2.x (com.lxj.xpopup), not served here: only the members this app calls.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * A popup is a FrameLayout holding its inflated impl layout. show() lays it on a dimmed
 * full-screen layer added to the activity's decor view; dismiss() takes the layer away.
 */
public abstract class BasePopupView extends FrameLayout {
    private XPopupCallback callback;
    private boolean dismissOnTouchOutside = true;
    private boolean created;
    private boolean shown;
    private FrameLayout shadow;

    public BasePopupView(Context context) {
        super(context);
        setClickable(true); // taps on the popup itself do not reach the dim layer
    }

    /** Set by XPopup.Builder. */
    public void setOptions(XPopupCallback callback, boolean dismissOnTouchOutside) {
        this.callback = callback;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
    }

    protected int getImplLayoutId() {
        return 0;
    }

    /** 0 means no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    /** Where the popup sits on the dim layer, and its size there. */
    protected FrameLayout.LayoutParams popupLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    public boolean isShow() {
        return shown;
    }

    public BasePopupView show() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::show);
            return this;
        }
        if (shown) return this;
        Activity activity = findActivity(getContext());
        if (!created) {
            if (getImplLayoutId() != 0) {
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), this, true);
            }
            created = true;
            onCreate();
        }
        shadow = new FrameLayout(getContext());
        shadow.setBackgroundColor(0x7F000000);
        shadow.setOnClickListener(v -> {
            if (dismissOnTouchOutside) dismiss();
        });
        shadow.setFocusableInTouchMode(true);
        shadow.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK) return false;
            if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
            return true;
        });
        shadow.addView(this, popupLayoutParams());
        ((ViewGroup) activity.getWindow().getDecorView()).addView(shadow,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadow.requestFocus();
        // as in XPopup, onShow comes when the popup has its size (there: after the show animation)
        View decor = activity.getWindow().getDecorView();
        shadow.measure(MeasureSpec.makeMeasureSpec(decor.getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(decor.getHeight(), MeasureSpec.EXACTLY));
        shadow.layout(0, 0, decor.getWidth(), decor.getHeight());
        shown = true;
        onShow();
        if (callback != null) callback.onShow(this);
        return this;
    }

    public void dismiss() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::dismiss);
            return;
        }
        if (!shown) return;
        shown = false;
        ViewGroup parent = (ViewGroup) shadow.getParent();
        if (parent != null) parent.removeView(shadow);
        shadow.removeView(this);
        shadow = null;
        onDismiss();
        if (callback != null) callback.onDismiss(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = getMaxHeight();
        if (max > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int limit = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? max : Math.min(size, max);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(limit, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new IllegalArgumentException("XPopup needs an Activity context");
    }
}
