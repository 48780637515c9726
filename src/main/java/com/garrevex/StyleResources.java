package com.garrevex;

/**
 * Styleable arrays the custom widgets read their attributes with.
 */
public final class StyleResources {

    public static final class FontStyleable {
        /**
         * Index 0 is the font code, 1 to 18 in the order of the GarrevexApplication typefaces.
         */
        public static final int[] CustomFont = R.styleable.CustomFont;
    }
}
