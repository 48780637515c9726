/*
 * Collects an email address (entered twice) and a mobile number, revalidating on every keystroke
 * so the continue button is enabled only while both emails and the phone pass the CommonUtils
 * checks. Continue rechecks the input, requires the two emails to match, then asks the QueryApi
 * whether the email and mobile are free for the employee and company received from the previous
 * screen. When both are free it forwards those four extras plus the email and mobile to
 * SetPasswordActivity for a result. A RESULT_OK coming back is passed up to this activity's own
 * caller before it finishes.
 */
package com.garrevex.activities.signup;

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
import com.garrevex.model.EmailMobileAvailableResponse;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types.AuthResult;
import com.garrevex.util.Types.MessageLevel;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * CreateLoginActivity
 * <p>
 * Registration step that collects the user's email address and mobile number.
 * On Continue, checks availability against the API. On success navigates to the password activity.
 * <p>
 * Layout contains:
 * <p>
 * <b>scrollView</b> (ScrollView) – scrollable container:
 * <ul>
 *   <li><b>emailIdEdit</b> (EditText) – new email address input.</li>
 *   <li><b>confirmEmailEdit</b> (EditText) – confirm-email input.</li>
 *   <li><b>mobileEdit</b> (EditText) – mobile number input.</li>
 *   <li><b>continueBtn</b> (Button) – validates inputs, checks uniqueness, navigates to {@link SetPasswordActivity}.</li>
 * </ul>
 */
public class CreateLoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText emailEdit, confirmEmailEdit, mobileEdit;
    /**
     * Extras received from the previous step and never edited here. employeeId and company go to
     * the availability check, and all four are forwarded to SetPasswordActivity.
     */
    private String company, employeeId, dob, ssnLastFour;
    private Button continueButton;
    /**
     * Request code for SetPasswordActivity. onActivityResult compares against it as
     * this.requestCode because its parameter has the same name.
     */
    private final int requestCode = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_login);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindBackButton();
        setTitles(
                getString(R.string.create_login_colored_title),
                getString(R.string.create_login_black_title),
                getString(R.string.create_login_subtitle)
        );

        bindViews();
        readIntentExtras();
    }

    /**
     * Reads company, employeeId, dob and ssnLastFour extras
     * passed on from ElectronicAgreementActivity.
     */
    private void readIntentExtras() {
        company = getIntent().getStringExtra("COMPANY");
        employeeId = getIntent().getStringExtra("EMPLOYEE_ID");
        dob = getIntent().getStringExtra("DOB");
        ssnLastFour = getIntent().getStringExtra("SSN_LAST_FOUR");
    }

    /**
     * Initializes UI components and sets up text change listeners.
     */
    private void bindViews() {
        emailEdit = findViewById(R.id.emailIdEdit);
        confirmEmailEdit = findViewById(R.id.confirmEmailEdit);
        mobileEdit = findViewById(R.id.mobileEdit);
        continueButton = findViewById(R.id.continueBtn);
        // One shared watcher sits on all three fields, so editing any of them re-runs
        // validateInput and updates the continue button.
        emailEdit.addTextChangedListener(textWatcher);
        confirmEmailEdit.addTextChangedListener(textWatcher);
        mobileEdit.addTextChangedListener(textWatcher);

        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.continueBtn) {
            // Runs validation again, so a click does nothing and the button is disabled unless
            // both emails are valid addresses and the mobile passes isTenDigitPhone.
            if (!validateInput()) {
                return;
            }

            if (!emailEdit.getText().toString().trim().equalsIgnoreCase(
                    confirmEmailEdit.getText().toString().trim())) {
                showAlert(getString(R.string.msg_email_mismatch), MessageLevel.ERROR);
                return;
            }

            if (!CommonUtils.isNumeric(mobileEdit.getText().toString().trim())) {
                showAlert(getString(R.string.msg_mobile_invalid), MessageLevel.ERROR);
            } else if (!AppUtils.isNetworkAvailable(activity)) {
                showAlert(getString(R.string.msg_no_internet_connection), MessageLevel.ERROR);
            } else {
                // Hides the keyboard from whichever field has focus, checking confirm-email first,
                // then mobile, and falling back to the email field when neither has it.
                EditText activeView = confirmEmailEdit.hasFocus() ? confirmEmailEdit :
                        mobileEdit.hasFocus() ? mobileEdit : emailEdit;
                hideKeyboard(activeView);

                submitAvailabilityCheck();
            }
        }
    }

    /**
     * Validates user input fields and enables/disables the continue button.
     * Shows or clears error alerts based on input correctness.
     *
     * @return true if all inputs are valid, false otherwise.
     */
    private boolean validateInput() {
        String emailText = emailEdit.getText().toString();
        String confirmEmailText = confirmEmailEdit.getText().toString();
        String mobileText = mobileEdit.getText().toString().trim();

        // Picking an alert and deciding validity are separate steps. The if-chain below shows at
        // most one message, while isValid is set afterwards by the three format checks.
        boolean isValid = false;

        // The order sets priority: a non-numeric mobile wins over spaces in either email, and the
        // alert is cleared only when none of these apply. Clearing the mobile field fires the text
        // watcher again, which re-enters this method with an empty mobile, so that second pass
        // skips this branch.
        if (!TextUtils.isEmpty(mobileText) && !CommonUtils.isNumeric(mobileText)) {
            mobileEdit.setText("");
            showAlert(getString(R.string.msg_mobile_invalid), MessageLevel.ERROR);
        } else if (!TextUtils.isEmpty(emailText) && emailText.contains(" ")) {
            showAlert(getString(R.string.msg_space_not_allowed), MessageLevel.INFORMATION);
        } else if (!TextUtils.isEmpty(confirmEmailText) && confirmEmailText.contains(" ")) {
            showAlert(getString(R.string.msg_space_not_allowed), MessageLevel.INFORMATION);
        } else {
            hideAlert();
        }

        // All three checks must pass together; if any one fails, isValid stays false and the
        // button stays disabled.
        if (CommonUtils.isValidEmailAddress(emailText) &&
                CommonUtils.isValidEmailAddress(confirmEmailText) &&
                CommonUtils.isTenDigitPhone(mobileText)) {
            isValid = true;
        }

        // Runs on every keystroke and on each click, so the button always reflects the latest
        // result.
        setViewEnabled(continueButton, isValid);
        return isValid;
    }

    private final TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Validation runs during the change rather than after it; this is the only callback
            // that does any work.
            validateInput();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Calls the API to check email and mobile availability.
     */
    private void submitAvailabilityCheck() {
        // The dialog is dismissed first thing in both callbacks, whatever the outcome.
        LoadingDialog.show(activity);

        // Values are trimmed before sending. handleAvailabilityResponse re-reads and trims the
        // fields again when it builds the next intent.
        String emailId = emailEdit.getText().toString().trim();
        String mobileNumber = mobileEdit.getText().toString().trim();

        ApiClient.getInstance()
                .createService(ApiServices.QueryApi.class)
                .checkEmailMobileAvailable(employeeId, emailId, mobileNumber, company)
                .enqueue(new Callback<EmailMobileAvailableResponse>() {
                    @Override
                    public void onResponse(Call<EmailMobileAvailableResponse> call,
                                           Response<EmailMobileAvailableResponse> response) {
                        LoadingDialog.dismiss();
                        // Non-successful HTTP responses, like onFailure, close the dialog and show
                        // the failure alert.
                        if (response.isSuccessful()) {
                            // The body may be null here; handleAvailabilityResponse checks for
                            // that.
                            handleAvailabilityResponse(response.body());
                        } else {
                            showAlert(getString(R.string.failure_toast_message), MessageLevel.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<EmailMobileAvailableResponse> call, Throwable t) {
                        LoadingDialog.dismiss();
                        showAlert(getString(R.string.failure_toast_message), MessageLevel.ERROR);
                    }
                });
    }

    /**
     * Processes the availability check response.
     * If both email and mobile are available, navigate to SetPasswordActivity.
     * Otherwise show an error naming the field(s) already in use.
     *
     * @param response The API response containing availability status
     */
    private void handleAvailabilityResponse(EmailMobileAvailableResponse response) {
        // A missing body or status shows the generic unknown-error alert instead of reading the
        // flags.
        if (response == null || response.status == null) {
            showAlert(getString(R.string.unknown_error_occurred), MessageLevel.ERROR);
            return;
        }

        // The availability flags matter only when status.success is true. On failure they are
        // ignored, and the status code and message decide what is shown.
        boolean success = response.status.success;
        boolean emailAvailable = response.emailIDAvailable;
        boolean mobileAvailable = response.mobileNumberAvailable;

        // Example: success with the email available and the mobile taken reaches the last branch
        // and shows msg_mobile_inuse. Success with both taken shows the combined message instead.
        if (success) {
            if (emailAvailable && mobileAvailable) {
                // Both available - proceed without error
                Intent intent = new Intent(activity, SetPasswordActivity.class);
                intent.putExtra("COMPANY", company);
                intent.putExtra("EMPLOYEE_ID", employeeId);
                intent.putExtra("DOB", dob);
                intent.putExtra("SSN_LAST_FOUR", ssnLastFour);
                intent.putExtra("EMAIL_CONTACT", emailEdit.getText().toString().trim());
                intent.putExtra("MOBILE_NUMBER", mobileEdit.getText().toString().trim());
                // Started for a result so that a RESULT_OK from SetPasswordActivity, handled in
                // onActivityResult, can close this screen too.
                startActivityForResult(intent, requestCode);
                applySlideInAnimation(activity);
            } else if (!emailAvailable && !mobileAvailable) {
                // Both not available
                showAlert(getString(R.string.msg_mobile_email_inuse), MessageLevel.ERROR);
            } else if (!emailAvailable) {
                // Email not available
                showAlert(getString(R.string.msg_email_inuse), MessageLevel.ERROR);
            } else if (!mobileAvailable) {
                // Mobile not available
                showAlert(getString(R.string.msg_mobile_inuse), MessageLevel.ERROR);
            }
        } else {
            // API call failed
            if (response.status.code.equalsIgnoreCase(AuthResult.MAINTENANCE_MODE.toString())) {
                // Maintenance mode shows the dialog instead of an alert. Any other failure code
                // shows the server's message, or the generic text when that message is empty.
                showMaintenanceDialog(false);
            } else {
                String errorMessage = TextUtils.isEmpty(response.status.message) ?
                        getString(R.string.unknown_error_occurred) :
                        response.status.message;
                showAlert(errorMessage, MessageLevel.ERROR);
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK under this request code is passed up and finishes the screen. A cancel
        // or any other result leaves the user here to edit the fields.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                CreateLoginActivity.this.finish();
            }
        }
    }


}
