/*
 * This quick sign-in screen for a returning user listens for a fingerprint and falls back to
 * LoginUnlockCodeActivity whenever fingerprint can't be used. initFingerprint creates the handler
 * only when the API level, hardware, enrolled prints, secure lock screen and permission all pass.
 * The lifecycle methods start listening on resume and cancel it on pause and stop. When a print is
 * recognised, the screen goes straight on if GarrevexApplication.isReady is set. Otherwise it
 * first rebuilds the session from the stored mobile number and decrypted password, then routes to
 * card upgrade, registration or the main menu. Failed sign-ins that keep the screen open start
 * listening again.
 */
package com.garrevex.activities.login;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.welnoro.swirl.SwirlView;
import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.common.UserBlockActivity;
import com.garrevex.activities.signup.AlreadyHaveCardActivity;
import com.garrevex.activities.signup.RegistrationStepsActivity;
import com.garrevex.activities.upgrade.CardUpgradeActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.model.DeviceDataModel;
import com.garrevex.model.SessionResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.FingerprintAuthHandler;
import com.garrevex.util.SecureStorage;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFingerPrintActivity extends BaseActivity implements View.OnClickListener, FingerprintAuthHandler.AuthCallback {


    /**
     * Null whenever fingerprint can't be used. Every caller checks for null except onError, which
     * runs only as the handler's own callback.
     */
    private FingerprintAuthHandler fingerprintHelper;
    private SwirlView swirlView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_finger_print);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        setTitles(getString(R.string.login_unlock_code_colored_title),
                getString(R.string.fingerprint_login_black_title),
                getString(R.string.fingerprint_login_subtitle));

        initViews();
        initFingerprint();
    }

    //initialize finger print
    private void initFingerprint() {

        // Starts false so that the finally block falls back to the unlock code on every path that
        // doesn't create the handler, including a thrown exception.
        boolean fingerPrintFeatureAvailable = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

                if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
                    // A secure keyguard is required as well as enrolled prints. For example,
                    // prints enrolled but no lock screen still fall back to the unlock code.
                    if (fingerprintManager.hasEnrolledFingerprints() && keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                        if (hasFingerprintPermission()) {
                            // ask for finger print
                            fingerprintHelper = new FingerprintAuthHandler(fingerprintManager, this);
                            fingerPrintFeatureAvailable = true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (!fingerPrintFeatureAvailable) {
                openUnlockCode();
            }
        }
    }

    private void initViews() {

        swirlView = findViewById(R.id.swirlView);
        swirlView.updateState(SwirlView.State.ON, true);
        Button btnUnlockWithPin = findViewById(R.id.useCodeBtn);
        btnUnlockWithPin.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.useCodeBtn:
                openUnlockCode();
                break;
        }
    }

    private void openUnlockCode() {
        Intent intent = new Intent(activity, LoginUnlockCodeActivity.class);
        // These flags clear the task, so the unlock-code screen replaces this one and everything
        // beneath it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        applySlideInAnimation(activity);
    }


    /**
     * Checks if the app has permission to use fingerprint on Android Marshmallow (API 23) or later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasFingerprintPermission() {
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listening is cancelled whenever the screen leaves the foreground, and onResume starts it
        // again.
        if (fingerprintHelper != null) {
            fingerprintHelper.cancel();
            swirlView.updateState(SwirlView.State.ON, false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a handler, every resume sends the user to the unlock code instead.
        if (fingerprintHelper != null) {
            fingerprintHelper.authenticate(null);
            swirlView.updateState(SwirlView.State.ON, false);
        } else {
            openUnlockCode();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (fingerprintHelper != null) {
            swirlView.updateState(SwirlView.State.ON, false);
            fingerprintHelper.cancel();
        }
    }

    @Override
    public void onSuccess() {
        // isReady is set to true by handleSessionResponse after a session is saved. When it is
        // set, no network call is made and only the stored card number decides where to go.
        if (GarrevexApplication.isReady) {
            Intent intent;

            String cardNo = AppPreferences.getPayCardCustomerNumber(activity);

            // Unlike handleSessionResponse, this branch has no card-upgrade check. It reads the
            // card number and instant-issuance flag from preferences rather than from a fresh
            // response.
            if (TextUtils.isEmpty(cardNo)) {

                if( AppPreferences.isInstantCardIssuanceAvailable(activity)){
                    intent = new Intent(activity, AlreadyHaveCardActivity.class);
                }else {
                    intent = new Intent(activity, RegistrationStepsActivity.class);
                }


                // The chosen registration screen opens at step 3 in both cases.
                intent.putExtra("CURRENT_STEP", 3);
                intent.putExtra("from", true);
            } else {
                intent = new Intent(activity, BottomMenuActivity.class);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            applySlideInAnimation(activity);
        } else {
            //login with device credentials.
            if (AppUtils.isNetworkAvailable(activity)) {
                loginWithDeviceCredentials();
            } else {
                showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                // Without a network the screen stays open and listens again, so the user can retry
                // once connected.
                restartFingerprintListening();
            }
        }
    }


    @Override
    public void onError(int errorCode, CharSequence errString) {

        if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            //Ignore error cancelled by system.
            showAlert(errString.toString(), Types.MessageLevel.ERROR);
        }

        // Every error, cancellation included, flashes the error state and stops the handler. Only
        // a lockout also switches to the unlock code. Other errors leave listening off until
        // onResume or restartFingerprintListening starts it again.
        swirlView.updateState(SwirlView.State.ERROR, true);
        resetSwirlAfterDelay();
        fingerprintHelper.cancel();

        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            //login via quick access pin.
            openUnlockCode();
        }
    }

    @Override
    public void onHelp(int helpCode, CharSequence helpString) {
        // Unlike onError, a help message does not cancel the handler. Only the view flashes and
        // the hint is shown.
        swirlView.updateState(SwirlView.State.ERROR, true);
        showAlert(helpString.toString(), Types.MessageLevel.ERROR);
        resetSwirlAfterDelay();
    }

    @Override
    public void onFailure() {
        // The handler is not cancelled here, so the user can try again with another print straight
        // away.
        swirlView.updateState(SwirlView.State.ERROR, true);
        // failed attempt.
        showAlert(getString(R.string.msg_fingerprint_not_recognized), Types.MessageLevel.ERROR);
        resetSwirlAfterDelay();
    }

    /**
     * 750 ms after an error, hint or failure, the swirl returns to its normal on state.
     */
    private void resetSwirlAfterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                swirlView.updateState(SwirlView.State.ON, true);
            }
        }, 750);
    }

    private void loginWithDeviceCredentials() {

        LoadingDialog.show(activity);
        // The stored mobile number is used as the username.
        String username = AppPreferences.getMobileNumber(activity);

        final SecureStorage secureStorage = SecureStorage.getInstance(activity);
        // This decrypts the value LoginActivity stored, which is already Base64-encoded, so it is
        // sent without encoding again. The "false" flag and the empty locale differ from the
        // password login.
        String password = secureStorage.decrypt(AppPreferences.getAuthPassword(activity));

        DeviceDataModel deviceDataModel = AppUtils.buildDeviceData();

        ApiClient.getInstance().createService(ApiServices.MutatingApi.class)
                .createSession(username,
                        password,
                        "false",
                        "",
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
                        if (response.isSuccessful()) {
                            handleSessionResponse(response.body());
                        } else {
                            // A non-2xx HTTP status restarts listening before showing the generic
                            // failure alert.
                            restartFingerprintListening();
                            showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<SessionResponse> call, Throwable t) {
                        LoadingDialog.dismiss();
                        restartFingerprintListening();
                        showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                    }
                });
    }

    private void handleSessionResponse(SessionResponse response) {

        // A missing body or status cannot be sorted into a case.
        if (response == null || response.status == null) {
            // restart finger print listening
            restartFingerprintListening();
            showAlert(getString(R.string.unknown_error_occurred),
                    Types.MessageLevel.ERROR);
            return;
        }

        if (response.status.success) {

            // On a forced upgrade nothing is saved and isReady is left as it was.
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
            // store session
            AppPreferences.saveSession(activity, response);

            GarrevexApplication.identifyZendeskUser(activity);

            // Set after the session is saved, so later matches in this process skip the network
            // and take the direct routing in onSuccess.
            GarrevexApplication.isReady = true;

            Intent intent;
            // Upgrade eligibility from preferences comes first. Next, the fresh response's card
            // number and instant-issuance flag choose between the card screen and the registration
            // screen. A present card number leads to the main menu.
            if (AppPreferences.isEligibleForCardUpgrade(activity)) {
                intent = new Intent(activity, CardUpgradeActivity.class);
                intent.putExtra("from", true);
            } else {

                if (TextUtils.isEmpty(response.payCardCustomerNumber)) {

                    if(response.instantCardIssuanceAvailable){
                        intent = new Intent(activity, AlreadyHaveCardActivity.class);
                    }else{
                        intent = new Intent(activity, RegistrationStepsActivity.class);
                    }

                    intent.putExtra("CURRENT_STEP", 3);
                    intent.putExtra("from", true);
                } else {
                    intent = new Intent(activity, BottomMenuActivity.class);
                }
            }

            // The clear-task flags make the destination the only screen, and finish drops this one
            // as well.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(intent);
            finish();
            applySlideInAnimation(activity);

        } else {
            //call failure... check code
            if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(true);
            } else if (!TextUtils.isEmpty(response.status.message)) {

                // A blocked user needs both the DENIED code and the message prefix. This screen
                // stays open beneath the blocked screen.
                if (response.status.code.equalsIgnoreCase(Types.AuthResult.DENIED.toString())
                        && response.status.message.startsWith("User is blocked.")) {
                    Intent i = new Intent(activity, UserBlockActivity.class);
                    i.putExtra("CUSTOMER_SUPPORT_EMAIL", response.customerSupportEmail); //which you will get from server response
                    startActivity(i);
                } else if (response.status.message.startsWith("Account temporarily locked")) {
                    // The whole message is passed on so that AccountLockedActivity can read the
                    // lock seconds after its ':'.
                    Intent i = new Intent(activity, AccountLockedActivity.class);
                    i.putExtra("ACCOUNT_TEMPORARILY_LOCKED", response.status.message); //which you will get from server response
                    startActivity(i);
                    this.finish();
                    applySlideInAnimation(activity);
                } else if(response.status.message.startsWith("Incorrect Password.") || response.status.message.startsWith("Invalid username or password.")){
                    // The stored credentials were rejected, so every preference is wiped and the
                    // user goes to password login with the invalid-credentials message.
                    AppPreferences.clearPreferences(activity);
                    redirectToLogin(getString(R.string.msg_invalid_credentials_login));
                } else {
                    // Any other non-empty message is shown word for word, and listening starts
                    // again.
                    showAlert(response.status.message,
                            Types.MessageLevel.ERROR);
                    restartFingerprintListening();
                }
            } else {
                showAlert(getString(R.string.unknown_error_occurred),
                        Types.MessageLevel.ERROR);
                restartFingerprintListening();
            }
        }
    }

    /**
     * Starts the handler again and resets the swirl. Does nothing when there is no handler,
     * because in that case the unlock-code screen takes over.
     */
    private void restartFingerprintListening() {
        if (fingerprintHelper != null) {
            fingerprintHelper.authenticate(null);
            swirlView.updateState(SwirlView.State.ON, true);
        }
    }


    /**
     * Back presses are ignored. The use-code button and the sign-in outcomes are the ways off this
     * screen.
     */
    @Override
    public void onBackPressed() {
    }
}
