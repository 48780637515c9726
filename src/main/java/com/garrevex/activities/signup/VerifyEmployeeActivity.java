/*
 * Drives the signup step where the user enters an employee ID for the employer passed in by the
 * calling screen. Typing enables the continue button only when both IDs are non-empty. Pressing it
 * queries the user profile with both IDs, and the response leads to one of several outcomes: an
 * alert, a forced-update dialog, a blocked-user screen, a validation error screen, or identity
 * verification. When identity verification returns RESULT_OK, this screen finishes with RESULT_OK
 * as well, so the result passes back to its own caller.
 */
package com.garrevex.activities.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.UserBlockActivity;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.model.UserProfileResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.CustomEditText;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyEmployeeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tags the identity verification launch so onActivityResult can tell its result apart from
     * others.
     */
    private final int requestCode = 1;
    private CustomEditText employeeIdEdit;
    private Button continueButton;
    /**
     * Read from the intent in showEmployerInfo; it stays null until then, and every request sends
     * it as the employer key.
     */
    private String employerId;

    // Listeners

    private final TextWatcher employeeIdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Fires on every edit, so the button state follows the text while the user types,
            // including deletions.
            updateContinueButton();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    // Activity Lifecycle Events

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_employee);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindBackButton();
        bindViews();
        // Runs after bindViews, so employerId is still null while the views are first bound; the
        // button begins disabled and is only re-evaluated on the next edit.
        showEmployerInfo();
    }

    private void showEmployerInfo() {
        employerId = getIntent().getStringExtra("EMPLOYER_ID");
        String employerNameAndAddress = getIntent().getStringExtra("EMPLOYER_NAME_AND_ADDRESS");
        // The employer ID is the fallback for the displayed name when no usable name-and-address
        // string was passed.
        String employerName = employerId;
        String employerSubtitle = String.format(getString(R.string.verify_employee_subtitle), employerId);
        if (!TextUtils.isEmpty(employerNameAndAddress)) {
            // Only the part before the first " - " is shown: "Shop - 1 High St" gives "Shop". A
            // string without the separator gives a single element, so the ID fallback stays.
            String[] employerNameArray = employerNameAndAddress.split(" - ");
            if (employerNameArray.length > 1) {
                employerName = employerNameArray[0];
                employerSubtitle = String.format(getString(R.string.verify_employee_subtitle), employerNameArray[0]);
            }
        }

        setTitles(getString(R.string.verify_employee_colored_title), getString(R.string.verify_employee_black_title), employerSubtitle);
        // The plain subtitle passed to setTitles is followed by a spannable built from the same
        // text and the employer name.
        setSubTitle(buildSpannableTitle(employerSubtitle, employerName));
    }

    private void bindViews() {
        employeeIdEdit = findViewById(R.id.employeeIdEdit);
        // Caps input at 20 characters in the custom field.
        employeeIdEdit.setMaxLength(20);
        continueButton = findViewById(R.id.continueBtn);
        employeeIdEdit.addTextChangedListener(employeeIdWatcher);

        setViewEnabled(continueButton, false);
        continueButton.setOnClickListener(this);
    }

    // Validations

    private boolean hasEmployerId() {
        return !TextUtils.isEmpty(employerId);
    }

    private boolean hasEmployeeId() {
        // Trimming makes an all-whitespace entry count as empty, and the same trimmed value is
        // what verifyEmployee sends.
        return !TextUtils.isEmpty(employeeIdEdit.getText().toString().trim());
    }

    private void updateContinueButton() {
        boolean buttonEnabled = (hasEmployerId() && hasEmployeeId());
        setViewEnabled(continueButton, buttonEnabled);
    }

    // Click Events

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.continueBtn:
                // Offline taps only show an alert; no dialog is opened and no request is made.
                if (AppUtils.isNetworkAvailable(activity)) {
                    hideKeyboard(employeeIdEdit);
                    verifyEmployee();
                } else {
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                }
                break;
        }
    }

    // API Requests and Responses

    private void verifyEmployee() {
        LoadingDialog.show(activity);
        ApiServices.QueryApi queryApi = ApiClient.getInstance().createService(ApiServices.QueryApi.class);
        // Captured as final so the callback forwards exactly the ID that was sent, even if the
        // field is edited while the call is in flight.
        final String employeeId = employeeIdEdit.getText().toString().trim();
        Call<UserProfileResponse> call = queryApi.getUserProfile(employerId, employeeId);
        call.enqueue(new Callback<UserProfileResponse>() {
            @Override
            public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
                // The loading dialog is dismissed on every path, both here and in onFailure,
                // before any alert or navigation.
                LoadingDialog.dismiss();
                hideKeyboard(employeeIdEdit);
                if (response.isSuccessful()) {
                    handleVerifyResponse(response.body(), employeeId);
                } else {
                    // Any non-2xx HTTP status gets the same generic alert as a transport failure.
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<UserProfileResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    private void handleVerifyResponse(UserProfileResponse userProfileResponse, String employeeId) {
        // A successful status is still checked for a forced upgrade before any profile data is
        // stored.
        if (userProfileResponse.status != null && userProfileResponse.status.success) {
            boolean forceUpgrade = AppUtils.isEnabledForVersion(userProfileResponse.forceUpgrade, userProfileResponse.forceUpgradeTo);
            if (forceUpgrade) {
                AlertDialogHelper.showVersionUpdateDialog(activity, new ActionListener() {
                    @Override
                    public void onConfirm() {
                        // Not required;
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling the update dialog sends the user to login with an empty
                        // message; confirming does nothing here.
                        redirectToLogin("");
                    }
                });
            } else {
                AppPreferences.setTncBaseUrl(activity, userProfileResponse.tncBaseURL);
                AppPreferences.setSupportNumber(activity, userProfileResponse.cardProcessorConfig.supportNumber);
                AppPreferences.setSupportEmail(activity, userProfileResponse.cardProcessorConfig.supportEmail);
                boolean isMobileAuthMethod = false;
                // If any listed auth method has type MOBILE_PASSWORD, the user already has an
                // account and signup stops with an alert.
                if (userProfileResponse.authPolicy != null && userProfileResponse.authPolicy.method != null) {
                    for (int i = 0; i < userProfileResponse.authPolicy.method.size(); i++) {
                        if (userProfileResponse.authPolicy.method.get(i).type.equals("MOBILE_PASSWORD")) {
                            isMobileAuthMethod = true;
                        }
                    }
                }
                if (isMobileAuthMethod) {
                    showAlert(getString(R.string.msg_account_exists), Types.MessageLevel.ERROR);
                } else if(userProfileResponse.isDOBPresent && userProfileResponse.isSSNPresent) {
                    Intent intent = new Intent(activity, VerifyIdentityActivity.class);
                    intent.putExtra("PAY_CARD_PROCESSOR", userProfileResponse.cardProcessorConfig.payCardProcessor);
                    intent.putExtra("COMPANY", userProfileResponse.site);
                    intent.putExtra("EMPLOYEE_ID", employeeId);
                    intent.putExtra("IS_SSN_PRESENT", userProfileResponse.isSSNPresent);
                    // Started for a result so that success there can finish this screen too (see
                    // onActivityResult).
                    startActivityForResult(intent, requestCode);
                    applySlideInAnimation(activity);
                } else {
                    showAlert(getString(R.string.call_us), Types.MessageLevel.ERROR);
                }
            }
        } else if (userProfileResponse.status != null && !TextUtils.isEmpty(userProfileResponse.status.message)) {
            // Both conditions must hold: a DENIED code, compared case-insensitively, and a message
            // starting "User is blocked.".
            if(userProfileResponse.status.code.equalsIgnoreCase(Types.AuthResult.DENIED.toString())
                    && userProfileResponse.status.message.startsWith("User is blocked.")) {
                Intent intent = new Intent(activity, UserBlockActivity.class);
                intent.putExtra("CUSTOMER_SUPPORT_EMAIL", userProfileResponse.customerSupportEmail);
                startActivity(intent);
            } else if (userProfileResponse.denyReason != null && "INVALID_EMPLOYEE_ID".equals(userProfileResponse.denyReason.code)
                    || userProfileResponse.status.message.startsWith("Invalid employer id.")
                    || userProfileResponse.status.message.startsWith("User is inactive: ")
                    || userProfileResponse.status.message.startsWith("Your terminal ID is not in service.")) {
                showAlert(getString(R.string.msg_invalid_employee), Types.MessageLevel.ERROR);
            } else if (userProfileResponse.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(false);
            } else if (userProfileResponse.denyReason != null) {
                Intent intent = new Intent(activity, EmployeeValidationErrorActivity.class);
                intent.putExtra("CUSTOMER_SUPPORT_EMAIL", userProfileResponse.customerSupportEmail);
                intent.putExtra("DENY_REASON_CODE", userProfileResponse.denyReason.code);
                startActivity(intent);
                applySlideInAnimation(activity);
            } else {
                // Only a message starting "User not found: " shows an alert here; other messages
                // on this path show nothing.
                if (userProfileResponse.status.message.startsWith("User not found: ")) {
                    showAlert(getString(R.string.msg_invalid_employee), Types.MessageLevel.ERROR);
                }
            }
        } else {
            // Reached when status is null or its message is empty.
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the identity step with request code 1 closes this screen;
        // cancelling there leaves the user here to retry.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
