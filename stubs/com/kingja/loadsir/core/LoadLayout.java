// Stand-in for LoadSir (com.kingja.loadsir), not served here: only the members this app calls.
package com.kingja.loadsir.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kingja.loadsir.callback.Callback;
import com.kingja.loadsir.callback.SuccessCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the registered view. Another state inflates its callback's layout over it (the view is
 * made invisible meanwhile); a tap on that layout calls the reload listener.
 */
public class LoadLayout extends FrameLayout {
    private final View target;
    private final Callback.OnReloadListener listener;
    private final List<Callback> callbacks;
    private final Map<Class<?>, View> stateViews = new HashMap<>();

    LoadLayout(Context context, View target, Callback.OnReloadListener listener, List<Callback> callbacks) {
        super(context);
        this.target = target;
        this.listener = listener;
        this.callbacks = callbacks;
    }

    void showCallback(Class<? extends Callback> type) {
        View shown = null;
        if (type != SuccessCallback.class) {
            shown = stateViews.get(type);
            if (shown == null) {
                shown = LayoutInflater.from(getContext()).inflate(find(type).onCreateView(), this, false);
                shown.setOnClickListener(v -> {
                    if (listener != null) listener.onReload(v);
                });
                addView(shown, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                stateViews.put(type, shown);
            }
        }
        for (View v : stateViews.values()) v.setVisibility(v == shown ? VISIBLE : GONE);
        target.setVisibility(shown == null ? VISIBLE : INVISIBLE);
    }

    private Callback find(Class<? extends Callback> type) {
        for (Callback c : callbacks) {
            if (c.getClass() == type) return c;
        }
        throw new IllegalArgumentException(type.getName() + " was not added to LoadSir");
    }
}
