/*
 * Lets the user change their email. Two fields must both hold valid, space-free addresses before
 * Submit is enabled. A click then checks that they match and differ from the stored email, and
 * requests an OTP from the server. A successful OTP request opens UpdateOTPVerificationActivity
 * with the new address. Its result is saved locally on success and passed back to this screen's
 * caller. The requestInProgress flag is shared by the click handler, the network callbacks and
 * onResume, and blocks a second OTP request while one is pending.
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
 * Activity responsible for updating the user's email address.
 */
public class UpdateEmailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code matched in onActivityResult to recognise the result coming back from the OTP
     * screen.
     */
    private final int emailRequestCode = 12334;

    private EditText emailField;
    private EditText confirmEmailField;
    private Button submitButton;
    /**
     * Set by the click that sends a request and cleared on every failure path and in onResume, so
     * after the OTP screen opens it stays set until this screen resumes.
     */
    private boolean requestInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_update_email);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(
                getString(R.string.update_email_colored_title),
                getString(R.string.update_email_black_title),
                getString(R.string.update_email_subtitle)
        );

        bindEmailViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen, for example after leaving the OTP screen, allows a new
        // submission.
        requestInProgress = false;
    }

    private void bindEmailViews() {
        emailField = findViewById(R.id.emailEdit);
        confirmEmailField = findViewById(R.id.confirmEmailEdit);
        submitButton = findViewById(R.id.submitBtn);

        // Submit starts disabled; only the text watcher enables it.
        setViewEnabled(submitButton, false);

        // Both fields share one watcher, so editing either re-evaluates both values.
        emailField.addTextChangedListener(textWatcher);
        confirmEmailField.addTextChangedListener(textWatcher);
        submitButton.setOnClickListener(this);
    }

    /**
     * TextWatcher that enables the Submit button
     * when both email and confirm email values satisfy email validation.
     */
    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Both values are read fresh from the fields rather than from s, because the alert and
            // the button depend on the pair.
            String email = emailField.getText().toString();
            String confirmEmail = confirmEmailField.getText().toString();

            // A space in either field shows an informational alert, and otherwise any alert is
            // hidden; the email field is checked first, so one alert covers both.
            if (!TextUtils.isEmpty(email) && email.contains(" ")) {
                showAlert(
                        getString(R.string.msg_space_not_allowed),
                        Types.MessageLevel.INFORMATION
                );
            } else if (!TextUtils.isEmpty(confirmEmail) && confirmEmail.contains(" ")) {
                showAlert(
                        getString(R.string.msg_space_not_allowed),
                        Types.MessageLevel.INFORMATION
                );
            } else {
                hideAlert();
            }

            // The button is enabled only when both strings pass the email check; whether they
            // match is left to onClick.
            boolean enableSubmit =
                    CommonUtils.isValidEmailAddress(email)
                            && CommonUtils.isValidEmailAddress(confirmEmail);

            setViewEnabled(submitButton, enableSubmit);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void sendEmailOtp() {

        // Language code of the current configuration's locale, such as "en", sent with the
        // request.
        String language = getResources().getConfiguration().locale.getLanguage();
        LoadingDialog.show(activity);

        // Argument order is update action, mobile, email, session, site, language; the mobile slot
        // is empty here and the trimmed email fills the email slot. Retrofit delivers these
        // callbacks on the Android main thread, so they may touch views.
        ApiClient.getInstance().createService(ApiServices.MutatingApi.class).requestUpdateOtp(
                Types.UpdateAction.EMAIL_UPDATE.toString(),
                "",
                emailField.getText().toString().trim(),
                AppPreferences.getSessionId(activity),
                AppPreferences.getSite(activity),
                language
        ).enqueue(new Callback<OTPGenerationModel>() {

            @Override
            public void onResponse(Call<OTPGenerationModel> call,
                                   Response<OTPGenerationModel> response) {

                LoadingDialog.dismiss();
                // A non-2xx reply is treated as a generic failure; only a successful reply's body
                // reaches handleEmailOtpResponse.
                if (response.isSuccessful()) {
                    handleEmailOtpResponse(response.body());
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
     * A missing body or status gives an unknown-error alert; success opens the OTP screen; a
     * maintenance code shows the maintenance dialog; otherwise the message text decides. Every
     * branch except success clears the flag so the user can retry.
     */
    private void handleEmailOtpResponse(OTPGenerationModel responseModel) {

        if (responseModel != null && responseModel.status != null) {

            if (responseModel.status.success) {

                Intent intent = new Intent(activity, UpdateOTPVerificationActivity.class);
                intent.putExtra("update_type", Types.UpdateAction.EMAIL_UPDATE.toString());
                // The OTP screen reads this EMAIL extra for both verify and resend, so the trimmed
                // value sent here is the one it submits.
                intent.putExtra("EMAIL", emailField.getText().toString().trim());

                // The outcome returns through onActivityResult under emailRequestCode, and
                // requestInProgress stays set meanwhile.
                startActivityForResult(intent, emailRequestCode);
                applySlideInAnimation(activity);

            } else if (responseModel.status.code.equalsIgnoreCase(
                    Types.AuthResult.MAINTENANCE_MODE.toString())) {

                showMaintenanceDialog(false);
                requestInProgress = false;

            } else if (!TextUtils.isEmpty(responseModel.status.message)) {

                // Either the session-expired code or a message starting with "No user in session"
                // sends the user to log in.
                if (responseModel.status.code.equalsIgnoreCase(
                        Types.AuthResult.SESSION_EXPIRED.toString())
                        || responseModel.status.message.startsWith("No user in session")) {

                    redirectToLogin();

                } else if (responseModel.status.message.equalsIgnoreCase("Email already in use.")) {

                    // The server's exact text, compared ignoring case, is replaced by the app's
                    // own in-use message.
                    showAlert(
                            getString(R.string.msg_email_inuse),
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the OTP screen is handled; a cancelled one, such as backing out,
        // leaves this screen open for another try.
        if (requestCode == emailRequestCode && resultCode == Activity.RESULT_OK) {

            // The new email is stored only when the OTP screen reports success, taken from the
            // field, which still holds the submitted text.
            if (data.getBooleanExtra("IS_SUCCESS", false)) {

                AppPreferences.setEmployeeEmail(
                        activity,
                        emailField.getText().toString().trim()
                );
            }

            // MESSAGE and IS_SUCCESS are forwarded to this screen's caller whatever the outcome,
            // and this screen closes so the caller can show the message.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("MESSAGE", data.getStringExtra("MESSAGE"));
            returnIntent.putExtra("IS_SUCCESS", data.getBooleanExtra("IS_SUCCESS", false));

            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        String enteredEmail = emailField.getText().toString().trim();
        String currentEmail = AppPreferences.getEmployeeEmail(activity);

        if (!enteredEmail.equalsIgnoreCase(confirmEmailField.getText().toString().trim())) {

            showAlert(
                    getString(R.string.msg_email_mismatch),
                    Types.MessageLevel.ERROR
            );

        } else if (enteredEmail.equalsIgnoreCase(currentEmail)) {

            showAlert(
                    getString(R.string.msg_email_inuse),
                    Types.MessageLevel.INFORMATION
            );

        } else if (!AppUtils.isNetworkAvailable(activity)) {

            showAlert(
                    getString(R.string.msg_no_internet_connection),
                    Types.MessageLevel.ERROR
            );

        } else {

            // A repeat tap while a request is pending is ignored, though the validation alerts
            // above still show.
            if (requestInProgress) {
                return;
            }

            requestInProgress = true;
            hideKeyboard(emailField);
            sendEmailOtp();
        }
    }
}
