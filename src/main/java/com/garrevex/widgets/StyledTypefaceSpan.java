/*
 * A span that draws and measures text in a given Typeface and fakes any bold or italic that the
 * previous paint typeface had but the new one lacks. Faking means a fake-bold flag or a skew.
 */
package com.garrevex.widgets;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public class StyledTypefaceSpan extends TypefaceSpan {
    private final Typeface typeface;

    public StyledTypefaceSpan(String family, Typeface type) {
        super(family);
        typeface = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Draw and measure states share the same logic, so measured widths match the drawn text.
        applyStyle(ds, typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyStyle(paint, typeface);
    }

    private static void applyStyle(Paint paint, Typeface type) {
        Typeface oldStyle = paint.getTypeface();
        int oldStyleValue = (oldStyle == null) ? 0 : oldStyle.getStyle();
        // Keeps the old style bits the new typeface does not supply. For example, old BOLD_ITALIC
        // (3) with a new BOLD (1) gives 3 & ~1 = 2, so italic is faked by skew while bold comes
        // from the font itself.
        int fake = oldStyleValue & ~type.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(type);
    }
}
