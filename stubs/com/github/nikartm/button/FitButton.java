// Stand-in for FitButton (com.github.nikartm.button), not served here: only the members this app calls.
package com.github.nikartm.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A clickable text button. Text, colours and background come from plain android: attributes
 * (or setText); a disabled button is drawn faded.
 */
public class FitButton extends TextView {
    public FitButton(Context context) {
        this(context, null);
    }

    public FitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        setAlpha(isEnabled() ? 1f : 0.5f);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
