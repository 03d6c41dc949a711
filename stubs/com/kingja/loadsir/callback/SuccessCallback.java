// Stand-in for LoadSir (com.kingja.loadsir), not served here: only the members this app calls.
package com.kingja.loadsir.callback;

/** The state in which the registered view itself shows. */
public class SuccessCallback extends Callback {
    @Override
    public int onCreateView() {
        return 0;
    }
}
