package com.garrevex.activities.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.garrevex.R;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.login.LoginFingerPrintActivity;
import com.garrevex.activities.login.LoginUnlockCodeActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.CommonUtils;

/**
 * <p>Displayed on app launch for 2 seconds (splash delay).
 * Routes the user based on their sign up and unlock PIN state:
 * <ul>
 *   <li>Not signed up -> WelcomeActivity</li>
 *   <li>Signed up but no PIN -> LoginRegisterActivity</li>
 *   <li>Signed up with PIN + not ready -> Fingerprint or UnlockCode</li>
 *   <li>Signed up with PIN + ready -> BottomMenuActivity (Home)</li>
 * </ul></p>
 */
public class SplashScreenActivity extends BaseActivity {

    /**
     * Delay in milliseconds before routing (2,000 ms = 2 s).
     */
    private final int splashDelayMs = 2_000;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        navigateAfterDelay();
    }

    @Override
    protected void onDestroy() {
        // A splash destroyed during the delay, e.g. recreated on rotation, leaves routing to its
        // successor.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Waits for the splash delay, then routes based on user state.
     * Just finishes when the app is in the background.
     */
    private void navigateAfterDelay() {
        // The Handler is created in onCreate, so run() executes on the main thread after the
        // delay.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the app went to the background during the delay, the splash just finishes
                // without routing, and the next launch routes again.
                if (!CommonUtils.isAppInBackground(activity)) {
                    // Default for users who have not signed up.
                    Intent intent = new Intent(activity, WelcomeActivity.class);

                    if (AppPreferences.hasUserSignedUp(activity)) {
                        if (AppPreferences.hasUnlockPin(activity)) {
                            // isReady is cleared by LoginRegisterActivity on creation, so after
                            // that screen a PIN user gets the unlock screen, not Home.
                            if (GarrevexApplication.isReady) {
                                intent = new Intent(activity, BottomMenuActivity.class);
                            } else {
                                if (AppPreferences.isFingerprintEnabled(activity)) {
                                    intent = new Intent(activity, LoginFingerPrintActivity.class);
                                } else {
                                    intent = new Intent(activity, LoginUnlockCodeActivity.class);
                                }
                            }
                        } else {
                            intent = new Intent(activity, LoginRegisterActivity.class);
                        }
                    }

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                    // Called after startActivity and finish so the slide animation applies to this
                    // switch.
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
                } else {
                    finish();
                }
            }
        }, splashDelayMs);
    }
}
