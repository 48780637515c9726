/*
 * Shows the app settings screen: a fingerprint-unlock switch, a row that opens the unlock-code
 * screen, and a version label. onCreate binds the views before refreshSettings, which depends on
 * them being set. The switch mirrors a stored preference and writes it back on every toggle. An
 * information alert saying the unlock code changed appears in two cases: when the unlock-code
 * screen returns RESULT_OK, or when this screen is itself opened with the RESET_PIN_PROCESS extra
 * set to true.
 */
package com.garrevex.activities.accountsetting;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.Types;

/**
 * Activity for changing the App specific settings
 */
public class AppSettingsActivity extends BaseActivity implements View.OnClickListener
, CompoundButton.OnCheckedChangeListener {

    private TextView setPinText;
    private TextView fingerprintText;
    private LinearLayout fingerprintLayout;
    private Switch fingerprintSwitch;
    private TextView appVersionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.app_settings_colored_title),getString(R.string.app_settings_black_title));
        bindViews();
        refreshSettings();
    }

    private void refreshSettings() {
        updateFingerprintVisibility();
        // The stored value is applied before the listener is attached, so this initial setChecked
        // does not reach onCheckedChanged and rewrite the preference.
        fingerprintSwitch.setChecked(AppPreferences.isFingerprintEnabled(activity));
        fingerprintSwitch.setOnCheckedChangeListener(this);
        applyLabels();

        // Defaults to false when the extra is absent, so the alert shows at once only when the
        // caller passed true.
        boolean isPinReset = getIntent().getBooleanExtra("RESET_PIN_PROCESS", false);
        if(isPinReset) {
            showAlert(getString(R.string.msg_unlock_code_changed), Types.MessageLevel.INFORMATION);
        }
    }

    private void bindViews() {
        setPinText = findViewById(R.id.setPinText);
        fingerprintText = findViewById(R.id.fingerprintText);
        fingerprintLayout = findViewById(R.id.fingerPrintLayout);
        fingerprintSwitch = findViewById(R.id.fingerPrintSwitch);
        appVersionText = findViewById(R.id.appVersionText);
        TextView version = findViewById(R.id.versionText);
        version.setText("11.2.0");

        // Only the unlock-code row gets a click listener; the fingerprint row reacts through its
        // switch instead.
        findViewById(R.id.setPinLayout).setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void updateFingerprintVisibility() {
        // The section is visible only when all three hold: API 23 or later, fingerprint hardware
        // present, and at least one fingerprint enrolled; every other path sets GONE.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
            if(manager != null && manager.isHardwareDetected()) {
                if (manager.hasEnrolledFingerprints()) {
                    fingerprintLayout.setVisibility(View.VISIBLE);
                } else {
                    // Hides the fingerprint section if no fingerprint is enrolled
                    fingerprintLayout.setVisibility(View.GONE);
                }
            } else {
                // Hides the fingerprint section if no support available
                fingerprintLayout.setVisibility(View.GONE);
            }
        } else {
            // Hides the fingerprint section if the build version is earlier than marshmallow
            fingerprintLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.setPinLayout: {
                // Request code 13 ties this launch to the check in onActivityResult, and the
                // RESET_PIN_PROCESS extra is passed as true.
                Intent intent = new Intent(activity, SetUnlockPINActivity.class);
                intent.putExtra("RESET_PIN_PROCESS",true);
                // With REORDER_TO_FRONT, an instance of that activity already in the task is
                // brought forward instead of a new one being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent,13);
                applySlideInAnimation(activity);
            }
            break;
        }
    }

    private void applyLabels() {
        setTitles(getString(R.string.app_settings_colored_title),getString(R.string.app_settings_black_title));
        fingerprintText.setText(getResources().getString(R.string.app_settings_enable_fingerprint));
        setPinText.setText(getResources().getString(R.string.app_settings_set_unlock_code));
        appVersionText.setText(getString(R.string.app_settings_app_version));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for request 13 shows the alert; any other result code returns without a
        // message.
        if(requestCode == 13 && resultCode == RESULT_OK) {
            // The alert is posted on a Handler for the current thread's looper and runs 300 ms
            // later, not during result delivery itself.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAlert(getString(R.string.msg_unlock_code_changed), Types.MessageLevel.INFORMATION);
                }
            },300);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Each toggle writes straight through to AppPreferences; there is no confirm step or undo.
        if(isChecked) {
            AppPreferences.enableFingerprint(activity);
        } else {
            AppPreferences.disableFingerprint(activity);
        }
    }
}
