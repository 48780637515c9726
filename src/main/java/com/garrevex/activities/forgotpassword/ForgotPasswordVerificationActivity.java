/*
 * First step of a password reset. It gathers the SSN last four, mobile and email, and re-validates
 * on every keystroke to enable Continue. On Continue it requests a code with purpose
 * "RESET_PASSWORD". On success it opens the OTP screen, passing the three trimmed values as
 * extras, without finishing itself, so pressing back returns here with the fields intact. "Invalid
 * user." and terminal-not-in-service replies count toward a three-strike redirect to login.
 */
package com.garrevex.activities.forgotpassword;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.model.OTPGenerationModel;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordVerificationActivity extends BaseActivity implements View.OnClickListener {

    private EditText ssnLastFourField;
    private EditText mobileField;
    private EditText emailField;
    private Button continueButton;
    /**
     * Counts only invalid-user and terminal replies. Other failures leave it unchanged.
     */
    private int failedAttempts = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_verification);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindBackButton();

        setTitles(getString(R.string.forgotpwd_verification_colored_title), getString(R.string.forgotpwd_verification_black_title), getString(R.string.forgotpwd_verification_subtitle));
        bindViews();
    }

    /**
     * All three fields share one watcher, so an edit to any of them re-checks the whole form.
     */
    private void bindViews() {
        ssnLastFourField = findViewById(R.id.ssnLastFourEdit);
        mobileField = findViewById(R.id.mobileEdit);
        emailField = findViewById(R.id.emailIdEdit);
        ssnLastFourField.addTextChangedListener(textWatcher);
        mobileField.addTextChangedListener(textWatcher);
        emailField.addTextChangedListener(textWatcher);
        continueButton = findViewById(R.id.continueBtn);
        continueButton.setOnClickListener(this);
    }

    /**
     * Only `onTextChanged` is used, so validation runs on each character typed or deleted.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateInputs();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * Returns the same flag it applies to the button, which lets `onClick` reuse it. A non-numeric
     * mobile is wiped and an alert is shown. The `setText("")` fires this watcher again with an
     * empty mobile, which cannot wipe again. Example: typing "12a" clears the field and disables
     * Continue.
     */
    private boolean validateInputs() {
        String mobile = mobileField.getText().toString().trim();
        if (!TextUtils.isEmpty(mobile) && !CommonUtils.isNumeric(mobile)) {
            mobileField.setText("");
            showAlert(getString(R.string.msg_mobile_invalid), Types.MessageLevel.ERROR);
        }
        // Enabled only when the trimmed SSN part is exactly four characters, the mobile passes
        // isTenDigitPhone and the email passes isValidEmailAddress.
        boolean enabled =   !TextUtils.isEmpty(ssnLastFourField.getText().toString().trim()) &&
                            ssnLastFourField.getText().toString().trim().length() == 4 &&
                            CommonUtils.isTenDigitPhone(mobileField.getText().toString().trim()) &&
                            CommonUtils.isValidEmailAddress(emailField.getText().toString().trim());
        setViewEnabled(continueButton, enabled);
        return enabled;
    }

    @Override
    public void onClick(View v) {
        // Validation is repeated at click time, so the request uses the current contents and not
        // the state when the button was enabled.
        switch (v.getId()) {
            case R.id.continueBtn:
                if (validateInputs()) {
                    if (!CommonUtils.isNumeric(mobileField.getText().toString().trim())) {
                        showAlert(getString(R.string.msg_mobile_invalid), Types.MessageLevel.ERROR);
                        return;
                    }
                    if (AppUtils.isNetworkAvailable(activity)) {
                        // Hides the keyboard from the focused field. If neither the SSN nor the
                        // mobile field has focus, the email field is used.
                        EditText currentFocus = ssnLastFourField.hasFocus() ? ssnLastFourField : (mobileField.hasFocus() ? mobileField : emailField);
                        hideKeyboard(currentFocus);
                        requestOtp();
                    } else {
                        showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                    }
                }
                break;
        }
    }

    /**
     * The three values are read and trimmed at call time. Unlike the OTP screen, a non-2xx status
     * here shows the generic failure alert.
     */
    private void requestOtp() {
        LoadingDialog.show(activity);
        String ssnLastFour = ssnLastFourField.getText().toString().trim();
        String mobile = mobileField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String language = getResources().getConfiguration().locale.getLanguage();
        ApiServices.MutatingApi apiService = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        // Same "RESET_PASSWORD" request as the SMS resend on the OTP screen.
        Call<OTPGenerationModel> responseCall = apiService.requestOtp("RESET_PASSWORD", ssnLastFour, mobile, email, language);
        responseCall.enqueue(new Callback<OTPGenerationModel>() {
            @Override
            public void onResponse(Call<OTPGenerationModel> call, Response<OTPGenerationModel> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful()) {
                    handleOtpResponse(response.body());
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

    /**
     * The fields are read again when the reply arrives, so the extras hold whatever the fields
     * contain at that moment. The extra keys must match those read by
     * `ForgotPasswordOTPVerificationActivity`.
     */
    private void handleOtpResponse(OTPGenerationModel responseObject) {
        if (responseObject != null && responseObject.status != null) {
            if (responseObject.status.success) {
                Intent otpIntent = new Intent(activity, ForgotPasswordOTPVerificationActivity.class);
                otpIntent.putExtra("ssn_last_4", ssnLastFourField.getText().toString().trim());
                otpIntent.putExtra("MOBILE", mobileField.getText().toString().trim());
                otpIntent.putExtra("EMAIL", emailField.getText().toString().trim());
                startActivity(otpIntent);
                applySlideInAnimation(activity);
            } else {
                if (responseObject.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                    showMaintenanceDialog(false);
                    return;
                }
                if (!TextUtils.isEmpty(responseObject.status.message)) {
                    // "Invalid user." must match in full, ignoring case. The terminal message only
                    // needs to be a case-sensitive prefix, so trailing text still matches.
                    // Example: the first two such replies alert, and the third redirects to login.
                    if (responseObject.status.message.equalsIgnoreCase("Invalid user.") || responseObject.status.message.startsWith("Your terminal ID is not in service.")) {
                        failedAttempts++;
                        if (failedAttempts >= 3) {
                            redirectToLogin(getString(R.string.msg_forgotpwd_verification_error));
                        } else {
                            showAlert(getString(R.string.msg_forgotpwd_verification_error), Types.MessageLevel.ERROR);
                        }
                    } else {
                        // Any other server message is shown verbatim and is not counted.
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
