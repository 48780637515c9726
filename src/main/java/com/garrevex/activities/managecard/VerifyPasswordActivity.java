/*
 * Asks for the account password and sends it, Base64-encoded, with the session id and site to
 * verifyPassword. Continue is enabled only for eight or more characters. On success the
 * verification token goes to UpdateMobileActivity or CardPinActivity, chosen by the "from" boolean
 * extra. Their results come back through onActivityResult and are relayed to the caller. Failures
 * are routed to login, the maintenance dialog or an alert, and three "Incorrect Password." answers
 * end the screen with RESULT_OK and a failure message; submitInFlight blocks duplicate requests.
 */
package com.garrevex.activities.managecard;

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
import com.garrevex.activities.accountsetting.UpdateMobileActivity;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.model.VerifyPasswordResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerifyPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText passwordInput;

    private Button continueButton;

    /**
     * Raised only by the "Incorrect Password." message, compared without case, and never reset
     * while the screen lives.
     */
    private Integer incorrectPasswordCount = 0;

    /**
     * Chooses the destination screen, its request code (12 or 11) and which key carries the
     * failure message back.
     */
    private boolean forMobileUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_password);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.verify_password_colored_title),
                getString(R.string.verify_password_black_title),
                getString(R.string.verify_password_subtitle));
        bindViews();
        // Runs in onCreate, before any click can submit, so forMobileUpdate is set by the time a
        // response is handled.
        readIntentExtras();
    }

    private void readIntentExtras() {
        forMobileUpdate = getIntent().getBooleanExtra("from", false);
    }

    private void bindViews() {
        passwordInput = findViewById(R.id.passwordEdit);
        passwordInput.addTextChangedListener(passwordWatcher);
        continueButton = findViewById(R.id.continueBtn);
        setViewEnabled(continueButton, false);
        continueButton.setOnClickListener(this);
        submitInFlight = false;
    }

    /**
     * Set on a valid click and cleared on every error path; it stays true after navigating or
     * redirecting until onResume clears it.
     */
    private boolean submitInFlight;

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the guard on return from the next screen so the password can be submitted again.
        submitInFlight = false;
    }

    @Override
    public void onClick(View view) {
        if (validatePasswordInput() && !submitInFlight) {
            if (AppUtils.isNetworkAvailable(activity)) {
                submitInFlight = true;
                submitPassword();
            } else {
                showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
            }
        }
    }

    private final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validatePasswordInput();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // A password needs at least eight characters before continuing is allowed
    private boolean validatePasswordInput() {
        // The text is not trimmed, so spaces count: "abc def " is eight characters and passes.
        boolean enable = !TextUtils.isEmpty(passwordInput.getText().toString()) &&
                passwordInput.getText().toString().length() >= 8;
        setViewEnabled(continueButton, enable);
        return enable;
    }

    private void submitPassword() {
        LoadingDialog.show(activity);
        String password = passwordInput.getText().toString();
        ApiClient.getInstance().createService(ApiServices.MutatingApi.class)
                .verifyPassword(AppUtils.encodeBase64(password), AppPreferences.getSessionId(activity), AppPreferences.getSite(activity))
                .enqueue(new Callback<VerifyPasswordResponse>() {
                    @Override
                    public void onResponse(Call<VerifyPasswordResponse> call, Response<VerifyPasswordResponse> response) { // called upon receiving a response
                        LoadingDialog.dismiss();
                        if (response.isSuccessful()) {
                            handleVerifyResponse(response.body());
                        } else {
                            submitInFlight = false;
                            showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<VerifyPasswordResponse> call, Throwable throwable) { // called if an error occurs during the API call
                        // A transport failure shows no alert; it only re-enables submission.
                        submitInFlight = false;
                        LoadingDialog.dismiss();
                    }
                });
    }

    private void handleVerifyResponse(VerifyPasswordResponse response) {
        if (response != null && response.status != null) {
            if (response.status.success) {
                // Request code 12 pairs with UpdateMobileActivity and 11 with CardPinActivity;
                // onActivityResult depends on this pairing.
                Intent intent = new Intent(activity, forMobileUpdate ? UpdateMobileActivity.class : CardPinActivity.class);
                intent.putExtra("VERIFICATION_TOKEN", response.verificationToken);
                startActivityForResult(intent, forMobileUpdate ? 12 : 11);
                applySlideInAnimation(activity);
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())) {
                redirectToLogin();
            } else if (!TextUtils.isEmpty(response.status.message) && response.status.message.startsWith("No user in session")) {
                redirectToLogin();
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(false);
            } else if (!TextUtils.isEmpty(response.status.message)) {
                // Example: the first two wrong passwords show an alert, and the third finishes
                // with IS_SUCCESS false and the failure text.
                if (response.status.message.equalsIgnoreCase("Incorrect Password.")) {
                    incorrectPasswordCount = incorrectPasswordCount + 1;
                    if (incorrectPasswordCount >= 3) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("IS_SUCCESS", false);
                        // The mobile update flow expects "MESSAGE" and the card PIN flow expects
                        // "ERROR"; both carry IS_SUCCESS false.
                        returnIntent.putExtra(forMobileUpdate ? "MESSAGE" : "ERROR", getString(R.string.msg_verify_password_failed));
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {
                        showAlert(getString(R.string.msg_verify_password_failed), Types.MessageLevel.ERROR);
                    }
                } else {
                    // Any other server message is shown as is and does not count toward the three
                    // attempts.
                    showAlert(response.status.message, Types.MessageLevel.ERROR);
                }
                submitInFlight = false;
            } else {
                showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
                submitInFlight = false;
            }
        } else {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            submitInFlight = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // With RESULT_OK and data, a non-empty ERROR is relayed; otherwise IS_SUCCESS is
            // copied only when it is true. With neither, an empty intent still returns RESULT_OK,
            // and null data leaves this screen open.
            case 11:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Intent returnIntent = new Intent();
                        if (!TextUtils.isEmpty(data.getStringExtra("ERROR"))) {
                            returnIntent.putExtra("ERROR", data.getStringExtra("ERROR"));
                        } else if (data.getBooleanExtra("IS_SUCCESS", false)) {
                            returnIntent.putExtra("IS_SUCCESS", data.getBooleanExtra("IS_SUCCESS", false));
                        }
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    }
                }
                break;
            // Copies MESSAGE and IS_SUCCESS from UpdateMobileActivity's result straight through to
            // the caller.
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("MESSAGE", data.getStringExtra("MESSAGE"));
                    returnIntent.putExtra("IS_SUCCESS", data.getBooleanExtra("IS_SUCCESS", false));
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
                break;
        }
    }
}
