/*
 * Checks where the splash screen sends the user for each stored sign-in state: nothing saved,
 * signed up without an unlock PIN, a PIN, and a PIN with fingerprint. Each test writes preferences
 * through AppPreferences and then calls routed(), which builds a fresh splash and reads the class
 * of the activity it started. Preferences must therefore be set before routed() is called.
 */
package com.garrevex.activities.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.garrevex.activities.login.LoginFingerPrintActivity;
import com.garrevex.activities.login.LoginUnlockCodeActivity;
import com.garrevex.Screens;
import com.garrevex.util.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void notSignedIn() {
        Screens.resetApp();
    }

    /**
     * Builds and resumes a new splash on every call, then advances the main looper two seconds so
     * that routing posted with a delay has run. If nothing was started by then,
     * getNextStartedActivity gives null and the chained call throws.
     */
    private String routed() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newUserSeesTheWelcomeTour() {
        assertEquals(WelcomeActivity.class.getName(), routed());
    }

    @Test
    public void signedUpUserWithoutPinLogsIn() {
        AppPreferences.setHasUserSignedUp(context, true);
        assertEquals(LoginRegisterActivity.class.getName(), routed());
    }

    @Test
    public void pinUserUnlocksWithThePinOrTheFingerprint() {
        AppPreferences.setHasUserSignedUp(context, true);
        AppPreferences.setUnlockPin(context, "pin");
        assertEquals(LoginUnlockCodeActivity.class.getName(), routed());
        // The same preferences with fingerprint turned on lead to the fingerprint screen, so that
        // flag wins over the plain PIN screen when both are set.
        AppPreferences.enableFingerprint(context);
        assertEquals(LoginFingerPrintActivity.class.getName(), routed());
    }
}
