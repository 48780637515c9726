/*
 * A button that sets its typeface from the integer attribute customFont of the CustomFont
 * styleable, choosing one of the static typeface fields on GarrevexApplication. Each constructor
 * lets the parent build the view first and then calls applyFont with the same attribute set and
 * default style. Because of that order, this font replaces any typeface the parent applied from
 * XML or the theme. The attribute is read only once, at construction; changing the style later has
 * no effect on the font.
 */
package com.garrevex.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.garrevex.R;
import com.garrevex.app.GarrevexApplication;

public class CustomButton extends AppCompatButton {
    /**
     * Holds the styled attributes only while applyFont runs. They are recycled before the switch,
     * so the array must not be read once applyFont has returned.
     */
    private TypedArray typedArray = null;

    public CustomButton(Context context) {
        super(context);
        // With no attribute set, customFont can come only from the theme. If the theme does not
        // set it either, the default branch applies.
        applyFont(null, 0);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs, 0);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(attrs, defStyleAttr);
    }

    @SuppressLint("CustomViewStyleable")
    private void applyFont(AttributeSet attrs, int defStyle) {
        int type = 0;
        try {
            // Looks up customFont first in the XML attributes and then in the style that defStyle
            // points to in the theme. The trailing 0 means no fallback style resource is used.
            typedArray = getContext().obtainStyledAttributes(
                    attrs, R.styleable.CustomFont, defStyle, 0);
            // getInteger returns 0 when customFont is set nowhere.
            type = typedArray.getInteger(R.styleable.CustomFont_customFont, 0);
        } finally {
            if (typedArray != null) {
                // Recycling happens in finally, so the array is returned to the pool even if
                // getInteger throws.
                typedArray.recycle();
            }
        }
        // isInEditMode is true in the layout editor preview. There the switch is skipped and the
        // parent's typeface stays.
        if (!isInEditMode()) {
            // Each value from 1 to 18 picks one static field. For example, customFont=3 calls
            // setTypeface(GarrevexApplication.fontBold).
            switch (type) {
                case 1:
                    this.setTypeface(GarrevexApplication.fontBlack);
                    break;
                case 2:
                    this.setTypeface(GarrevexApplication.fontBlackItalic);
                    break;
                case 3:
                    this.setTypeface(GarrevexApplication.fontBold);
                    break;
                case 4:
                    this.setTypeface(GarrevexApplication.fontBoldItalic);
                    break;
                case 5:
                    this.setTypeface(GarrevexApplication.fontExtraBold);
                    break;
                case 6:
                    this.setTypeface(GarrevexApplication.fontExtraBoldItalic);
                    break;
                case 7:
                    this.setTypeface(GarrevexApplication.fontExtraLight);
                    break;
                case 8:
                    this.setTypeface(GarrevexApplication.fontExtraLightItalic);
                    break;
                case 9:
                    this.setTypeface(GarrevexApplication.fontItalic);
                    break;
                case 10:
                    this.setTypeface(GarrevexApplication.fontLight);
                    break;
                case 11:
                    this.setTypeface(GarrevexApplication.fontLightItalic);
                    break;
                case 12:
                    this.setTypeface(GarrevexApplication.fontMedium);
                    break;
                case 13:
                    this.setTypeface(GarrevexApplication.fontMediumItalic);
                    break;
                case 14:
                    this.setTypeface(GarrevexApplication.fontRegular);
                    break;
                case 15:
                    this.setTypeface(GarrevexApplication.fontSemiBold);
                    break;
                case 16:
                    this.setTypeface(GarrevexApplication.fontSemiBoldItalic);
                    break;
                case 17:
                    this.setTypeface(GarrevexApplication.fontThin);
                    break;
                case 18:
                    this.setTypeface(GarrevexApplication.fontThinItalic);
                    break;
                // Handles 0 (unset) and any value outside 1 to 18. These end up on the same
                // fontRegular as case 14, so outside edit mode every button gets some
                // GarrevexApplication font.
                default:
                    this.setTypeface(GarrevexApplication.fontRegular);
                    break;
            }
        }
    }
}
