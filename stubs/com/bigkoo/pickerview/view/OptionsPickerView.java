// Stand-in for Android-PickerView (com.bigkoo.pickerview), not served here: only the members this app calls.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Up to three linked wheels (NumberPickers) in a panel laid over the decor view, with a cancel
 * button, a title and a "确定" button that reports the chosen indices.
 */
public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final ViewGroup decorView;
    private final boolean outSideCancelable;
    private final String cancelText;
    private final String titleText;
    private final int[] selected;
    private final int textSizeSp;

    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private FrameLayout root;
    private final NumberPicker[] wheels = new NumberPicker[3];

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, ViewGroup decorView,
                             boolean outSideCancelable, String cancelText, String titleText,
                             int[] selected, int textSizeSp) {
        this.context = context;
        this.listener = listener;
        this.decorView = decorView;
        this.outSideCancelable = outSideCancelable;
        this.cancelText = cancelText;
        this.titleText = titleText;
        this.selected = selected;
        this.textSizeSp = textSizeSp;
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        setPicker(options1, options2, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void show() {
        if (root == null) root = createView();
        fillAll();
        if (root.getParent() != null) return;
        ViewGroup parent = decorView;
        if (parent == null && context instanceof Activity) {
            parent = ((Activity) context).findViewById(android.R.id.content);
        }
        parent.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.bringToFront();
    }

    private void dismiss() {
        if (root != null && root.getParent() != null) ((ViewGroup) root.getParent()).removeView(root);
    }

    private FrameLayout createView() {
        FrameLayout overlay = new FrameLayout(context);
        overlay.setBackgroundColor(0x80000000);
        overlay.setClickable(true);
        overlay.setOnClickListener(v -> {
            if (outSideCancelable) dismiss();
        });

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true); // taps inside the panel do not reach the overlay

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = button(cancelText, 0xFF888888);
        cancel.setOnClickListener(v -> dismiss());
        TextView title = button(titleText, Color.BLACK);
        title.setGravity(Gravity.CENTER);
        TextView confirm = button("确定", 0xFF057DFF);
        confirm.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
            }
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm);
        panel.addView(bar);

        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            // Each wheel in this stub is a platform NumberPicker. Android-PickerView draws its
            // wheels with its own WheelView, so the wheels here look and scroll differently.
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                    context.getResources().getDisplayMetrics()));
            wheels[i] = wheel;
            row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Level 2 follows level 1, level 3 follows levels 1 and 2.
        wheels[0].setOnValueChangedListener((p, oldVal, newVal) -> fillLevel2());
        wheels[1].setOnValueChangedListener((p, oldVal, newVal) -> fillLevel3());
        panel.addView(row);

        overlay.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        return overlay;
    }

    private TextView button(String text, int color) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad * 2, pad, pad * 2, pad);
        return tv;
    }

    private void fillAll() {
        fill(wheels[0], options1, selected[0]);
        wheels[1].setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        fill(wheels[1], pick(options2, wheels[0].getValue()), selected[1]);
        fill(wheels[2], pick(pick(options3, wheels[0].getValue()), wheels[1].getValue()), selected[2]);
    }

    private void fillLevel2() {
        fill(wheels[1], pick(options2, wheels[0].getValue()), wheels[1].getValue());
        fillLevel3();
    }

    private void fillLevel3() {
        fill(wheels[2], pick(pick(options3, wheels[0].getValue()), wheels[1].getValue()), wheels[2].getValue());
    }

    private static <E> List<E> pick(List<List<E>> lists, int index) {
        return lists != null && index < lists.size() ? lists.get(index) : null;
    }

    /** Shows the items' texts in the wheel (one blank row when empty) and keeps the index in range. */
    private static void fill(NumberPicker wheel, List<?> items, int index) {
        int n = items == null ? 0 : items.size();
        String[] names = new String[Math.max(n, 1)];
        names[0] = "";
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            names[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(names.length - 1);
        wheel.setDisplayedValues(names);
        wheel.setValue(Math.max(0, Math.min(index, names.length - 1)));
        wheel.setWrapSelectorWheel(false);
    }
}
