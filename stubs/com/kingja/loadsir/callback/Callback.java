// Stand-in for LoadSir (com.kingja.loadsir), not served here: only the members this app calls.
package com.kingja.loadsir.callback;

import android.view.View;

/** A page state: the layout LoadSir shows for it. */
public abstract class Callback {
    public abstract int onCreateView();

    /** Called when the user taps a state page (error, empty...). */
    public interface OnReloadListener {
        void onReload(View v);
    }
}
