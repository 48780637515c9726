/*
 * Logs a returning user in with a locally stored unlock code typed on the PinPadActivity keypad.
 * Once at least four digits are entered, verifyUnlockCode compares them with the decrypted stored
 * code. On a match, loginWithUnlockCode sends the saved mobile number, the decrypted password and
 * device data to createSession. handleSessionResponse routes the result by version flags, status
 * code and message text to card upgrade, registration, the main menu, a block or lock screen, or
 * login. handleLoginFailure resets the pin and dots on each failure path, and a link switches to
 * password login.
 */
package com.garrevex.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garrevex.R;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.common.PinPadActivity;
import com.garrevex.activities.common.UserBlockActivity;
import com.garrevex.activities.signup.AlreadyHaveCardActivity;
import com.garrevex.activities.signup.RegistrationStepsActivity;
import com.garrevex.activities.upgrade.CardUpgradeActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.model.DeviceDataModel;
import com.garrevex.model.SessionResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.SecureStorage;
import com.garrevex.util.Types;
import com.garrevex.util.Types.AuthResult;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginUnlockCodeActivity extends PinPadActivity {

    private TextView loginWithPasswordView;
    /**
     * Counts only local mismatches against the stored code; server rejections never increase it.
     */
    private int failedAttempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitles(
                getString(R.string.login_unlock_code_colored_title),
                getString(R.string.login_unlock_code_black_title),
                getString(R.string.login_unlock_code_subtitle)
        );

        initViews();
    }

    private void initViews() {
        loginWithPasswordView = findViewById(R.id.loginWithPasswordText);
        // The password-login link is made visible explicitly on this screen.
        loginWithPasswordView.setVisibility(View.VISIBLE);
        loginWithPasswordView.setOnClickListener(v -> {
            Intent intentLogin = new Intent(activity, LoginActivity.class);
            // REORDER_TO_FRONT brings an existing LoginActivity in the task forward instead of
            // stacking a new one.
            intentLogin.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intentLogin);
            applySlideInAnimation(activity);
        });
    }

    @Override
    public void onPinChanged() {
        // The check runs 50 ms later, after updateDots below has drawn the latest dot, and it
        // reads pin at that moment. A pin cleared in the meantime therefore does not trigger
        // verification.
        new Handler().postDelayed(() -> {
            if (pin.length() >= 4) {
                verifyUnlockCode();
            }
        }, 50);
        updateDots();
    }

    private void verifyUnlockCode() {
        // The unlock code is stored encrypted in preferences and is decrypted for each check.
        String storedUnlockCode =
                SecureStorage.getInstance(getApplicationContext())
                        .decrypt(AppPreferences.getUnlockPin(activity));

        // If decryption yields null, equals returns false and the entry counts as a wrong attempt.
        if (pin.equals(storedUnlockCode)) {
            if (AppUtils.isNetworkAvailable(activity)) {
                loginWithUnlockCode();
            } else {
                showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                pin = "";
                updateDots();
            }
        } else {
            // Example: the first and second mismatches show an alert; the third clears all
            // preferences, including the stored code and credentials, and redirects to login.
            failedAttempts++;
            if (failedAttempts >= 3) {
                AppPreferences.clearPreferences(activity);
                redirectToLogin(getString(R.string.msg_invalid_unlock_code));
            } else
                showAlert(getString(R.string.msg_invalid_unlock_code), Types.MessageLevel.ERROR);
            // Runs on every mismatch, including the third. A pin longer than four characters, e.g.
            // "12345", is cleared quietly without the shake.
            handleLoginFailure(pin.length() > 4);
        }
    }

    private void loginWithUnlockCode() {
        LoadingDialog.show(activity);
        // Relies on an earlier password login having saved the mobile number and the encrypted
        // password.
        String mobileNumber = AppPreferences.getMobileNumber(activity);
        String authPassword =
                SecureStorage.getInstance(getApplicationContext())
                        .decrypt(AppPreferences.getAuthPassword(activity));
        DeviceDataModel deviceData = AppUtils.buildDeviceData();

        ApiServices.MutatingApi mutatingApi = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        mutatingApi.createSession(
                mobileNumber,
                authPassword,
                String.valueOf(false), "",
                deviceData.mobilePlatform,
                deviceData.mobileDeviceId,
                deviceData.mobileBrand,
                deviceData.mobileModel,
                deviceData.mobileLanguage,
                deviceData.mobileOSVersion,
                deviceData.garrevexAppVersion
        ).enqueue(new Callback<SessionResponse>() {
            @Override
            public void onResponse(Call<SessionResponse> call, Response<SessionResponse> response) {
                LoadingDialog.dismiss();
                // A non-2xx reply only dismisses the dialog and keeps the entered pin.
                if (response.isSuccessful()) {
                    handleSessionResponse(response.body());
                }
            }

            @Override
            public void onFailure(Call<SessionResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                // A network failure resets the pin with a shake but does not count toward
                // failedAttempts.
                handleLoginFailure(false);
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    private void handleSessionResponse(SessionResponse response) {
        if (response == null || response.status == null) {
            handleLoginFailure(false);
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            return;
        }
        // The version check comes before the success check, so a forced upgrade blocks even a
        // valid session. Confirm does nothing here, and cancel redirects to login with an empty
        // message.
        if (AppUtils.isEnabledForVersion(response.forceUpgrade, response.forceUpgradeTo)) {
            AlertDialogHelper.showVersionUpdateDialog(activity, new ActionListener() {
                @Override
                public void onConfirm() {
                    // Not Implemented
                }
                @Override
                public void onCancel() {
                    redirectToLogin("");
                }
            });
        } else if (response.status.success) {
            // The session and the ready flag are set before navigating, so the next screen can use
            // them.
            AppPreferences.saveSession(activity, response);
            GarrevexApplication.identifyZendeskUser(activity);
            GarrevexApplication.isReady = true;
            Intent intent;
            // Precedence: card-upgrade eligibility first, then a missing card customer number
            // (AlreadyHaveCard or RegistrationSteps at step 3), otherwise the main menu.
            if (AppPreferences.isEligibleForCardUpgrade(activity)) {
                intent = new Intent(activity, CardUpgradeActivity.class);
                intent.putExtra("from", true);
            } else if (TextUtils.isEmpty(response.payCardCustomerNumber)) {
                if (response.instantCardIssuanceAvailable) {
                    intent = new Intent(activity, AlreadyHaveCardActivity.class);
                } else {
                    intent = new Intent(activity, RegistrationStepsActivity.class);
                }
                intent.putExtra("CURRENT_STEP", 3);
                intent.putExtra("from", true);
            } else {
                intent = new Intent(activity, BottomMenuActivity.class);
            }
            // Clearing the task makes the new screen the root, so back cannot return to the pin
            // pad.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            finish();
            applySlideInAnimation(activity);
        } else if (response.status.code.startsWith(AuthResult.SESSION_EXPIRED.toString())
                || (!TextUtils.isEmpty(response.status.message) && response.status.message.startsWith("Invalid or missing login token."))) {
            redirectToLogin();
        } else if (response.status.code.equalsIgnoreCase(AuthResult.DENIED.toString())
                && !TextUtils.isEmpty(response.status.message)
                && response.status.message.startsWith("User is blocked.")) {
            // This screen is not finished here, so it stays beneath the block screen.
            Intent intentUserBlock = new Intent(activity, UserBlockActivity.class);
            intentUserBlock.putExtra("CUSTOMER_SUPPORT_EMAIL", response.customerSupportEmail);
            startActivity(intentUserBlock);
        } else if (response.status.code.equalsIgnoreCase(AuthResult.MAINTENANCE_MODE.toString())) {
            showMaintenanceDialog(true);
        } else if (!TextUtils.isEmpty(response.status.message)
                && (response.status.message.startsWith("Incorrect Password.")
                || response.status.message.startsWith("Invalid username or password."))) {
            // On a wrong password the stored credentials and unlock code are wiped, forcing a
            // fresh password login.
            AppPreferences.clearPreferences(activity);
            redirectToLogin(getString(R.string.msg_invalid_credentials_login));
        } else if (!TextUtils.isEmpty(response.status.message)
                && response.status.message.startsWith("Account temporarily locked")) {
            AppPreferences.clearPreferences(activity);
            Intent intentTempLock = new Intent(activity, AccountLockedActivity.class);
            // The server's lock message is passed on unchanged for AccountLockedActivity to show.
            intentTempLock.putExtra("ACCOUNT_TEMPORARILY_LOCKED", response.status.message);
            startActivity(intentTempLock);
            finish();
            applySlideInAnimation(activity);
        } else if (!TextUtils.isEmpty(response.status.message)) {
            // Other server messages reset the pin with a shake and are shown as received.
            handleLoginFailure(false);
            showAlert(response.status.message, Types.MessageLevel.ERROR);
        } else {
            handleLoginFailure(false);
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    /**
     * quietly true clears the code and dots without the shake and vibration.
     */
    private void handleLoginFailure(boolean quietly) {
        pin = "";
        if (!quietly) {
            shakeDotLayout();
            CommonUtils.vibrate(activity);
        }
        updateDots();
    }

    @Override
    public void onBackPressed() {
        // Disabled
    }
}
