// Stand-in for ExpandableLayout (com.github.aakira.expandablelayout), not served here: only the members this app calls.
package com.github.aakira.expandablelayout;

/** Told just before an ExpandableLinearLayout opens or closes; override what you need. */
public class ExpandableLayoutListenerAdapter {
    public void onPreOpen() {
    }

    public void onPreClose() {
    }
}
