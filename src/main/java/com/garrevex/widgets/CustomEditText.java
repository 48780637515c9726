/*
 * An edit text that picks its typeface from the customFont attribute in the same way as the other
 * widgets here, via GarrevexApplication's static fonts. It also offers setMaxLength, which
 * installs a filter list. That list always includes CharacterTypeFilter and, for a positive limit,
 * a length filter. The font is applied once in the constructor. Filters are applied only when
 * setMaxLength is called, so an instance that never calls it accepts all characters.
 */
package com.garrevex.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.garrevex.R;
import com.garrevex.app.GarrevexApplication;

public class CustomEditText extends AppCompatEditText {
    /**
     * Lives only for the duration of applyFont and is recycled before the switch runs.
     */
    private TypedArray typedArray = null;

    public CustomEditText(Context context) {
        super(context);
        // With no attribute set, customFont can only come from the theme.
        applyFont(null, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs, 0);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs, defStyle);
    }

    @SuppressLint("CustomViewStyleable")
    private void applyFont(AttributeSet attrs, int defStyle) {
        int type = 0;
        try {
            // XML attributes win over the theme style given by defStyle. The final 0 means no
            // fallback style resource.
            typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFont, defStyle, 0);
            // Defaults to 0 when the attribute is missing, which leads to the default branch.
            type = typedArray.getInteger(R.styleable.CustomFont_customFont, 0);
        } finally {
            if (typedArray != null) {
                // Recycled in finally so the pooled array is returned even if getInteger throws.
                typedArray.recycle();
            }
        }

        // Skipped in the layout editor preview, where the parent's typeface is kept.
        if (!isInEditMode()) {
            // Values 1 to 18 each select one static field. For example, customFont=12 sets
            // GarrevexApplication.fontMedium.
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
                // Handles 0 and any value outside 1 to 18 with fontRegular, the same font as case
                // 14.
                default:
                    this.setTypeface(GarrevexApplication.fontRegular);
                    break;
            }
        }
    }

    /**
     * setFilters replaces the whole filter list, so any earlier filters, including a maxLength set
     * in XML, are dropped. With maxLength 0 or less there is no length limit, but the character
     * filter is still installed. For example, setMaxLength(10) caps the text at 10 chars and
     * blocks symbols, while setMaxLength(0) only blocks symbols.
     */
    public void setMaxLength(int maxLength) {
        if (maxLength > 0) {
            setFilters(new InputFilter[]{
                    new CharacterTypeFilter(),
                    new InputFilter.LengthFilter(maxLength)
            });
        } else {
            setFilters(new InputFilter[] { new CharacterTypeFilter() });
        }
    }

    // Rejects input containing surrogate characters or other symbols (e.g. emoji).
    public static class CharacterTypeFilter implements android.text.InputFilter {
        /**
         * Checks only the inserted range from start up to end; the existing text in dest is not
         * examined.
         */
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                // Character.getType works on one UTF-16 char at a time, so an emoji stored as a
                // surrogate pair shows up here as SURROGATE.
                int charType = Character.getType(source.charAt(i));
                if (charType == Character.SURROGATE || charType == Character.OTHER_SYMBOL) {
                    // An empty return discards the entire inserted chunk, not just the bad char.
                    // Pasting "ab" followed by an emoji therefore inserts nothing at all.
                    return "";
                }
            }
            // null tells the framework to accept the source text unchanged.
            return null;
        }
    }
}
