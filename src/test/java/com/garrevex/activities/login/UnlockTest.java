/*
 * Checks the ways back in after the app restarts with a saved login: the unlock PIN screen, the
 * fingerprint screen, and a fingerprint match whose server call fails. setUp signs in, createPin
 * saves a PIN through the create and confirm screens, and restart reopens the splash, which picks
 * the unlock screen. Tests therefore call createPin before restart.
 */
package com.garrevex.activities.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.garrevex.R;
import com.garrevex.Screens;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.start.SplashScreenActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

import restservice.RestService;

@RunWith(RobolectricTestRunner.class)
public class UnlockTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private RestService service;

    @Before
    public void setUp() {
        service = Screens.freshService();
        Screens.resetApp();
        // Every test starts signed in, so creating a PIN and restarting lead to an unlock screen.
        Screens.signIn("5551234567", "Password1");
    }

    /** The unlock PIN made on the create and confirm screens, as after a password login. */
    private void createPin(String pin) {
        Activity create = Screens.open(CreateUnlockCodeActivity.class);
        Screens.press(create, pin);
        Activity confirm = Screens.next(create);
        Screens.press(confirm, pin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // No fingerprint hardware is detected here, so the confirmed PIN leads straight home.
        assertTrue(Screens.next(confirm) instanceof BottomMenuActivity);
    }

    /** The app started again: the splash routes a signed-up user to an unlock screen. */
    private Activity restart() {
        // Reset before the splash opens; two seconds of idling then let the splash start its next
        // screen.
        GarrevexApplication.isReady = false;
        Activity splash = Screens.open(SplashScreenActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Screens.next(splash);
    }

    @Test
    public void thePinMadeAtLoginUnlocksAfterARestart() {
        createPin("2580");
        // Outbox size before the restart, to show that unlocking with the PIN sends no one-time
        // code.
        int sent = service.outbox().size();
        Activity unlock = restart();
        assertTrue(unlock instanceof LoginUnlockCodeActivity);
        // A wrong PIN stays on the screen with a message, and the right PIN entered after it still
        // opens home.
        Screens.press(unlock, "1111");
        assertEquals(unlock.getString(R.string.msg_invalid_unlock_code), Screens.text(unlock, R.id.alertMessageText));
        Screens.press(unlock, "2580");
        assertTrue(Screens.next(unlock) instanceof BottomMenuActivity);
        assertEquals("no one-time code for a PIN login", sent, service.outbox().size());
    }

    @Test
    public void aFingerprintMatchUnlocksAndUseCodeOpensThePinScreen() {
        createPin("2580");
        // With the preference saved and a sensor detected, the restart lands on the fingerprint
        // screen instead of the PIN screen.
        AppPreferences.enableFingerprint(context);
        ShadowFingerprintManager sensor = PasswordLoginTest.fingerprintSensor();
        sensor.setIsHardwareDetected(true);
        Activity fingerprint = restart();
        assertTrue(fingerprint instanceof LoginFingerPrintActivity);
        sensor.authenticationSucceeds();
        assertTrue(Screens.next(fingerprint) instanceof BottomMenuActivity);

        Activity again = restart();
        Screens.click(again, R.id.useCodeBtn);
        assertTrue(Screens.next(again) instanceof LoginUnlockCodeActivity);
    }

    @Test
    public void aFingerprintMatchTheServerCannotAnswerIsReported() {
        createPin("2580");
        AppPreferences.enableFingerprint(context);
        ShadowFingerprintManager sensor = PasswordLoginTest.fingerprintSensor();
        sensor.setIsHardwareDetected(true);
        Activity fingerprint = restart();
        for (int status : new int[]{500, 0}) {
            // A fresh service each round, then the failure: 500 as an HTTP error, 0 as no network.
            Screens.freshService();
            Screens.serverFails(status);
            Screens.answer(fingerprint, sensor::authenticationSucceeds);
            assertEquals(fingerprint.getString(R.string.failure_toast_message), Screens.text(fingerprint, R.id.alertMessageText));
        }
    }
}
