package com.garrevex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.garrevex.model.CardProcessorDisplayConfig;
import com.garrevex.model.DeviceDataModel;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers; several read shared device state such as the default Locale or system services,
 * so results can change between calls.
 */
public class AppUtils {

    /**
     * Checks if the user is connected to the internet or not
     *
     * @param context Context object of the application
     * @return true if the user is connected to the internet else false
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Short-circuits, so a null manager or a null active network gives false before any
        // further call on it.
        return connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isAvailable() &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }

    /**
     * Encodes the string as base64
     *
     * @param message plain string to be encoded
     * @return Encoded base64 string
     */
    public static String encodeBase64(String message) {
        // Starts empty so that a failed UTF-8 lookup still encodes an empty array instead of
        // throwing.
        byte[] data = new byte[0];
        try {
            data = message.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // DEFAULT wraps long output and appends a newline, so "abc" gives "YWJj\n"; callers
        // comparing or embedding the result get that newline too.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * to eliminate the last character of the text
     *
     * @param text any string
     * @return removed string
     */
    public static String removeLastChar(String text) {
        // Null and "" come back unchanged; "abc" becomes "ab".
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(0, text.length() - 1);
    }

    /**
     * to eliminate the first character of the text
     *
     * @param text any string
     * @return removed string
     */
    public static String removeFirstChar(String text) {
        // Null and "" come back unchanged; "abc" becomes "bc".
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return text.substring(1, text.length());
    }

    /**
     * Function to return if the boolean value is true and the given version is above 1120
     *
     * @param flag    boolean string to be checked
     * @param version numeric version string
     * @return true if flag is "true" and version is a number greater than 1120
     */
    public static boolean isEnabledForVersion(String flag, String version) {
        // The version is parsed only when the flag is "true" in any letter case and the string is
        // non-empty. A non-numeric value such as "11.2" then throws NumberFormatException. "1121"
        // passes and "1120" does not.
        return "true".equalsIgnoreCase(flag) && !TextUtils.isEmpty(version)
                && Integer.parseInt(version) > 1120;
    }

    /**
     * Check if the fingerprint scanner is available on the phone or not, with functionality
     *
     * @param context
     * @return true if the fingerprint scanner is available, else false
     */
    public static boolean isFingerprintAvailable(Context context) {
        boolean fingerprintAvailable = false;
        // FingerprintManager exists only from API 23.
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService
                    (Context.FINGERPRINT_SERVICE);
            // Permission is checked before the manager is queried, because its checks require
            // USE_FINGERPRINT.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                    != PackageManager.PERMISSION_GRANTED) {
                // permission is not granted, return false
                return false;
            }
            // Needs both detected hardware and at least one enrolled fingerprint; if either is
            // missing, the result is false.
            if (fingerprintManager == null || !fingerprintManager.isHardwareDetected() ||
                    !fingerprintManager.hasEnrolledFingerprints()) {
                return false;
            }
            fingerprintAvailable = true;

        } else { // old SDK (v22 or lower)
            // Below API 23, both compat calls must return true.
            FingerprintManagerCompat fingerprintCompat = FingerprintManagerCompat.from(context);
            if (fingerprintCompat.isHardwareDetected() && fingerprintCompat.hasEnrolledFingerprints()) {
                fingerprintAvailable = true;
            }
        }

        return fingerprintAvailable;
    }

    /**
     * Converts the SP to PX
     *
     * @param valueInSp SP value
     * @param context   Context to get the resources
     * @return converted PX value
     */
    public static int spToPx(float valueInSp, Context context) {
        // The cast truncates toward zero: 14sp at a scale of 2.625 is 36.75, returned as 36.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, valueInSp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Builds the policies URL
     * @param url policy page path
     * @param context Context object
     * @return String
     */
    public static String buildPoliciesUrl(String url, Context context) {
        String baseUrl = AppPreferences.getTncBaseUrl(context);
        // A null or empty configured base falls back to the fixed portal root.
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "https://portal.example/";
        }
        String languagePath = "policiesonapp/";
        // Only the language code is compared, so any Spanish region gets the "-es" path and every
        // other language gets the default. Parts are joined without a separator, so the base must
        // end in "/": url "privacy" in Spanish gives base + "policiesonapp-es/privacy".
        String selectedLanguage = Locale.getDefault().getLanguage();
        if (selectedLanguage.equals("es")) {
            languagePath = "policiesonapp-es/";
        }
        return baseUrl + languagePath + url;
    }

    /**
     * Builds the device details model
     * @return DeviceDataModel
     */
    public static DeviceDataModel buildDeviceData() {
        DeviceDataModel deviceDataModel = new DeviceDataModel();
        deviceDataModel.mobilePlatform = "ANDROID";
        deviceDataModel.mobileBrand = android.os.Build.BRAND;
        deviceDataModel.mobileDeviceId = android.os.Build.ID;
        deviceDataModel.mobileModel = android.os.Build.MODEL;
        deviceDataModel.mobileOSVersion = String.valueOf(android.os.Build.VERSION.RELEASE);
        deviceDataModel.mobileLanguage = Locale.getDefault().getLanguage();
        // Hard-coded rather than read from the installed package.
        deviceDataModel.garrevexAppVersion = "11.2.0";

        return deviceDataModel;
    }

    /**
     * Asks google to provide the user rating for this app
     * @param currentActivity Instance of any activity class
     */
    public static void requestReview(Activity currentActivity) {
        ReviewManager manager = ReviewManagerFactory.create(currentActivity);
        // The review info arrives asynchronously, so launching waits for this listener.
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            AppUtils.launchReviewFlow(manager, currentActivity, task);
        });
    }

    private static void launchReviewFlow(ReviewManager manager, Activity currentActivity, Task<ReviewInfo> task) {
        // ReviewInfo is read only inside this branch, so getResult is never reached when the check
        // fails.
        if (task.isSuccessful()) { // We can get the ReviewInfo object
            ReviewInfo reviewInfo = task.getResult();
            Task<Void> flow = manager.launchReviewFlow(currentActivity, reviewInfo);
            flow.addOnCompleteListener(s -> {
                // The flow has finished; no matter the result, we continue our app flow.
                AppUtils.onReviewFlowComplete(s);
            });
        }
    }

    private static void onReviewFlowComplete(Task<Void> task) {
        // the result is not used, the app flow continues either way
        task.isSuccessful();
    }

    /**
     * Parses the json string into object
     * @param json String
     * @return CardProcessorDisplayConfig
     */
    public static CardProcessorDisplayConfig parseDisplayConfig(String json) {
        // Gson returns null for null or empty input, so callers must handle a null config;
        // malformed JSON throws JsonSyntaxException.
        return new Gson().fromJson(json, CardProcessorDisplayConfig.class);
    }

    /**
     * Builds the localized tnc & policy url
     * @param baseURL base url
     * @param url policy page path
     * @param context Context object
     * @return String
     */
    public static String buildLocalizedUrl(String baseURL, String url, Context context) {
        String languagePath = "policiesonapp/";
        // Same language rule as buildPoliciesUrl but with no fallback: a null baseURL is joined as
        // the text "null".
        String selectedLanguage = Locale.getDefault().getLanguage();
        if (selectedLanguage.equals("es")) {
            languagePath = "policiesonapp-es/";
        }
        return baseURL + languagePath + url;
    }

    /**
     * Extracts the last match from the string using regex pattern
     * @param input string to be extracted from
     * @param patternType enum value which indicates the type of value to be extracted
     * @return String
     */
    public static String extractLastMatch(String input, Types.ContactType patternType) {
        // A null patternType throws NullPointerException at the switch. Any other unmatched value
        // leaves the regex empty, which matches empty text, so the result is "".
        String regex = "";
        switch (patternType) {
            case PHONE:
                // There are no word boundaries, so "1555-123-45678" still yields "555-123-4567".
                regex = "[0-9]{3}-[0-9]{3}-[0-9]{4}";
                break;
            case URL:
                regex = "(https://|www[.])[A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";
                break;
        }
        String lastMatch = "";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);

        // Each find overwrites the previous one, so only the last match survives: "555-111-2222 or
        // 555-333-4444" gives "555-333-4444". No match returns "".
        while (matcher.find()) {
            int matchStart = matcher.start(0);
            int matchEnd = matcher.end(0);
            lastMatch = input.substring(matchStart, matchEnd);
        }
        return lastMatch;
    }
}
