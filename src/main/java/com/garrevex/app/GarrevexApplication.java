/*
 * Holds process-wide state in public static fields that any screen can read and write, and fills
 * some of them when the process starts. onCreate stores the device id and loads eighteen
 * Montserrat faces from the app's assets through TypefaceCache. Because the fields are static,
 * they live until the process dies, so whoever needs them cleared must reset them by hand. The two
 * static helpers hand the stored employee name and email to the support desk SDK, and open the
 * store listing for this package.
 */
package com.garrevex.app;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;

import com.garrevex.model.CardDetailsResponse;
import com.garrevex.model.MECycleResponse;
import com.garrevex.model.RegistrationStep3Model;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.DeviceUtils;
import com.garrevex.util.TypefaceCache;

import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;

/**
 * Application class: holds the state the screens share while the process lives, and the fonts
 * of the Custom* widgets.
 */
public class GarrevexApplication extends Application {

    /**
     * Screens.signIn sets this true once a session and its one-time code are in place;
     * Screens.resetApp sets it back to false.
     */
    public static boolean isReady;
    public static RegistrationStep3Model registrationStep3;
    public static CardDetailsResponse.PayCardDetails cardDetails;
    public static MECycleResponse meCycle;
    public static String deviceId;
    public static boolean moveMoneyEnabled;

    public static Typeface fontBlack, fontBlackItalic, fontBold, fontBoldItalic, fontExtraBold,
            fontExtraBoldItalic, fontExtraLight, fontExtraLightItalic, fontItalic, fontLight,
            fontLightItalic, fontMedium, fontMediumItalic, fontRegular, fontSemiBold,
            fontSemiBoldItalic, fontThin, fontThinItalic;

    @Override
    public void onCreate() {
        super.onCreate();
        // Read once per process, before any font loads; it may be null when the system has no
        // Android id.
        deviceId = DeviceUtils.getDeviceId(this);
        fontBlack = loadFont("Black");
        fontBlackItalic = loadFont("BlackItalic");
        fontBold = loadFont("Bold");
        fontBoldItalic = loadFont("BoldItalic");
        fontExtraBold = loadFont("ExtraBold");
        fontExtraBoldItalic = loadFont("ExtraBoldItalic");
        fontExtraLight = loadFont("ExtraLight");
        fontExtraLightItalic = loadFont("ExtraLightItalic");
        fontItalic = loadFont("Italic");
        fontLight = loadFont("Light");
        fontLightItalic = loadFont("LightItalic");
        fontMedium = loadFont("Medium");
        fontMediumItalic = loadFont("MediumItalic");
        fontRegular = loadFont("Regular");
        fontSemiBold = loadFont("SemiBold");
        fontSemiBoldItalic = loadFont("SemiBoldItalic");
        fontThin = loadFont("Thin");
        fontThinItalic = loadFont("ThinItalic");
    }

    /**
     * Each face name becomes an asset path; for example, "Bold" gives "fonts/Montserrat_Bold.ttf".
     */
    private Typeface loadFont(String face) {
        return TypefaceCache.getTypeface(this, "fonts/Montserrat_" + face + ".ttf");
    }

    /**
     * Gives the support desk the signed-in user's name and email.
     */
    public static void identifyZendeskUser(Context context) {
        // If either name is empty, the join leaves a space at the edge, hence the trim below:
        // first "Ana" and last "" give "Ana ", which becomes "Ana".
        String name = AppPreferences.getEmployeeFirstName(context) + " " + AppPreferences.getEmployeeLastName(context);
        Zendesk.INSTANCE.setIdentity(new AnonymousIdentity.Builder()
                .withNameIdentifier(name.trim())
                .withEmailIdentifier(AppPreferences.getEmployeeEmail(context))
                .build());
    }

    /**
     * Opens this app's store listing, in the store app when there is one, else in the browser.
     */
    public static void openPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        // The store-app intent is tried first. When no app handles it, startActivity throws
        // ActivityNotFoundException, and the web listing is opened instead.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
