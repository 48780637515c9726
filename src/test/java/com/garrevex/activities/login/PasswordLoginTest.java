/*
 * Follows a password login from start to finish. The path runs from login-register through the
 * password screen, the one-time code screen and the unlock PIN create and confirm screens. It then
 * ends, depending on the sensor and the account, at fingerprint set-up, home, a card upgrade or
 * the registration steps. logIn types the credentials, resend asks for another code and waits for
 * it to reach the fake service's outbox, and fingerprintSensor prepares Robolectric's fingerprint
 * service. logIn and fingerprintSensor are static so other tests can reuse them.
 */
package com.garrevex.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.content.Intent;
import android.os.Looper;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.signup.RegistrationStepsActivity;
import com.garrevex.activities.signup.SetupFingerPrintActivity;
import com.garrevex.activities.upgrade.CardUpgradeActivity;
import com.garrevex.activities.start.LoginRegisterActivity;
import com.garrevex.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

import restservice.RestService;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private RestService service;

    @Before
    public void setUp() {
        service = Screens.freshService();
        Screens.resetApp();
    }

    /** "Didn't get the code" and a button of its sheet. */
    private void resend(Activity otp, int button) {
        // Outbox size before the request; waiting for it to grow makes the new message the last
        // entry.
        int sent = service.outbox().size();
        Screens.click(otp, R.id.didNotGetCodeText);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(button).performClick();
        Screens.waitUntil(() -> service.outbox().size() > sent);
    }

    /** Robolectric's fingerprint service as a sensor with one enrolled finger, on a secured device. */
    static ShadowFingerprintManager fingerprintSensor() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        shadowOf(context.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        ShadowFingerprintManager sensor = Shadow.extract(context.getSystemService(FingerprintManager.class));
        // Hardware detection is not set here, so each caller turns it on with
        // setIsHardwareDetected.
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /**
     * Starts at login-register and returns the password screen after login is pressed; the caller
     * finds the code screen with Screens.next.
     */
    static Activity logIn(String mobile, String password) {
        Activity start = Screens.open(LoginRegisterActivity.class);
        Screens.click(start, R.id.loginBtn);
        Activity login = Screens.next(start);
        Screens.type(login, R.id.usernameEdit, mobile);
        Screens.type(login, R.id.passwordEdit, password);
        Screens.click(login, R.id.loginBtn);
        return login;
    }

    @Test
    public void passwordCodeAndPinLeadHomeThroughFingerprintSetUp() {
        // With a sensor detected, the confirmed PIN leads to fingerprint set-up instead of
        // straight home.
        fingerprintSensor().setIsHardwareDetected(true);

        Activity otp = Screens.next(logIn("5551234567", "Password1"));
        assertTrue(otp instanceof LoginOTPVerificationActivity);
        resend(otp, R.id.resendBtn);
        // Each outbox entry starts with its channel and recipient, so the last entry shows where
        // the resend went.
        assertTrue(service.outbox().get(service.outbox().size() - 1).startsWith("SMS 5551234567 "));
        resend(otp, R.id.emailCodeBtn);
        assertTrue(service.outbox().get(service.outbox().size() - 1).startsWith("EMAIL maria.lopez@example.com "));
        // The most recent code, the emailed one here, is pressed and accepted.
        Screens.press(otp, service.lastCode());

        Activity create = Screens.next(otp);
        assertTrue(create instanceof CreateUnlockCodeActivity);
        Screens.press(create, "2580");
        Activity confirm = Screens.next(create);
        Screens.press(confirm, "2580");
        // The confirm screen moves on after a short delay, so the main looper is advanced before
        // the next screen is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Activity setup = Screens.next(confirm);
        assertTrue(setup instanceof SetupFingerPrintActivity);
        // A successful scan on the set-up screen saves the fingerprint choice and moves on to
        // home.
        fingerprintSensor().authenticationSucceeds();
        shadowOf(Looper.getMainLooper()).idle();
        Activity home = Screens.next(setup);
        assertTrue(home instanceof BottomMenuActivity);
        assertTrue(AppPreferences.isFingerprintEnabled(context));
        assertTrue(AppPreferences.hasUnlockPin(context));
    }

    /** Where the confirmed PIN leads (no fingerprint sensor). */
    private String afterPin(String mobile) {
        // Each call resets the app, so the two accounts checked in one test share no saved PIN or
        // session.
        Screens.resetApp();
        Screens.signIn(mobile, "Password1");
        Activity create = Screens.open(CreateUnlockCodeActivity.class);
        Screens.press(create, "2580");
        Activity confirm = Screens.next(create);
        Screens.press(confirm, "2580");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent[] started = new Intent[1];
        // The started intent is read instead of the activity, so only the destination's class name
        // is compared.
        Screens.waitUntil(() -> (started[0] = shadowOf(confirm).getNextStartedActivity()) != null);
        return started[0].getComponent().getClassName();
    }

    @Test
    public void theConfirmedPinLeadsToTheUpgradeOrTheCardOrderWhenTheAccountCallsForThem() {
        // Without a sensor detected, the destination depends on the account alone: the first
        // mobile goes to the card upgrade, the second to the registration steps.
        assertEquals(CardUpgradeActivity.class.getName(), afterPin("5552345678"));
        assertEquals(RegistrationStepsActivity.class.getName(), afterPin("5553456789"));
    }
}
