// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served here: only the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/** Called when the user confirms; the three indices are the chosen positions of levels 1-3. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
