// Stand-in for XPopup 2.x (com.lxj.xpopup), not served here: only the members this app calls.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

/**
 * The app overrides both dismiss shapes (the older no-argument one and the one taking the
 * popup), so both are here: onDismiss(popupView) calls onDismiss().
 */
public class SimpleCallback implements XPopupCallback {
    @Override
    public void onShow(BasePopupView popupView) {
    }

    @Override
    public void onDismiss(BasePopupView popupView) {
        onDismiss();
    }

    public void onDismiss() {
    }
}
