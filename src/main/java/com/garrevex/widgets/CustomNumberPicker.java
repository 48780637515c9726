/*
 * A number picker that restyles its text-entry child as the framework adds children to it. Every
 * addView overload passes the new child to applyTypeface, which changes only EditText children.
 * The two overloads that take layout params load a typeface from the app assets into the field
 * first. The single-argument overload uses whatever the field already holds.
 */
package com.garrevex.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {
    private Typeface typeface;

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

    }
    @Override
    public void addView(View child) {
        super.addView(child);
        applyTypeface(child);
    }
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Creates a new Typeface from assets on each such call, before applyTypeface reads the
        // field.
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat_Regular.ttf");
        applyTypeface(child);
    }
    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat_Regular.ttf");
        applyTypeface(child);
    }
    private void applyTypeface(View view) {
        // Children other than EditText are left untouched. The size is in sp, so it scales with
        // the user's font-size setting.
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setTypeface(typeface);
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }
    }
}
