// Stand-in for the Zendesk SDK utilities: com.zendesk.util.StringUtils (called members only).
package com.zendesk.util;

public final class StringUtils {
    private StringUtils() {
    }

    /** True for null, empty or blank text. */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().length() == 0;
    }
}
