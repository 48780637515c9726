/*
 * Handles sign-in with username and password. Typing enables the login button only when both
 * trimmed fields are non-empty. Pressing it while a network is available hides the keyboard and
 * sends a session request with the Base64-encoded password and device details.
 * handleSessionResponse routes the reply. Success stores the encrypted password and the session
 * and moves to one-time-code verification. Failures are sorted by status code and message prefix
 * into maintenance, blocked, locked, bad-credential or generic alerts.
 */
package com.garrevex.activities.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.UserBlockActivity;
import com.garrevex.activities.forgotpassword.ForgotPasswordVerificationActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.model.DeviceDataModel;
import com.garrevex.model.SessionResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.SecureStorage;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A login screen that offers login via username and password.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {


    private EditText edtUsername;
    private EditText edtPassword;
    /**
     * Disabled in showIntentError and enabled again only by updateLoginButton.
     */
    private Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        initBaseViews();
        setTitles(getString(R.string.login_colored_title),
                getString(R.string.login_black_title));
        bindViews();
        showIntentError();
    }

    /**
     * Shows an error passed in by the screen that redirected here. The submit button is disabled
     * whether or not an error came in, and only typing enables it again.
     */
    private void showIntentError() {
        String error = getIntent().getStringExtra("ERROR");
        if (!TextUtils.isEmpty(error)) {
            showAlert(error, Types.MessageLevel.ERROR);
        }
        setViewEnabled(btnSubmit, false);
    }

    private void bindViews() {
        edtUsername = findViewById(R.id.usernameEdit);
        edtPassword = findViewById(R.id.passwordEdit);
        btnSubmit = findViewById(R.id.loginBtn);
        TextView tvForgotPassword = findViewById(R.id.forgotPasswordText);

        tvForgotPassword.setMovementMethod(LinkMovementMethod.getInstance());

        edtUsername.addTextChangedListener(textWatcher);
        edtPassword.addTextChangedListener(textWatcher);
        btnSubmit.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);

    }


    private void updateLoginButton() {
        // Both values are trimmed, so whitespace-only input keeps the button disabled. For
        // example, "  " in either field counts as empty.
        String userName = edtUsername.getText().toString().trim();
        String pwd = edtPassword.getText().toString().trim();

        setViewEnabled(btnSubmit, (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pwd)));
    }

    /**
     * One watcher serves both fields. Only onTextChanged acts, checking the button again after
     * every edit in either field.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            updateLoginButton();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.forgotPasswordText:
                Intent intent = new Intent(activity, ForgotPasswordVerificationActivity.class);
                // REORDER_TO_FRONT brings an existing forgot-password screen in this task forward
                // instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                applySlideInAnimation(activity);
                break;

            case R.id.loginBtn:
                if (AppUtils.isNetworkAvailable(activity)) {
                    // The keyboard is hidden from whichever field has focus, with the username
                    // field as the default.
                    View currentFocus = edtPassword.hasFocus() ? edtPassword : edtUsername;
                    hideKeyboard(currentFocus);
                    submitLogin();
                } else {
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                }
                break;
        }
    }

    private void submitLogin() {

        // Both callbacks dismiss this dialog, so every outcome of the request clears it.
        LoadingDialog.show(activity);

        String username = edtUsername.getText().toString().trim();
        String password = edtPassword.getText().toString().trim();
        // Sends only the language code of the current configuration, for example "en", not a full
        // locale.
        String locale = getResources().getConfiguration().locale.getLanguage();

        DeviceDataModel deviceDataModel = AppUtils.buildDeviceData();

        // The password goes Base64-encoded, and the third argument is "true" here, whereas the
        // fingerprint login sends "false".
        ApiClient.getInstance().createService(ApiServices.MutatingApi.class)
                .createSession(username,
                        AppUtils.encodeBase64(password),
                        "true",
                        locale,
                        deviceDataModel.mobilePlatform,
                        deviceDataModel.mobileDeviceId,
                        deviceDataModel.mobileBrand,
                        deviceDataModel.mobileModel,
                        deviceDataModel.mobileLanguage,
                        deviceDataModel.mobileOSVersion,
                        deviceDataModel.garrevexAppVersion)
                .enqueue(new Callback<SessionResponse>() {

                    @Override
                    public void onResponse(Call<SessionResponse> call, Response<SessionResponse> response) {
                        LoadingDialog.dismiss();
                        // A non-2xx HTTP status shows the generic failure alert. Only a successful
                        // response body reaches the status checks.
                        if (response.isSuccessful()) {
                            handleSessionResponse(response.body());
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

    private void handleSessionResponse(SessionResponse response) {

        LoadingDialog.dismiss();

        // A missing body or status cannot be sorted into a case, so it gets the generic
        // unknown-error alert.
        if (response == null || response.status == null) {
            showAlert(getString(R.string.unknown_error_occurred),
                    Types.MessageLevel.ERROR);
            return;
        }

        if (response.status.success) {

            // When the server requires an upgrade, nothing is stored. Cancelling the dialog
            // returns to login, and confirming does nothing here.
            if (AppUtils.isEnabledForVersion(response.forceUpgrade, response.forceUpgradeTo)) {
                AlertDialogHelper.showVersionUpdateDialog(activity, new ActionListener() {
                    @Override
                    public void onCancel() {
                        redirectToLogin("");
                    }

                    @Override
                    public void onConfirm() {

                    }
                });
                return;
            }
            // store credentials
            AppPreferences.clearPreferences(activity);
            // Preferences were cleared just before, so stale data is gone before the new values
            // are written. The password is read again from the field and Base64-encoded as it was
            // sent, then encrypted. The fingerprint login later decrypts it and sends it as it is.
            String password = edtPassword.getText().toString().trim();
            String encrypted = SecureStorage.getInstance(getApplicationContext()).encrypt(AppUtils.encodeBase64(password));

            AppPreferences.setAuthPassword(activity, encrypted);
            AppPreferences.saveSession(activity, response);

            AppPreferences.setHasUserSignedUp(activity, true);

            GarrevexApplication.identifyZendeskUser(activity);

            // The next step is one-time-code verification. RESULT_OK tells any caller that started
            // login for a result that sign-in went through.
            startActivity(new Intent(activity, LoginOTPVerificationActivity.class));
            setResult(RESULT_OK);
            finish();
            applySlideInAnimation(activity);

        } else {
            //call failure... check code
            if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                // The maintenance code is checked first, whatever the message says.
                showMaintenanceDialog(false);
            } else if (!TextUtils.isEmpty(response.status.message)) {

                // A blocked user needs both the DENIED code and the message prefix. This screen is
                // not finished, so it stays beneath the blocked screen.
                if (response.status.code.equalsIgnoreCase(Types.AuthResult.DENIED.toString())
                        && response.status.message.startsWith("User is blocked.")) {
                    Intent i = new Intent(activity, UserBlockActivity.class);
                    i.putExtra("CUSTOMER_SUPPORT_EMAIL", response.customerSupportEmail); //which you will get from server response
                    startActivity(i);

                } else if (response.status.message.startsWith("Account temporarily locked")) {
                    // The whole message is passed on, because AccountLockedActivity reads the lock
                    // seconds from the text after its ':'.
                    Intent i = new Intent(activity, AccountLockedActivity.class);
                    i.putExtra("ACCOUNT_TEMPORARILY_LOCKED", response.status.message); //which you will get from server response
                    startActivity(i);
                    this.finish();
                    applySlideInAnimation(activity);
                } else if(response.status.message.startsWith("Incorrect Password.") || response.status.message.startsWith("Invalid username or password.")){
                    showAlert(getString(R.string.msg_invalid_credentials_login),
                            Types.MessageLevel.ERROR);
                } else {
                    // Any other non-empty server message is shown word for word.
                    showAlert(response.status.message,
                            Types.MessageLevel.ERROR);
                }

            } else {
                showAlert(getString(R.string.unknown_error_occurred),
                        Types.MessageLevel.ERROR);
            }
        }
    }
}
