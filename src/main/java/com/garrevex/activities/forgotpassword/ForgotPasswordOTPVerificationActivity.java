/*
 * Second step of a password reset, where the user types a four-digit code sent to them. The SSN
 * last four, mobile and email come as intent extras from the previous screen and go into every
 * request. A complete code triggers `verifyOtp`, whose reply `handleVerifyResponse` sorts into
 * several outcomes: success clears preferences and opens the summary in a new task, while "Invalid
 * OTP." counts toward a three-strike redirect to login. Other replies show an alert or send the
 * user back to login. SMS and email resends share one counter that allows five successful resends.
 */
package com.garrevex.activities.forgotpassword;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garrevex.R;
import com.garrevex.activities.common.OtpWithEmailActivity;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.model.OTPGenerationModel;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordOTPVerificationActivity extends OtpWithEmailActivity {

    /**
     * Counts only "Invalid OTP." replies. It starts at zero for each new instance and is never
     * reset, so the third wrong code overall triggers the redirect.
     */
    private int invalidOtpCount = 0;
    private String ssnLastFour = "";
    private String mobile = "";
    private String email = "";
    private String language = "";
    /**
     * Shared by SMS and email resends and raised only on a successful reply. Because the checks
     * use `< 5`, five successful resends are allowed in total.
     */
    private int resendCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backImageView.setVisibility(View.VISIBLE);
        setTitles(getString(R.string.forgotpwd_otp_colored_title), getString(R.string.forgotpwd_otp_black_title), getString(R.string.forgotpwd_otp_colored_subtitle));
        // Runs after the base `onCreate`, so the fields are set before any code can be entered.
        readIntentExtras();
    }

    private void readIntentExtras() {
        // The keys must match those written by
        // `ForgotPasswordVerificationActivity.handleOtpResponse`. If an extra is absent,
        // `getStringExtra` returns null and replaces the "" default.
        ssnLastFour = getIntent().getStringExtra("ssn_last_4");
        mobile = getIntent().getStringExtra("MOBILE");
        email = getIntent().getStringExtra("EMAIL");
        // Only the language code of the device locale is sent with each request.
        language = getResources().getConfiguration().locale.getLanguage();
    }

    @Override
    public void onCodeChanged() {
        if (enteredCode.length() == 4) {
            if (AppUtils.isNetworkAvailable(activity)) {
                verifyOtp();
            } else {
                showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                enteredCode = "";
                updateDots();
            }
        } else if (enteredCode.length() > 4) {
            enteredCode = "";
        }
        updateDots();
    }


    /**
     * The request carries purpose "RESET_PASSWORD", the three extras, the typed code and the
     * language. `handleVerifyResponse` runs only when the HTTP status is successful.
     */
    private void verifyOtp() {
        LoadingDialog.show(activity);
        ApiServices.MutatingApi apiService = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        Call<OTPGenerationModel> responseCall = apiService.validateOtpWithRequest("RESET_PASSWORD", ssnLastFour, mobile, email, enteredCode, language);
        responseCall.enqueue(new Callback<OTPGenerationModel>() {
            @Override
            public void onResponse(Call<OTPGenerationModel> call, Response<OTPGenerationModel> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful()) {
                    handleVerifyResponse(response.body());
                }
            }

            @Override
            public void onFailure(Call<OTPGenerationModel> call, Throwable t) {
                // A transport failure clears the code with a shake and shows a generic alert. It
                // does not count toward `invalidOtpCount`.
                resetEnteredCode();
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    private void handleVerifyResponse(OTPGenerationModel responseObject) {
        if (responseObject != null && responseObject.status != null) {
            if (responseObject.status.success) {
                AppPreferences.clearPreferences(activity);
                Intent summeryIntent = new Intent(activity, ForgotPasswordSummeryActivity.class);
                // Start the summary in a fresh task so the user cannot navigate back into the reset flow
                summeryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(summeryIntent);
                finish();
                applySlideInAnimation(activity);
            } else {
                // A maintenance code is matched against the enum name, ignoring case. The code is
                // cleared without a shake, and the early return skips the message checks below.
                if (responseObject.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                    enteredCode = "";
                    updateDots();
                    showMaintenanceDialog(false);
                    return;
                }
                if (!TextUtils.isEmpty(responseObject.status.message)) {
                    // Replies are told apart by exact server text, ignoring case. Example: the
                    // first and second "Invalid OTP." show an alert, and the third calls
                    // `redirectToLogin` instead.
                    if (responseObject.status.message.equalsIgnoreCase("Invalid OTP.")) {
                        resetEnteredCode();
                        invalidOtpCount++;
                        if (invalidOtpCount >= 3) {
                            redirectToLogin(getString(R.string.msg_invalid_otp));
                        } else {
                            showAlert(getString(R.string.msg_invalid_otp), Types.MessageLevel.ERROR);
                        }
                    } else if (responseObject.status.message.equalsIgnoreCase("Invalid user.") || responseObject.status.message.equalsIgnoreCase("Your terminal ID is not in service.")) {
                        redirectToLogin(getString(R.string.msg_forgotpwd_verification_error));
                    } else {
                        // Any other server message is shown as-is, and the typed code is left in
                        // place.
                        showAlert(responseObject.status.message, Types.MessageLevel.ERROR);
                    }
                } else {
                    resetEnteredCode();
                    showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
                }
            }
        } else {
            resetEnteredCode();
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    /**
     * Used for a wrong code, an empty message, a missing body and a transport failure. It clears
     * the code, shakes the dots, then repaints them empty.
     */
    private void resetEnteredCode() {
        enteredCode = "";
        shakeDotLayout();
        updateDots();
    }

    @Override
    protected void onResendCode() {
        if (AppUtils.isNetworkAvailable(activity)) {
            if (resendCount < 5) {
                resendSmsOtp();
            } else {
                showAlert(getString(R.string.msg_resend_otp_limit), Types.MessageLevel.ERROR);
            }
        } else {
            showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
        }
    }

    @Override
    protected void onResendByEmail() {
        if (AppUtils.isNetworkAvailable(activity)) {
            if (resendCount < 5) {
                resendEmailOtp();
            } else {
                showAlert(getString(R.string.msg_resend_otp_limit), Types.MessageLevel.ERROR);
            }
        } else {
            showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
        }
    }

    /**
     * Sends the same "RESET_PASSWORD" request that the first screen used to send the original
     * code. A transport failure only dismisses the dialog.
     */
    private void resendSmsOtp() {
        LoadingDialog.show(activity);
        ApiServices.MutatingApi apiService = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        Call<OTPGenerationModel> responseCall = apiService.requestOtp("RESET_PASSWORD", ssnLastFour, mobile, email, language);
        responseCall.enqueue(new Callback<OTPGenerationModel>() {
            @Override
            public void onResponse(Call<OTPGenerationModel> call, Response<OTPGenerationModel> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful()) {
                    handleResendResponse(response.body(), false);
                }
            }

            @Override
            public void onFailure(Call<OTPGenerationModel> call, Throwable t) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Email resends use a separate endpoint and the purpose "EMAIL_RESET_PASSWD_OTP", with the
     * same user fields.
     */
    private void resendEmailOtp() {
        LoadingDialog.show(activity);
        ApiServices.MutatingApi apiService = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        Call<OTPGenerationModel> responseCall = apiService.requestEmailOtpForUser("EMAIL_RESET_PASSWD_OTP", ssnLastFour, mobile, email, language);
        responseCall.enqueue(new Callback<OTPGenerationModel>() {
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
     * Unlike verification, resend failures never clear the typed code and never redirect to login.
     * They only alert or open the maintenance dialog.
     */
    private void handleResendResponse(OTPGenerationModel responseObject, boolean isEmailResend) {
        if (responseObject != null && responseObject.status != null) {
            if (responseObject.status.success) {
                // Only a successful resend uses up one of the five allowed, so failed attempts
                // leave the count unchanged.
                resendCount++;
                if (isEmailResend) {
                    showAlert(getString(R.string.msg_email_otp_success), Types.MessageLevel.INFORMATION);
                } else {
                    showAlert(getString(R.string.msg_resend_otp_success), Types.MessageLevel.INFORMATION);
                }
            } else {
                if (responseObject.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                    showMaintenanceDialog(false);
                    return;
                }
                if (!TextUtils.isEmpty(responseObject.status.message)) {
                    if (responseObject.status.message.equalsIgnoreCase("Invalid user.") || responseObject.status.message.equalsIgnoreCase("Your terminal ID is not in service.")) {
                        showAlert(getString(R.string.msg_forgotpwd_verification_error), Types.MessageLevel.ERROR);
                    } else {
                        showAlert(responseObject.status.message, Types.MessageLevel.ERROR);
                    }
                } else {
                    showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
                }
            }
        } else {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }
}
