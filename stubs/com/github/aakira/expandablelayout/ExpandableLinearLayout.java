// Stand-in for ExpandableLayout (com.github.aakira.expandablelayout), not served here: only the members this app calls.
package com.github.aakira.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A LinearLayout whose content can be opened and closed; it starts closed. */
public class ExpandableLinearLayout extends LinearLayout {
    private boolean expanded;
    private boolean inRecyclerView;
    private ExpandableLayoutListenerAdapter listener;

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Records the state; {@link #initLayout()} shows it. */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isInRecyclerView() {
        return inRecyclerView;
    }

    public void setInRecyclerView(boolean inRecyclerView) {
        this.inRecyclerView = inRecyclerView;
    }

    public void setListener(ExpandableLayoutListenerAdapter listener) {
        this.listener = listener;
    }

    /** Shows the current state without telling the listener. */
    public void initLayout() {
        setVisibility(expanded ? VISIBLE : GONE);
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    public void expand() {
        if (expanded) return;
        if (listener != null) listener.onPreOpen();
        expanded = true;
        initLayout();
    }

    public void collapse() {
        if (!expanded) return;
        if (listener != null) listener.onPreClose();
        expanded = false;
        initLayout();
    }
}
