/*
 * A radio button that takes its font from the customFont integer of the CustomFont styleable and
 * sets one of GarrevexApplication's static typefaces. The parent constructor always runs before
 * applyFont, so this font overrides any typeface the parent set from XML or the theme. The lookup
 * happens once per instance; later style changes do not touch the font.
 */
package com.garrevex.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.garrevex.R;
import com.garrevex.app.GarrevexApplication;

public class CustomRadioButton extends AppCompatRadioButton {
    /**
     * Only meaningful inside applyFont; it is recycled there before the switch.
     */
    private TypedArray typedArray = null;

    public CustomRadioButton(Context context) {
        super(context);
        // No attribute set, so customFont can only be found in the theme.
        applyFont(null, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs, 0);
    }

    public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(attrs, defStyleAttr);
    }

    @SuppressLint("CustomViewStyleable")
    private void applyFont(AttributeSet attrs, int defStyle) {
        int type = 0;
        try {
            // Resolution order is XML attributes first, then the style that defStyle refers to.
            // The last 0 disables any fallback style resource.
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFont, defStyle, 0);
            // Returns 0 when customFont is not given, which routes to the default branch.
            type = typedArray.getInteger(R.styleable.CustomFont_customFont, 0);
        } finally {
            if (typedArray != null) {
                // Recycling in finally frees the array even if reading it fails.
                typedArray.recycle();
            }
        }

        // Not run in the layout editor preview, so previews show the parent's typeface.
        if (!isInEditMode()) {
            // Each of 1 to 18 selects one static field. For example, customFont=17 sets
            // GarrevexApplication.fontThin.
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
                // Unset (0) and out-of-range values get fontRegular, just as case 14 does.
                default:
                    this.setTypeface(GarrevexApplication.fontRegular);
                    break;
            }
        }
    }

}
