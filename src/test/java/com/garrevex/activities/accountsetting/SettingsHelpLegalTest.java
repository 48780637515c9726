/*
 * Covers app settings, the help pages and the legal pages with Robolectric. Every test gets a
 * fresh service, a reset app, a cleared Zendesk identity and a signed-in user, then opens the
 * screen under test directly. Outcomes are read from preferences, the next started intent, the
 * WebView shadow's loaded URL or data, and, for support screens, the text of their single content
 * view.
 */
package com.garrevex.activities.accountsetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.common.PrivacyPolicyOptionsActivity;
import com.garrevex.activities.common.WebViewActivity;
import com.garrevex.activities.login.LoginUnlockCodeActivity;
import com.garrevex.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import zendesk.core.Zendesk;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

/** App settings, help and legal pages through the screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHelpLegalTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Screens.freshService();
        Screens.resetApp();
        // Zendesk's identity sits on a singleton, so it is cleared here, or an identity from an
        // earlier test would still be set when the contact screen is checked.
        Zendesk.INSTANCE.setIdentity(null);
        Screens.signIn("5551234567", "Password1");
    }

    /** What a support stand-in screen (one plain text view) says. */
    private static String screenText(Activity screen) {
        // Assumes the content view's first child is a TextView; any other layout throws
        // ClassCastException.
        return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }

    @Test
    public void settingsToggleFingerprintAndChangeTheUnlockPin() {
        FingerprintManager fingerprints = context.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadow = Shadow.extract(fingerprints);
        // Hardware and one enrolled fingerprint are set on the shadow before the settings screen
        // opens, so the screen sees a device that can use fingerprints.
        shadow.setIsHardwareDetected(true);
        shadow.setDefaultFingerprints(1);
        Activity settings = Screens.open(AppSettingsActivity.class);
        Switch toggle = settings.findViewById(R.id.fingerPrintSwitch);
        // Each click flips the switch and the preference follows it: on after the first click, off
        // after the second.
        toggle.performClick();
        assertTrue(AppPreferences.isFingerprintEnabled(context));
        toggle.performClick();
        assertFalse(AppPreferences.isFingerprintEnabled(context));

        Screens.click(settings, R.id.setPinLayout);
        Activity setPin = Screens.next(settings);
        // The new PIN is entered twice, as entry and confirmation, and the matching pair makes the
        // screen finish.
        Screens.press(setPin, "1357");
        Screens.press(setPin, "1357");
        assertTrue(setPin.isFinishing());

        // Unlocking with the new PIN shows it was stored, and it leads to the home screen.
        Activity unlock = Screens.open(LoginUnlockCodeActivity.class);
        Screens.press(unlock, "1357");
        Activity home = Screens.next(unlock);
        assertEquals("BottomMenuActivity", home.getClass().getSimpleName());
    }

    @Test
    public void helpOpensFaqCardSupportZendeskAndTheStore() {
        Activity help = Screens.open(NeedHelpActivity.class);
        Screens.click(help, R.id.faqLayout);
        Activity faq = Screens.next(help);
        assertTrue(faq instanceof WebViewActivity);
        assertTrue(shadowOf((WebView) faq.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/policiesonapp/faq.html"));

        Screens.click(help, R.id.alignCardHelpLayout);
        Activity cardHelp = Screens.next(help);
        assertEquals("8005550100", Screens.text(cardHelp, R.id.mobileText));
        // The call permission is granted before the tap. The dialog's positive button is then
        // clicked and the looper idled, so the dial intent has been started before it is read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Screens.click(cardHelp, R.id.callUsLayout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(cardHelp).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent carries the number spaced out: 8005550100 on screen becomes tel:8005 550
        // 100.
        assertEquals("tel:8005 550 100", dial.getData().toString());

        Screens.click(help, R.id.moneyEarnedHelpLayout);
        Activity earnedHelp = Screens.next(help);
        Screens.click(earnedHelp, R.id.contactUsLayout);
        Activity contact = Screens.next(earnedHelp);
        assertTrue(contact instanceof RequestActivity);
        // The support request screen must end with the signed-in user's name and e-mail, which
        // checks the identity the app set.
        assertTrue(screenText(contact).endsWith("User: Maria Lopez <maria.lopez@example.com>"));
        Screens.click(earnedHelp, R.id.myTicketsLayout);
        assertTrue(Screens.next(earnedHelp) instanceof RequestListActivity);

        Screens.click(help, R.id.rateTheAppLayout);
        Intent store = shadowOf(help).getNextStartedActivity();
        // Rating opens the store page by the app's package id.
        assertEquals("market://details?id=com.garrevex", store.getData().toString());
    }

    @Test
    public void legalOpensTheAgreementTermsFeesAndPrivacyOptions() {
        Activity legal = Screens.open(LegalStuffActivity.class);
        // rows and pages are parallel arrays: index i pairs a row with the page it must load, so
        // both need the same length and order.
        int[] rows = {R.id.cardHolderAgreementLayout, R.id.termsOfServiceLayout, R.id.feeScheduleLayout};
        String[] pages = {"cardholder-agreement.html", "terms-of-service.html", "schedule-of-fees.html"};
        for (int i = 0; i < rows.length; i++) {
            Screens.click(legal, rows[i]);
            Activity page = Screens.next(legal);
            // Every row is clicked from the same legal screen, and only the file name at the end
            // of the loaded URL is compared.
            assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/policiesonapp/" + pages[i]));
        }
        Screens.click(legal, R.id.privacyPolicyLayout);
        assertTrue(Screens.next(legal) instanceof PrivacyPolicyOptionsActivity);
    }

    @Test
    public void legalPageIsKeptWhenOnlyAnImageFails() {
        Activity page = Screens.open(WebViewActivity.class, new Intent().putExtra("url", "https://example.com/page.html"));
        // A failed load with false leaves the page's data untouched; with true, an error page
        // containing "Something went wrong." is loaded in its place.
        Screens.pageLoadFails(page, false);
        assertEquals(null, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadData());
        Screens.pageLoadFails(page, true);
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadData().data.contains("Something went wrong."));
    }
}
