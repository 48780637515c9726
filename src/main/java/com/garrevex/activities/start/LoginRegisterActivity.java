/*
 * Shows the start screen that sends the user either to log in or to sign up, and hands a
 * successful result from those flows back to its own caller. On creation it binds the views, then
 * reads the launching intent's extras: these can open the login screen at once and show one alert.
 * After that it fills in the texts. The login button picks the password, fingerprint or
 * unlock-code screen from saved preferences. Every screen is started with request code 1, so a
 * RESULT_OK coming back closes this screen with RESULT_OK.
 */
package com.garrevex.activities.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.login.LoginActivity;
import com.garrevex.activities.login.LoginFingerPrintActivity;
import com.garrevex.activities.login.LoginUnlockCodeActivity;
import com.garrevex.activities.signup.ReadyToSignUpActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.Types;

/**
 * <p>
 * Landing screen that offers two paths: Log In or Register (Sign Up).
 * </p>
 */
public class LoginRegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView blackTitleView;
    private TextView subtitleView;
    private Button loginButton;
    private Button registerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);

        bindViews();
        handleIntentExtras();
    }

    /**
     * Handles the extras passed by the calling activity.
     */
    private void handleIntentExtras() {
        // Clearing the flag makes the splash screen route a signed-up user who has a PIN to the
        // fingerprint or unlock-code screen instead of the home screen.
        GarrevexApplication.isReady = false;

        // Open the login screen straight away when the caller asks for it
        boolean fromLogin = getIntent().getBooleanExtra("from", false);
        // With the "from" extra set, LoginActivity opens over this screen straight away, under the
        // same request code 1 that onActivityResult checks.
        if (fromLogin) {
            Intent loginIntent = new Intent(activity, LoginActivity.class);
            startActivityForResult(loginIntent, 1);
            applySlideInAnimation(activity);
        }

        // The caller may pass an error or informational message
        String message = getIntent().getStringExtra("MESSAGE");
        String error = getIntent().getStringExtra("ERROR");
        // Only one alert is shown: a non-empty MESSAGE wins over ERROR, and when both are null or
        // empty nothing is shown.
        if (!TextUtils.isEmpty(message)) {
            showAlert(message, Types.MessageLevel.INFORMATION);
        } else if (!TextUtils.isEmpty(error)) {
            showAlert(error, Types.MessageLevel.ERROR);
        }

        // Runs after bindViews, because it writes into the views that bindViews looked up.
        setTexts();
    }

    private void bindViews() {
        blackTitleView = findViewById( R.id.blackTitleText);
        subtitleView = findViewById( R.id.subtitleText);
        loginButton = findViewById( R.id.loginBtn);
        registerButton = findViewById( R.id.registerBtn);

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;

        if (id == R.id.loginBtn) {
            intent = new Intent(activity, LoginActivity.class);
            // Without a saved unlock PIN the plain LoginActivity is kept. With a PIN, the
            // fingerprint setting chooses between the fingerprint and unlock-code screens, and
            // both of those start in a fresh task.
            if (AppPreferences.hasUnlockPin(activity)) {
                if (AppPreferences.isFingerprintEnabled(activity)) {
                    intent = new Intent(activity, LoginFingerPrintActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent = new Intent(activity, LoginUnlockCodeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            }
        } else if (id == R.id.registerBtn) {
            intent = new Intent(activity, ReadyToSignUpActivity.class);
        }

        if (intent != null) {
            // Added on top of any flags set above, so the new-task flags on the PIN paths are
            // kept.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, 1);
            applySlideInAnimation(activity);
        }
    }

    private void setTexts() {
        String title = getResources().getString( R.string.welcome_slide1_colored_title) + " " + getResources().getString( R.string.welcome_slide1_black_title);
        blackTitleView.setText(title);
        subtitleView.setText(getResources().getString( R.string.welcome_slide1_subtitle));
        loginButton.setText(getResources().getString( R.string.login_button));
        registerButton.setText(getResources().getString( R.string.register_button));
    }

    /**
     * Left empty, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancel, leaves this screen open.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
