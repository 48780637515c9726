/*
 * Offers fingerprint unlock during signup or from settings, then sends the user onward.
 * initFingerprint creates a FingerprintAuthHandler only on API 23 or later with hardware present,
 * fingerprints enrolled, a secure lock screen and the permission granted. Otherwise it moves on at
 * once. Listening starts in onResume and is cancelled in onPause and onStop. The handler's
 * callbacks drive the SwirlView animation and the alerts. proceedToNextScreen is reached on
 * success, lockout, "no thanks" or missing support. It saves the unlock PIN, sets the application
 * ready flag and starts the next screen in a cleared task.
 */
package com.garrevex.activities.signup;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welnoro.swirl.SwirlView;
import com.garrevex.R;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.upgrade.CardUpgradeActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.FingerprintAuthHandler;
import com.garrevex.util.Types;

public class SetupFingerPrintActivity extends BaseActivity implements View.OnClickListener, FingerprintAuthHandler.AuthCallback {

    private SwirlView swirlView;

    private FingerprintAuthHandler fingerprintHelper;
    /**
     * Read from the "from" extra. When true, the screen shows the back arrow, uses the
     * quick-access titles, returns RESULT_OK and honours the back key.
     */
    private boolean fromSettings;
    /**
     * PIN passed in by the caller. proceedToNextScreen saves it whichever way the user leaves this
     * screen.
     */
    private String unlockPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_finger_print);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindBackButton();
        // The back arrow is hidden by default, and initFingerprint shows it again only when the
        // screen was opened from settings.
        backImageView.setVisibility(View.GONE);
        setupViews();
        initFingerprint();
    }

    private void initFingerprint() {
        Intent intent = getIntent();
        fromSettings = intent.getBooleanExtra("from", false);
        unlockPin = getIntent().getStringExtra("UNLOCK_PIN");
        if(fromSettings) {
            backImageView.setVisibility(View.VISIBLE);
            setTitles(getString(R.string.quick_access_colored_title), getString(R.string.quick_access_black_title), getString(R.string.fingerprint_setup_subtitle));
        } else {
            setTitles(getString(R.string.fingerprint_setup_colored_title), getString(R.string.fingerprint_setup_black_title), getString(R.string.fingerprint_setup_subtitle));
        }

        // without usable fingerprint hardware the setup is skipped
        boolean fingerprintSupported = false;
        // Any exception while querying the system services leaves fingerprintSupported false, so
        // the finally block still moves the user on.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                if (fingerprintManager != null && fingerprintManager.isHardwareDetected() &&
                        fingerprintManager.hasEnrolledFingerprints() && keyguardManager != null &&
                        keyguardManager.isKeyguardSecure() && hasFingerprintPermission()) {
                    fingerprintHelper = new FingerprintAuthHandler(fingerprintManager, this);
                    fingerprintSupported = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if(!fingerprintSupported) {
                proceedToNextScreen();
            }
        }
    }

    private void setupViews() {
        swirlView = findViewById(R.id.swirlView);
        // The swirl starts in its ON state with animation. The callbacks later flip it to ERROR
        // and back.
        swirlView.updateState(SwirlView.State.ON, true);
        findViewById(R.id.noThanksBtn).setOnClickListener(this);
        backImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                finish();
                break;
            case R.id.noThanksBtn:
                proceedToNextScreen();
                break;
        }
    }

    private void proceedToNextScreen() {
        Intent intent = null;
        if (fromSettings) {
            // A result is set only on the settings path. The signup path leaves the result unset.
            setResult(RESULT_OK);
        }
        CommonUtils.saveUnlockPin(activity, unlockPin);
        GarrevexApplication.isReady = true;
        // Users with a stored pay card customer number, or arriving from settings, go to card
        // upgrade when eligible, otherwise to the bottom-menu screen. Everyone else resumes
        // registration at step 3, on the already-have-card screen or the registration steps
        // screen.
        if (!TextUtils.isEmpty(AppPreferences.getPayCardCustomerNumber(activity)) || fromSettings) {
            if(AppPreferences.isEligibleForCardUpgrade(activity)) {
                intent = new Intent(activity, CardUpgradeActivity.class);
                intent.putExtra("from", true);
            } else {
                intent = new Intent(activity, BottomMenuActivity.class);
            }
        } else {
            if(AppPreferences.isInstantCardIssuanceAvailable(activity)) {
                intent = new Intent(activity, AlreadyHaveCardActivity.class);
            } else  {
                intent = new Intent(activity, RegistrationStepsActivity.class);
            }
            intent.putExtra("CURRENT_STEP", 3);
            intent.putExtra("from", true);
        }
        // These flags replace the whole task, so pressing back on the next screen cannot return
        // into this flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        applySlideInAnimation(activity);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasFingerprintPermission() {
        // Called only inside the API 23 branch of initFingerprint, where the USE_FINGERPRINT
        // permission applies.
        return ActivityCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onPause() {
        super.onPause();
        if(fingerprintHelper != null) {
            fingerprintHelper.cancel();
            swirlView.updateState(SwirlView.State.ON, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(fingerprintHelper != null) {
            // Listening restarts on every resume and is balanced by cancel in onPause and onStop.
            fingerprintHelper.authenticate(null);
            swirlView.updateState(SwirlView.State.ON, false);
        } else{ // no fingerprint handler available: move on to the next screen
            proceedToNextScreen();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(fingerprintHelper != null) {
            swirlView.updateState(SwirlView.State.ON, false);
            fingerprintHelper.cancel();
        }
    }

    @Override
    public void onSuccess() {
        // The fingerprint preference is stored only here. "No thanks", lockout and unsupported
        // devices move on without setting it.
        AppPreferences.enableFingerprint(activity);
        proceedToNextScreen();
    }

    @Override
    public void onHelp(int helpMsgId, CharSequence helpString) {
        swirlView.updateState(SwirlView.State.ERROR, true);
        showAlert(helpString.toString(), Types.MessageLevel.ERROR);
        // Help and failure leave authentication running, and the swirl returns to ON after the
        // delay. Only onError cancels the handler.
        showSwirlErrorThenReset();
    }

    @Override
    public void onFailure() {
        swirlView.updateState(SwirlView.State.ERROR, true);
        showAlert(getString(R.string.msg_fingerprint_not_recognized), Types.MessageLevel.ERROR);
        showSwirlErrorThenReset();
    }

    private void showSwirlErrorThenReset() {
        // The ERROR state shows for 750 ms before the swirl switches back to ON.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swirlView.updateState(SwirlView.State.ON, true);
            }
        }, 750);
    }

    @Override
    public void onError(int errMsgId, CharSequence errString) {
        // Cancellations, such as those caused by cancel in onPause, get no alert, but the swirl
        // still flashes its error state.
        if(errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            showAlert(errString.toString(), Types.MessageLevel.ERROR);
        }
        swirlView.updateState(SwirlView.State.ERROR, true);
        showSwirlErrorThenReset();
        fingerprintHelper.cancel();
        // Lockout moves on without enabling the fingerprint. Other errors leave the screen waiting
        // for "no thanks" or the next resume.
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            proceedToNextScreen();
        }
    }

    @Override
    public void onBackPressed() {
        // During signup the back key is swallowed, so the user must either authenticate or tap "no
        // thanks".
        if(fromSettings) {
            super.onBackPressed();
        }
    }
}
