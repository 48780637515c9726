/*
 * Writes error messages to the Android log under a fixed tag, only while a global enabled flag is
 * set.
 */
package com.garrevex.util;

import android.util.Log;

class DebugLog {
    private static final String tag = "h";

    public static void logError(String message) {
        if (com.garrevex.Flags.ENABLED) {
            Log.e(tag, message);
        }
    }
}
