/*
 * Lets the user change their mobile number. A single field accepts only text that passes the
 * numeric check, and Submit is enabled once the value passes the ten-digit check. A click rejects
 * the stored number, non-numeric text or a missing network. It then requests an OTP and opens
 * UpdateOTPVerificationActivity with the number and the verification token this screen received.
 * The OTP screen's result is stored locally on success and forwarded to the caller.
 * requestInProgress ties together the click handler, the callbacks and onResume to block duplicate
 * OTP requests.
 */
package com.garrevex.activities.accountsetting;

import android.app.Activity;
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
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;
import com.garrevex.model.OTPGenerationModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity responsible for updating the user's
 * mobile number through OTP verification.
 */
public class UpdateMobileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult for the OTP screen's result.
     */
    private final int mobileRequestCode = 11;

    private EditText mobileField;
    private Button submitButton;
    /**
     * Cleared on each failure path, in onResume and when views are bound; left set after a
     * successful OTP request until the screen resumes.
     */
    private boolean requestInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_mobile);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(
                getString(R.string.update_mobile_colored_title),
                getString(R.string.update_mobile_black_title),
                getString(R.string.update_mobile_subtitle)
        );

        bindMobileViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from the OTP screen allows another submission.
        requestInProgress = false;
    }

    private void bindMobileViews() {
        mobileField = findViewById(R.id.mobileEdit);
        submitButton = findViewById(R.id.submitBtn);

        // Submit starts disabled and is enabled only by the watcher.
        setViewEnabled(submitButton, false);

        mobileField.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(this);

        requestInProgress = false;
    }

    /**
     * TextWatcher that clears non-numeric input and enables the
     * Submit button only when the entered mobile number passes validation.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Trimmed, so leading or trailing spaces are not tested by isNumeric.
            String mobile = mobileField.getText().toString().trim();

            // Text that fails CommonUtils.isNumeric wipes the whole field, not just the last
            // character, and shows an error; setText runs this watcher again with an empty value.
            if (!TextUtils.isEmpty(mobile) && !CommonUtils.isNumeric(mobile)) {

                mobileField.setText("");

                showAlert(
                        getString(R.string.msg_mobile_invalid),
                        Types.MessageLevel.ERROR
                );
            }

            // Enabled only for a non-empty value that CommonUtils.isTenDigitPhone accepts; onClick
            // does not repeat the length check.
            setViewEnabled(
                    submitButton,
                    !TextUtils.isEmpty(mobile)
                            && CommonUtils.isTenDigitPhone(mobile)
            );
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Requests an OTP for the new mobile number.
     */
    private void sendMobileOtp() {

        // Locale language code such as "en", sent with the request.
        String language = getResources().getConfiguration().locale.getLanguage();
        LoadingDialog.show(activity);

        // Argument order is update action, mobile, email, session, site, language; here the
        // trimmed number fills the mobile slot and the email slot is empty.
        ApiClient.getInstance().createService(ApiServices.MutatingApi.class).requestUpdateOtp(
                Types.UpdateAction.MOBILE_UPDATE.toString(),
                mobileField.getText().toString().trim(),
                "",
                AppPreferences.getSessionId(activity),
                AppPreferences.getSite(activity),
                language
        ).enqueue(new Callback<OTPGenerationModel>() {
            @Override
            public void onResponse(Call<OTPGenerationModel> call,
                                   Response<OTPGenerationModel> response) {

                LoadingDialog.dismiss();

                // A non-2xx reply clears the flag and shows a generic failure without reading the
                // body.
                if (response.isSuccessful()) {
                    handleMobileOtpResponse(response.body());
                } else {
                    requestInProgress = false;
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<OTPGenerationModel> call, Throwable t) {
                requestInProgress = false;
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    /**
     * Handles OTP generation response.
     */
    private void handleMobileOtpResponse(OTPGenerationModel responseModel) {

        // A missing body or status falls through to the unknown-error alert at the end.
        if (responseModel != null && responseModel.status != null) {

            // On success the flag stays set; every other branch clears it so the user can retry.
            if (responseModel.status.success) {

                Intent intent = new Intent(activity, UpdateOTPVerificationActivity.class);
                intent.putExtra("update_type", Types.UpdateAction.MOBILE_UPDATE.toString());
                intent.putExtra("MOBILE", mobileField.getText().toString().trim());
                // The token this screen was started with is passed on unchanged, and the OTP
                // screen sends it with the verification request; if the starting intent had no
                // such extra, null is passed.
                intent.putExtra(
                        "VERIFICATION_TOKEN",
                        getIntent().getStringExtra("VERIFICATION_TOKEN")
                );

                // The outcome comes back through onActivityResult under mobileRequestCode.
                startActivityForResult(intent, mobileRequestCode);
                applySlideInAnimation(activity);

            } else if (responseModel.status.code.equalsIgnoreCase(
                    Types.AuthResult.MAINTENANCE_MODE.toString())) {

                showMaintenanceDialog(false);
                requestInProgress = false;

            } else if (!TextUtils.isEmpty(responseModel.status.message)) {

                // A session-expired code or a message starting with "No user in session" leads to
                // the login redirect.
                if (responseModel.status.code.equalsIgnoreCase(
                        Types.AuthResult.SESSION_EXPIRED.toString())
                        || responseModel.status.message.startsWith("No user in session")) {

                    redirectToLogin();

                } else if (responseModel.status.message.equalsIgnoreCase("Mobile Number already in use.")) {

                    // The server's "Mobile Number already in use." text, matched ignoring case, is
                    // replaced by the app's own message.
                    showAlert(
                            getString(R.string.msg_mobile_inuse),
                            Types.MessageLevel.INFORMATION
                    );

                } else {

                    showAlert(
                            responseModel.status.message,
                            Types.MessageLevel.ERROR
                    );
                }

                requestInProgress = false;

            } else {

                showAlert(
                        getString(R.string.unknown_error_occurred),
                        Types.MessageLevel.ERROR
                );

                requestInProgress = false;
            }

        } else {

            showAlert(
                    getString(R.string.unknown_error_occurred),
                    Types.MessageLevel.ERROR
            );

            requestInProgress = false;
        }
    }

    @Override
    public void onClick(View v) {

        String enteredMobile = mobileField.getText().toString().trim();

        // Checks in order: the number must differ from the stored one, must pass isNumeric, and
        // the network must be available; only then is the pending flag consulted.
        if (enteredMobile.equalsIgnoreCase(
                AppPreferences.getMobileNumber(activity))) {

            showAlert(
                    getString(R.string.msg_mobile_inuse),
                    Types.MessageLevel.INFORMATION
            );

        } else if (!CommonUtils.isNumeric(enteredMobile)) {

            showAlert(
                    getString(R.string.msg_mobile_invalid),
                    Types.MessageLevel.ERROR
            );

        } else if (!AppUtils.isNetworkAvailable(activity)) {

            showAlert(
                    getString(R.string.msg_no_internet_connection),
                    Types.MessageLevel.ERROR
            );

        } else {

            // A tap while a request is pending does nothing.
            if (requestInProgress) {
                return;
            }

            requestInProgress = true;
            hideKeyboard(mobileField);
            sendMobileOtp();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == mobileRequestCode && resultCode == Activity.RESULT_OK) {

            // The stored number is updated only on success, from the field that still holds the
            // submitted value.
            if (data.getBooleanExtra("IS_SUCCESS", false)) {

                AppPreferences.setMobileNumber(
                        activity,
                        mobileField.getText().toString().trim()
                );
            }

            // The message and success flag are forwarded with RESULT_OK even on failure, and this
            // screen closes so the caller can show the message.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("MESSAGE", data.getStringExtra("MESSAGE"));
            returnIntent.putExtra("IS_SUCCESS", data.getBooleanExtra("IS_SUCCESS", false));

            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }
}
