/*
 * Static helpers with no state of their own, used by the holders and screens. They cover text
 * casing and validation, US-dollar and phone formatting, and device queries for the foreground
 * state, vibration, IP address and stored user name. Only saveUnlockPin writes to AppPreferences.
 */
package com.garrevex.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.NumberPicker;

import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Small static helpers for text, formatting and the device.
 */
public class CommonUtils {

    /**
     * True when no process of this app is running the foreground UI.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses may return null, which is treated as being in the background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // A process counts only when it runs the foreground UI and lists this package; the
                // first match means the app is in front.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null) {
                    for (String packageName : process.pkgList) {
                        if (packageName.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * "JOHN o'NEIL" becomes "John O'neil"; null gives "".
     */
    public static String toTitleCase(String text) {
        if (text == null) return "";
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        // Lower-casing first shrinks capitals inside words, and only a character at the start or
        // after whitespace is raised. So "ANNE-MARIE" becomes "Anne-marie", and runs of spaces are
        // kept as they are.
        for (char c : text.toLowerCase(Locale.US).toCharArray()) {
            builder.append(startOfWord ? Character.toUpperCase(c) : c);
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }

    /**
     * US dollars with grouping, e.g. 1234.5 with 2 decimals gives "$1,234.50".
     */
    public static String formatCurrency(double amount, int decimals) {
        // The pattern grows with decimals: 0 gives "$#,##0" and 3 gives "$#,##0.000". US symbols
        // fix the comma and dot whatever the device locale, and with no negative pattern, -5 with
        // 2 decimals gives "-$5.00".
        StringBuilder pattern = new StringBuilder("$#,##0");
        if (decimals > 0) {
            pattern.append('.');
            for (int i = 0; i < decimals; i++) pattern.append('0');
        }
        return new DecimalFormat(pattern.toString(), DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
    }

    public static boolean isNumeric(String text) {
        // matches needs the whole string to fit, so "", signs and spaces fail; any number of
        // digits passes.
        return text != null && text.matches("\\d+");
    }

    public static boolean isTenDigitPhone(String text) {
        // Exactly ten digits with no separators, so "123-456-7890" fails.
        return text != null && text.matches("\\d{10}");
    }

    public static boolean isValidEmailAddress(String text) {
        return !TextUtils.isEmpty(text) && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * A ten-digit number is shown as "(123) 456-7890"; anything else is returned unchanged.
     */
    public static String formatPhoneNumber(String number) {
        // Null, and text already formatted, come back as they are, so the method returns its own
        // output unchanged.
        if (!isTenDigitPhone(number)) return number;
        return "(" + number.substring(0, 3) + ") " + number.substring(3, 6) + "-" + number.substring(6);
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Vibrates for 200 ms; when the system returns no vibrator service, nothing happens.
            vibrator.vibrate(200);
        }
    }

    /**
     * Colours the selection dividers of a number picker; a null picker is ignored.
     */
    public static void setDividerColor(NumberPicker picker, int color) {
        if (picker == null) return;
        try {
            // NumberPicker offers no public setter for the divider, so its private field is
            // replaced by reflection. If the field is missing or not accessible, the error is
            // logged and the picker is left as it was.
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(picker, new ColorDrawable(color));
            picker.invalidate();
        } catch (Exception e) {
            DebugLog.logError("Could not set the picker divider colour because " + e.getMessage());
        }
    }

    /**
     * The device's first non-loopback IPv4 address, or "" when it has none.
     */
    public static String getIpAddress(Context context) {
        try {
            // Interfaces and addresses are scanned in the order the system reports them, and the
            // first non-loopback IPv4 address wins; IPv6 addresses are skipped. A SocketException,
            // or a null list that makes Collections.list throw, lands in the catch and gives "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.logError("Could not read the IP address because " + e.getMessage());
        }
        return "";
    }

    /**
     * The signed-in user's name, e.g. "Maria Lopez" (the profile and card details show it).
     */
    public static String getUserFullName(Context context) {
        // The name is trimmed before casing, so a missing first or last name leaves no edge space:
        // "MARIA" and "" give "Maria".
        return toTitleCase((AppPreferences.getEmployeeFirstName(context) + " "
                + AppPreferences.getEmployeeLastName(context)).trim());
    }

    /**
     * Stores the unlock PIN. AppPreferences encrypts what it stores, and readers decrypt the value
     * it returns once more, so the PIN goes in already encrypted.
     */
    public static void saveUnlockPin(Context context, String pin) {
        AppPreferences.setUnlockPin(context, SecureStorage.getInstance(context).encrypt(pin));
    }
}
