/*
 * Reads the per-device Android id from secure settings; the annotation silences the lint warning
 * on reading it.
 */
package com.garrevex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {

    /**
     * The device's Android id; null when the system has none.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
