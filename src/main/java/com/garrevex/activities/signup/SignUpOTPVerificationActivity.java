/*
 * Final signup step: the user enters a four-digit code, and the app submits it with the signup
 * details and password to create the account. The details arrive as extras from
 * SetPasswordActivity. The OtpActivity base class supplies enteredCode, updateDots, onInvalidCode
 * and the resend hook. On success, the session and the encrypted password are stored and RESULT_OK
 * is returned so the password screen closes. The user then goes to registration step 2 or the
 * existing-card screen. Invalid codes lead back to login on the third failure, and at most five
 * successful resends are allowed.
 */
package com.garrevex.activities.signup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.garrevex.R;
import com.garrevex.activities.common.OtpActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.OTPGenerationModel;
import com.garrevex.model.SessionResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.SecureStorage;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpOTPVerificationActivity extends OtpActivity implements View.OnClickListener {

    private String company, employeeId, ssnLastFour, email, mobileNumber, password, language, dob;
    /**
     * Both counters live only as long as this instance, so recreating the screen resets them.
     */
    private int invalidOtpAttempts = 0, resendCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backImageView.setVisibility(View.VISIBLE);
        readIntentExtras();
    }

    private void readIntentExtras() {
        company = getIntent().getStringExtra("COMPANY");
        employeeId = getIntent().getStringExtra("EMPLOYEE_ID");
        dob = getIntent().getStringExtra("DOB");
        ssnLastFour = getIntent().getStringExtra("SSN_LAST_FOUR");
        email = getIntent().getStringExtra("EMAIL_CONTACT");
        mobileNumber = getIntent().getStringExtra("MOBILE_NUMBER");
        password = getIntent().getStringExtra("MOBILE_PASSWORD");
        language = getResources().getConfiguration().locale.getLanguage();
        // The subtitle splits the number into parts, for example "5551234567" becomes "(555)" and
        // "123-4567". mobileNumber must be non-null with at least six characters, or substring
        // throws.
        setTitles(getString(R.string.signup_otp_colored_title), getString(R.string.signup_otp_black_title), String.format(getString(R.string.signup_otp_subtitle), "("+mobileNumber.substring(0, 3)+")",
                mobileNumber.substring(3, 6)+"-"+ mobileNumber.substring(6, mobileNumber.length())));
    }

    @Override
    public void onCodeChanged() {
        // The fourth digit triggers submission after 50 ms, so the dots update before the
        // request starts. Going past four digits clears the code.
        if(enteredCode.length() == 4) {
            // Submission is delayed 50 ms so the fourth dot is drawn before the loading dialog
            // appears.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(AppUtils.isNetworkAvailable(activity)) {
                        verifyOtp();
                    } else {
                        showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                        // When offline, the code is cleared so the user types it again once
                        // connected.
                        enteredCode = "";
                        updateDots();
                    }
                }
            }, 50);
        } else if(enteredCode.length() > 4) {
            // Any entry beyond four digits resets the code to empty rather than keeping the first
            // four.
            enteredCode = "";
        }
        updateDots();
    }

    private void verifyOtp() {
        LoadingDialog.show(activity);
        ApiServices.MutatingApi service = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        // The password is Base64-encoded by AppUtils before it is sent with the code and the
        // signup details.
        Call<SessionResponse> call = service.signUp(mobileNumber, enteredCode, AppUtils.encodeBase64(password),
                employeeId, email, dob, ssnLastFour, company);
        call.enqueue(new Callback<SessionResponse>() {
            @Override
            public void onResponse(Call<SessionResponse> call, Response<SessionResponse> response) {
                LoadingDialog.dismiss();
                if(response.isSuccessful()) {
                    handleVerifyResponse(response.body());
                } else {
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<SessionResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    private void handleVerifyResponse(SessionResponse response) {
        if(response != null && response.status != null) {
            if (response.status.success) {
                // Preferences are wiped first and the new session is written after. Reversing the
                // order would erase the session just saved.
                AppPreferences.clearPreferences(activity);
                AppPreferences.saveSession(activity, response);
                GarrevexApplication.identifyZendeskUser(activity);
                AppPreferences.setMobileNumber(activity, mobileNumber);
                AppPreferences.setHasUserSignedUp(activity, true);
                SecureStorage secureStorage = SecureStorage.getInstance(getApplicationContext());
                // The password is read again from the intent, Base64-encoded, then encrypted by
                // SecureStorage before it is stored.
                String authPassword = secureStorage.encrypt(AppUtils.encodeBase64(getIntent().getStringExtra("MOBILE_PASSWORD")));
                AppPreferences.setAuthPassword(activity, authPassword);
                // RESULT_OK lets SetPasswordActivity finish itself in its onActivityResult.
                setResult(RESULT_OK);
                Intent intent;
                // An empty pay card customer number continues registration at step 2 on top of the
                // current stack. Otherwise CardAlreadyExistsActivity opens in a cleared task.
                if (TextUtils.isEmpty(response.payCardCustomerNumber)) {
                    intent = new Intent(activity, RegistrationStepsActivity.class);
                } else {
                    intent = new Intent(activity, CardAlreadyExistsActivity.class);
                }
                if (TextUtils.isEmpty(response.payCardCustomerNumber)) {
                    intent.putExtra("CURRENT_STEP", 2);
                } else {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
                finish();
                applySlideInAnimation(activity);
            } else if(response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                enteredCode = "";
                updateDots();
                showMaintenanceDialog(false);
            } else if(!TextUtils.isEmpty(response.status.message)) {
                // Server messages are matched by exact text, ignoring case. Any other wording
                // falls through and is shown as is.
                if(response.status.message.equalsIgnoreCase("Invalid OTP.")) {
                    // the third wrong code sends the user back
                    invalidOtpAttempts++;
                    enteredCode = "";
                    onInvalidCode();
                    updateDots();
                    // For example, the first and second invalid codes show an alert, and the third
                    // redirects to login.
                    if(invalidOtpAttempts == 3) {
                        redirectToLogin(getString(R.string.msg_invalid_otp));
                    } else {
                        showAlert(getString(R.string.msg_invalid_otp), Types.MessageLevel.ERROR);
                    }
                } else if(response.status.message.equalsIgnoreCase("You have already signed up with this account information.")) {
                    redirectToLogin(getString(R.string.msg_account_exists));
                } else {
                    showAlert(response.status.message, Types.MessageLevel.ERROR);
                }
            } else {
                showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            }
        } else {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    @Override
    protected void onResendCode() {
        if(AppUtils.isNetworkAvailable(activity)) {
            // resendCount rises only on a successful resend in handleResendResponse, so five
            // resends can succeed, and failed requests do not use up the limit.
            if (resendCount < 5) {
                sendResendOtp();
            } else {
                showAlert(getString(R.string.msg_resend_otp_limit), Types.MessageLevel.ERROR);
            }
        } else {
            showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
        }
    }

    private void sendResendOtp() {
        LoadingDialog.show(activity);
        ApiServices.MutatingApi service = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        Call<OTPGenerationModel> call = service.requestOtpForUser(employeeId, mobileNumber,
                dob, TextUtils.isEmpty(ssnLastFour) ? "" : ssnLastFour, company, language);
        call.enqueue(new Callback<OTPGenerationModel>() {
            @Override
            public void onResponse(Call<OTPGenerationModel> call, Response<OTPGenerationModel> response) {
                LoadingDialog.dismiss();
                if(response.isSuccessful()) {
                    handleResendResponse(response.body());
                } else {
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<OTPGenerationModel> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    private void handleResendResponse(OTPGenerationModel response) {
        if (response != null && response.status != null) {
            if (response.status.success) {
                resendCount++;
                showAlert(getString(R.string.msg_resend_otp_success), Types.MessageLevel.INFORMATION);
            } else if(response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(false);
            } else if(response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString()) || (!TextUtils.isEmpty(response.status.message)
                    && response.status.message.startsWith("No user in session"))) {
                onSessionExpired();
            } else if(!TextUtils.isEmpty(response.status.message)) {
                showAlert(response.status.message, Types.MessageLevel.ERROR);
            } else {
                showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            }
        } else {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }
}
