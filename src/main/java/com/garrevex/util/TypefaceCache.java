/*
 * Loads font files from app assets once per path and keeps each Typeface in a static map for
 * reuse.
 */
package com.garrevex.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class TypefaceCache {

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface getTypeface(Context context, String assetPath) {
        // Locking the map makes the check and the load one step, so two threads asking for the
        // same path load it once.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, t);
                } catch (Exception e) {
                    DebugLog.logError("Could not get typeface '" + assetPath + "' because " + e.getMessage());
                    // Failures are logged and return null without caching, so the next call tries
                    // the load again.
                    return null;
                }
            }
            return cache.get(assetPath);
        }
    }
}
