/*
 * Collects a new password twice and asks the server to send a one-time code. The continue button
 * stays disabled until both trimmed entries have at least eight characters. On tap, the screen
 * checks that the entries match and that the network is up. The signup details arrive as intent
 * extras and are reused as request parameters. On success they are forwarded, with the trimmed
 * password, to SignUpOTPVerificationActivity. That screen is started for a result, and an OK
 * result from it makes this screen also return OK and close.
 */
package com.garrevex.activities.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.model.OTPGenerationModel;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.CustomEditText;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SetPasswordActivity extends BaseActivity {

    /**
     * Request code that onActivityResult compares against to recognise the return from the code
     * verification screen.
     */
    private final int otpRequestCode = 12;
    private final int fallbackRequestCode = 12334;
    private CustomEditText passwordField, confirmPasswordField;
    private Button continueButton;
    /**
     * Filled by loadIntentExtras, sent unchanged in the code request and forwarded unchanged to
     * the verification screen.
     */
    private String employeeId, ssnLastFour, email, mobileNumber, company, dob, language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindBackButton();
        setTitles(getString(R.string.set_password_colored_title), getString(R.string.set_password_black_title), getString(R.string.set_password_subtitle));
        // Views are bound before the extras are read. The extras are only needed once the continue
        // button is tapped, by which time both calls have finished.
        setupViews();
        loadIntentExtras();
    }

    private void loadIntentExtras() {
        Intent intent = getIntent();
        company = intent.getStringExtra("COMPANY");
        employeeId = intent.getStringExtra("EMPLOYEE_ID");
        dob = intent.getStringExtra("DOB");
        ssnLastFour = intent.getStringExtra("SSN_LAST_FOUR");
        email = intent.getStringExtra("EMAIL_CONTACT");
        mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
        // Lowercase language code of the current configuration locale, for example "en", passed to
        // requestOtpForUser.
        language = getResources().getConfiguration().locale.getLanguage();
    }

    private void setupViews() {
        passwordField = findViewById(R.id.passwordEdit);
        confirmPasswordField = findViewById(R.id.confirmPasswordEdit);
        applyInputFilters(passwordField);
        applyInputFilters(confirmPasswordField);
        continueButton = findViewById(R.id.continueBtn);
        // Starts disabled. Only passwordWatcher enables it again.
        setViewEnabled(continueButton, false);
        passwordField.addTextChangedListener(passwordWatcher);
        // One watcher serves both fields, so an edit in either one re-evaluates both lengths
        // together.
        confirmPasswordField.addTextChangedListener(passwordWatcher);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both sides are trimmed before comparing, the same trimming the watcher applies
                // and the forwarded password uses.
                String password = passwordField.getText().toString().trim();
                if(!password.equals(confirmPasswordField.getText().toString().trim())){
                    showAlert(getString(R.string.msg_password_mismatch), Types.MessageLevel.ERROR);
                } else {
                    if (!AppUtils.isNetworkAvailable(activity)) {
                        showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                    } else {
                        // The keyboard is hidden from whichever password field has focus. If
                        // neither has focus, the confirm field is used.
                        hideKeyboard(passwordField.hasFocus() ? passwordField : confirmPasswordField);
                        requestOtp();
                    }
                }
            }
        });
    }

    private void applyInputFilters(EditText editText) {
        // rejects any input containing a space
        InputFilter spaceFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // source holds only the chunk being inserted. Returning "" drops that whole chunk,
                // not just its space, so pasting "ab cd" inserts nothing. Returning null accepts
                // the chunk unchanged.
                if (source != null && !TextUtils.isEmpty(source.toString()))
                    if(("" + source).contains(" ")){
                        showAlert(getString(R.string.msg_invalid_password_characters), Types.MessageLevel.ERROR);
                        return "";
                    }
                return null;
            }
        };
        // Filters run in array order, each receiving the previous one's output, so the
        // 15-character cap is applied last.
        InputFilter[] filters = new InputFilter[3];
        filters[0] = new CustomEditText.CharacterTypeFilter();
        filters[1] = spaceFilter;
        filters[2] = new InputFilter.LengthFilter(15);
        editText.setFilters(filters);
    }

    private void requestOtp() {
        // The dialog stays up until one of the two callbacks dismisses it.
        LoadingDialog.show(activity);
        ApiServices.MutatingApi service = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        Call<OTPGenerationModel> call = service.requestOtpForUser(employeeId, mobileNumber, dob,
                ssnLastFour, company, language);
        call.enqueue(new Callback<OTPGenerationModel>() {
            @Override
            public void onResponse(Call<OTPGenerationModel> call, Response<OTPGenerationModel> response) {
                LoadingDialog.dismiss();
                // A non-2xx response dismisses the dialog and shows the failure alert.
                if(response.isSuccessful()) {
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

    private void handleOtpResponse(OTPGenerationModel response) {
        // A missing body or missing status falls back to the generic unknown-error alert.
        if (response != null && response.status != null) {
            if (response.status.success) {
                Intent intent = new Intent(activity, SignUpOTPVerificationActivity.class);
                intent.putExtra("COMPANY", company);
                intent.putExtra("EMPLOYEE_ID", employeeId);
                intent.putExtra("DOB", dob);
                intent.putExtra("SSN_LAST_FOUR", ssnLastFour);
                intent.putExtra("EMAIL_CONTACT", email);
                intent.putExtra("MOBILE_NUMBER", mobileNumber);
                // The password is read from the field again when the response arrives, trimmed the
                // same way as at tap time.
                intent.putExtra("MOBILE_PASSWORD", passwordField.getText().toString().trim());
                // Started for a result so onActivityResult can close this screen once the signup
                // chain completes.
                startActivityForResult(intent, otpRequestCode);
                applySlideInAnimation(activity);
            } else if(response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(false);
            } else if(!TextUtils.isEmpty(response.status.message)) {
                showAlert(response.status.message, Types.MessageLevel.ERROR);
            }
        } else{
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out, leaves this screen open so the password
        // can be edited and the code requested again.
        if (requestCode == otpRequestCode && resultCode == android.app.Activity.RESULT_OK) {
            setResult(android.app.Activity.RESULT_OK);
            finish();
        }
    }

    // enables the continue button once both fields hold at least 8 characters
    private final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Both fields are read here rather than s, because s is only the field that just
            // changed.
            String password = passwordField.getText().toString().trim();
            String confirmPassword = confirmPasswordField.getText().toString().trim();
            // For example, "abcdefgh" in both fields enables the button, while "abcdefgh" with
            // "abc" disables it. The filters cap each field at 15 characters.
            boolean enable = !TextUtils.isEmpty(password) &&
                    (password.length() >= 8) &&
                    !TextUtils.isEmpty(confirmPassword) &&
                    (confirmPassword.length() >= 8);
            setViewEnabled(continueButton, enable);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };
}
