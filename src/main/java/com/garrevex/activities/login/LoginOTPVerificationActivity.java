/*
 * Verifies the four-digit login OTP typed on the keypad inherited from OtpWithEmailActivity. When
 * the fourth digit arrives, onCodeChanged sends the code, the stored session id and the site to
 * validateOtp through Retrofit. handleVerifyResponse then opens CreateUnlockCodeActivity on
 * success, or clears the code and shows an alert. The user can also ask for a new code by SMS or
 * by email; both share one resend counter that only successful resends increase. A third "Invalid
 * OTP." reply sends the user back to login, and the back button is ignored.
 */
package com.garrevex.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garrevex.R;
import com.garrevex.activities.common.OtpWithEmailActivity;
import com.garrevex.model.OTPGenerationModel;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.util.Types.AuthResult;
import com.garrevex.util.Types.UpdateAction;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginOTPVerificationActivity extends OtpWithEmailActivity {

    /**
     * Counts only replies whose message equals "Invalid OTP." (case ignored); network failures and
     * other server errors leave it unchanged. It is an instance field, so it starts at 0 again
     * whenever Android recreates the activity.
     */
    private int invalidOtpCount = 0;
    /**
     * Shared by SMS and email resends, e.g. three SMS and two email successes reach 5 and block
     * both buttons.
     */
    private int resendCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitles(
                getString(R.string.verify_otp_colored_title),
                getString(R.string.verify_otp_black_title),
                getString(R.string.verify_otp_subtitle)
        );
    }

    @Override
    public void onCodeChanged() {

        // Verification starts exactly at four characters; anything longer is discarded without a
        // message.
        if (enteredCode.length() == 4) {
            if (AppUtils.isNetworkAvailable(activity)) {
                verifyOtp();
            } else {
                // Without a network the code is cleared so the user types it again once online.
                showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                enteredCode = "";
                updateDots();
            }
        } else if (enteredCode.length() > 4) {
            enteredCode = "";
        }

        // Runs after every change, so the dots match enteredCode after any clearing above.
        updateDots();
    }

    private void verifyOtp() {
        LoadingDialog.show(activity);
        String sessionId = AppPreferences.getSessionId(activity);
        String site = AppPreferences.getSite(activity);
        ApiServices.MutatingApi mutatingApi = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        // enqueue is asynchronous; on Android, Retrofit delivers the callbacks on the main thread,
        // so they can touch views.
        mutatingApi.validateOtp(enteredCode, sessionId, site).enqueue(new Callback<OTPGenerationModel>() {
            @Override
            public void onResponse(Call<OTPGenerationModel> call, Response<OTPGenerationModel> response) {
                LoadingDialog.dismiss();
                // For a non-2xx reply only the dialog is dismissed; the entered code stays and no
                // alert is shown.
                if (response.isSuccessful()) {
                    handleVerifyResponse(response.body());
                }
            }

            @Override
            public void onFailure(Call<OTPGenerationModel> call, Throwable t) {
                // Any transport failure clears the code with a shake before the generic failure
                // alert.
                resetEnteredCode();
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    private void handleVerifyResponse(OTPGenerationModel response) {
        if (response == null || response.status == null) {
            resetEnteredCode();
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            return;
        }

        // finish() removes this screen from the back stack, so the user cannot return to OTP entry
        // from the unlock-code setup.
        if (response.status.success) {
            Intent intent = new Intent(activity, CreateUnlockCodeActivity.class);
            intent.putExtra("RESET_PIN_PROCESS", false);
            startActivity(intent);
            finish();
            applySlideInAnimation(activity);
        } else if (response.status.code.equalsIgnoreCase(AuthResult.MAINTENANCE_MODE.toString())) {
            enteredCode = "";
            updateDots();
            showMaintenanceDialog(false);
        } else if (!TextUtils.isEmpty(response.status.message)) {
            if (response.status.code.equalsIgnoreCase(AuthResult.SESSION_EXPIRED.toString())) {
                redirectToLogin();
            } else if (response.status.message.equalsIgnoreCase("Invalid OTP.")) {
                resetEnteredCode();
                invalidOtpCount++;
                // Example: the first two invalid replies bring the count to 1 and 2 and show an
                // alert; the third reaches 3 and redirects to login with that message.
                if (invalidOtpCount >= 3) {
                    redirectToLogin(getString(R.string.msg_invalid_otp));
                } else {
                    showAlert(getString(R.string.msg_invalid_otp), Types.MessageLevel.ERROR);
                }
            } else {
                // Any other server message is shown to the user exactly as received.
                resetEnteredCode();
                showAlert(response.status.message, Types.MessageLevel.ERROR);
            }
        } else {
            resetEnteredCode();
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    /**
     * Clears the whole code, then shakes the dots.
     */
    private void resetEnteredCode() {
        enteredCode = "";
        shakeDotLayout();
        updateDots();
    }

    @Override
    protected void onResendCode() {
        // Network is checked before the limit; after five successful resends only the limit alert
        // appears.
        if (AppUtils.isNetworkAvailable(activity)) {
            if (resendCount < 5)
                resendSmsOtp();
            else
                showAlert(getString(R.string.msg_resend_otp_limit), Types.MessageLevel.ERROR);
        } else {
            showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
        }
    }

    @Override
    protected void onResendByEmail() {
        if (AppUtils.isNetworkAvailable(activity)) {
            if (resendCount < 5)
                resendEmailOtp();
            else
                showAlert(getString(R.string.msg_resend_otp_limit), Types.MessageLevel.ERROR);
        } else {
            showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
        }
    }

    private void resendSmsOtp() {

        // The language code of the current configuration locale is sent with the request.
        String language = getResources().getConfiguration().locale.getLanguage();

        LoadingDialog.show(activity);
        String sessionId = AppPreferences.getSessionId(activity);
        String site = AppPreferences.getSite(activity);

        ApiServices.MutatingApi mutatingApi = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        // RESEND_OTP is passed with empty strings for the two parameters that follow it.
        mutatingApi.requestUpdateOtp(UpdateAction.RESEND_OTP.toString(), "", "", sessionId, site, language).enqueue(new Callback<OTPGenerationModel>() {
            @Override
            public void onResponse(Call<OTPGenerationModel> call, Response<OTPGenerationModel> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful()) {
                    handleResendResponse(response.body(), false);
                }
            }

            @Override
            public void onFailure(Call<OTPGenerationModel> call, Throwable t) {
                // A failed resend only hides the dialog; no alert is shown and resendCount stays
                // the same.
                LoadingDialog.dismiss();
            }
        });
    }

    private void resendEmailOtp() {

        String language = getResources().getConfiguration().locale.getLanguage();

        LoadingDialog.show(activity);
        String sessionId = AppPreferences.getSessionId(activity);
        String site = AppPreferences.getSite(activity);

        ApiServices.MutatingApi mutatingApi = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        // The email path uses the fixed action "EMAIL_LOGIN_OTP" instead of an UpdateAction value.
        mutatingApi.requestEmailOtp("EMAIL_LOGIN_OTP", sessionId, site, language).enqueue(new Callback<OTPGenerationModel>() {
            @Override
            public void onResponse(Call<OTPGenerationModel> call, Response<OTPGenerationModel> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful()) {
                    handleResendResponse(response.body(), true);
                }
            }

            @Override
            public void onFailure(Call<OTPGenerationModel> call, Throwable t) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Shared by both resend paths; isEmailOtp only chooses which success message appears. Unlike
     * verification, errors here leave the entered code alone, except in maintenance mode.
     */
    private void handleResendResponse(OTPGenerationModel response, boolean isEmailOtp) {
        if (response == null || response.status == null) {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            return;
        }

        if (response.status.success) {
            // This is the only place resendCount grows, so a resend is counted only after the
            // server confirms it.
            resendCount++;
            if (isEmailOtp) {
                showAlert(getString(R.string.msg_email_otp_success), Types.MessageLevel.INFORMATION);
            } else {
                showAlert(getString(R.string.msg_resend_otp_success), Types.MessageLevel.INFORMATION);
            }
        } else if (response.status.code.equalsIgnoreCase(AuthResult.MAINTENANCE_MODE.toString())) {
            enteredCode = "";
            updateDots();
            showMaintenanceDialog(false);
        } else if (!TextUtils.isEmpty(response.status.message)) {
            if (response.status.code.equalsIgnoreCase(AuthResult.SESSION_EXPIRED.toString())) {
                redirectToLogin();
            } else {
                showAlert(response.status.message, Types.MessageLevel.ERROR);
            }
        } else {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    /**
     * Leaving the screen is possible only through success or a redirect to login.
     */
    @Override
    public void onBackPressed() {
        // Disabled
    }
}
