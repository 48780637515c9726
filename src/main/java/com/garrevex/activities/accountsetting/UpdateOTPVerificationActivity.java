/*
 * Verifies a four-digit code for a mobile, email or address change started by an earlier screen,
 * and returns the outcome to that screen. The update type and new values come from the starting
 * intent. readIntentExtras builds the subtitle, and verifyOtp copies the matching values into
 * fields and sends them with the entered code. sendResendOtp asks for a new code.
 * handleVerificationResponse either finishes with a MESSAGE extra (plus IS_SUCCESS true on
 * success) or keeps the screen open for another try. Three wrong codes end the screen, and resends
 * stop after five successful ones.
 */
package com.garrevex.activities.accountsetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garrevex.R;
import com.garrevex.activities.common.OtpActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;
import com.garrevex.model.OTPGenerationModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity responsible for OTP verification during
 * account updates.
 *
 * This class extends {@link OtpActivity} and reuses the common OTP
 * verification UI provided by the base implementation.
 */
public class UpdateOTPVerificationActivity extends OtpActivity {

    // Number of failed OTP attempts.
    private int failureCount = 0;

    // User contact and address related values
    private String mobileNumber = "";
    /**
     * These "" defaults are sent for every field the current update type does not fill, so an
     * email update sends an empty mobile and empty address parts.
     */
    private String emailAddress = "";

    /**
     * Address parts are filled only for ADDRESS_UPDATE, from the ADDRESS1, ADDRESS2, CITY, ZIP and
     * STATE extras.
     */
    private String addressLine1 = "";
    private String addressLine2 = "";
    private String city = "";
    private String zipCode = "";
    private String state = "";

    // Number of OTP resend attempts performed.
    private int resendAttempts = 0;

    // Type of update being verified such as
    // mobile number, email address, or address.
    private String updateType;

    // Verification token passed in by the previous screen.
    private String verificationToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the inherited back view; leaving without finishWithResult returns the activity
        // default, RESULT_CANCELED, which both caller screens ignore.
        backImageView.setVisibility(View.VISIBLE);
        readIntentExtras();
    }

    /**
     * Reads values from previous screen
     * and applies UI titles for OTP verification.
     */
    private void readIntentExtras() {

        // updateType must be present, since it is compared here and in verify, resend and response
        // handling.
        updateType = getIntent().getStringExtra("update_type");
        // Only the mobile screen supplies this extra; otherwise it is null.
        verificationToken = getIntent().getStringExtra("VERIFICATION_TOKEN");

        // The subtitle shows the stored number, except for a mobile update, where it shows the new
        // number from the MOBILE extra.
        String shownMobile = AppPreferences.getMobileNumber(activity);

        if (updateType.equalsIgnoreCase(Types.UpdateAction.MOBILE_UPDATE.toString())) {
            shownMobile = getIntent().getStringExtra("MOBILE");
        }

        // The number is split into its first three characters in parentheses, then characters four
        // to six, a dash and the rest, so it needs at least six characters; 5551234567 gives
        // "(555)" and "123-4567" as the two format arguments.
        String subtitle = String.format(
                getString(R.string.update_otp_subtitle),
                "("
                        + shownMobile.substring(0, 3)
                        + ")",
                shownMobile.substring(3, 6)
                        + "-"
                        + shownMobile.substring(6, shownMobile.length())
        );

        setTitles(
                getString(R.string.update_otp_colored_title),
                getString(R.string.update_otp_black_title),
                subtitle
        );
    }

    /**
     * Automatically verifies OTP when
     * four digits have been entered.
     */
    @Override
    public void onCodeChanged() {

        // Exactly four digits triggers verification at once; offline, the code is cleared so the
        // user re-enters it after reconnecting.
        if (enteredCode.length() == 4) {

            if (AppUtils.isNetworkAvailable(activity)) {

                verifyOtp();

            } else {

                showAlert(
                        getString(R.string.msg_no_internet_connection),
                        Types.MessageLevel.ERROR
                );

                enteredCode = "";
                updateDots();
            }

        } else if (enteredCode.length() > 4) {

            // Past four digits the entry restarts from empty.
            enteredCode = "";
        }

        // Refreshed on every change so the dots follow the entered length.
        updateDots();
    }

    /**
     * Sends OTP verification request to backend.
     */
    private void verifyOtp() {

        // Dismissed at the start of both callbacks.
        LoadingDialog.show(activity);

        // Values are re-read from the intent on each attempt; an update type matching none of the
        // three leaves every value at "".
        if (updateType.equalsIgnoreCase(Types.UpdateAction.MOBILE_UPDATE.toString())) {

            mobileNumber = getIntent().getStringExtra("MOBILE");

        } else if (updateType.equalsIgnoreCase(Types.UpdateAction.EMAIL_UPDATE.toString())) {

            emailAddress = getIntent().getStringExtra("EMAIL");

        } else if (updateType.equalsIgnoreCase(Types.UpdateAction.ADDRESS_UPDATE.toString())) {

            addressLine1 = getIntent().getStringExtra("ADDRESS1");
            addressLine2 = getIntent().getStringExtra("ADDRESS2");
            city = getIntent().getStringExtra("CITY");
            zipCode = getIntent().getStringExtra("ZIP");
            state = getIntent().getStringExtra("STATE");
        }

        // Sends the update type, the seven contact and address values, the verification token, the
        // entered code, and the session and site.
        ApiClient.getInstance().createService(ApiServices.MutatingApi.class).updateUser(
                updateType,
                mobileNumber,
                emailAddress,
                addressLine1,
                addressLine2,
                city,
                zipCode,
                state,
                verificationToken,
                enteredCode,
                AppPreferences.getSessionId(activity),
                AppPreferences.getSite(activity)
        ).enqueue(new Callback<OTPGenerationModel>() {

            @Override
            public void onResponse(Call<OTPGenerationModel> call,
                                   Response<OTPGenerationModel> response) {

                LoadingDialog.dismiss();

                // A non-2xx reply clears the code and shows a generic failure; failureCount is not
                // raised.
                if (response.isSuccessful()) {
                    handleVerificationResponse(response.body());
                } else {
                    resetEnteredCode();
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<OTPGenerationModel> call, Throwable t) {

                resetEnteredCode();
                LoadingDialog.dismiss();

                showAlert(
                        getString(R.string.failure_toast_message),
                        Types.MessageLevel.ERROR
                );
            }
        });
    }

    /**
     * Processes OTP verification API response.
     *
     * @param responseModel OTP verification response object.
     */
    private void handleVerificationResponse(OTPGenerationModel responseModel) {

        // A missing body or status clears the code and shows an unknown-error alert, leaving the
        // screen open.
        if (responseModel != null && responseModel.status != null) {

            // One intent serves every finishing branch; only success adds IS_SUCCESS, so callers
            // read false for any other outcome.
            Intent returnIntent = new Intent();

            if (responseModel.status.success) {

                returnIntent.putExtra("IS_SUCCESS", true);

                // The success message depends on the update type; a type matching none of the
                // three finishes nothing and the screen stays open.
                if (updateType.equalsIgnoreCase(Types.UpdateAction.MOBILE_UPDATE.toString())) {

                    finishWithResult(
                            returnIntent,
                            getString(R.string.msg_update_mobile_success)
                    );

                } else if (updateType.equalsIgnoreCase(Types.UpdateAction.EMAIL_UPDATE.toString())) {

                    // Only the email path re-identifies the user through GarrevexApplication before
                    // finishing.
                    GarrevexApplication.identifyZendeskUser(activity);

                    finishWithResult(
                            returnIntent,
                            getString(R.string.msg_update_email_success)
                    );

                } else if (updateType.equalsIgnoreCase(Types.UpdateAction.ADDRESS_UPDATE.toString())) {

                    finishWithResult(
                            returnIntent,
                            getString(R.string.msg_update_address_success)
                    );
                }

            } else if (responseModel.status.code.equalsIgnoreCase(
                    Types.AuthResult.MAINTENANCE_MODE.toString())) {

                // Maintenance clears the code without the shake used for wrong codes.
                enteredCode = "";
                updateDots();

                showMaintenanceDialog(false);

            } else if (!TextUtils.isEmpty(responseModel.status.message)) {

                // Session expiry, by code or by a message starting with "No user in session", goes
                // to login without setting a result.
                if (responseModel.status.code.equalsIgnoreCase(
                        Types.AuthResult.SESSION_EXPIRED.toString())
                        || responseModel.status.message.startsWith("No user in session")) {

                    redirectToLogin();

                } else if (responseModel.status.message.equalsIgnoreCase("Invalid OTP.")
                        || responseModel.status.message.equalsIgnoreCase("Validation failed.")) {

                    // A wrong code on attempts one or two shows an alert and allows a retry; on
                    // the third, when failureCount reaches 3, the screen closes with the
                    // invalid-OTP message and no success flag.
                    resetEnteredCode();

                    failureCount++;

                    if (failureCount >= 3) {

                        finishWithResult(
                                returnIntent,
                                getString(R.string.msg_invalid_otp)
                        );

                    } else {

                        showAlert(
                                getString(R.string.msg_invalid_otp),
                                Types.MessageLevel.ERROR
                        );
                    }

                } else if (responseModel.status.message.equalsIgnoreCase(
                        "Mobile Number already in use.")) {

                    // The server's in-use texts are mapped to the app's own messages, and the
                    // screen closes with them.
                    finishWithResult(
                            returnIntent,
                            getString(R.string.msg_mobile_inuse)
                    );

                } else if (responseModel.status.message.equalsIgnoreCase(
                        "Email already in use.")) {

                    finishWithResult(
                            returnIntent,
                            getString(R.string.msg_email_inuse)
                    );

                } else {

                    // Any other server message closes the screen and is passed to the caller as
                    // given.
                    finishWithResult(
                            returnIntent,
                            responseModel.status.message
                    );
                }

            } else {

                // An empty message keeps the screen open for another attempt.
                resetEnteredCode();

                showAlert(
                        getString(R.string.unknown_error_occurred),
                        Types.MessageLevel.ERROR
                );
            }

        } else {

            resetEnteredCode();

            showAlert(
                    getString(R.string.unknown_error_occurred),
                    Types.MessageLevel.ERROR
            );
        }
    }

    /**
     * Sends verification result back to previous screen.
     *
     * @param data Intent containing verification result.
     * @param message Message to display on previous screen.
     */
    private void finishWithResult(Intent data, String message) {

        // RESULT_OK is used for every outcome, so the callers' onActivityResult always forwards
        // the message; IS_SUCCESS alone tells success from failure.
        data.putExtra("MESSAGE", message);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Resets OTP entry state after failed verification.
     */
    private void resetEnteredCode() {

        // Called for wrong codes and failed requests; the maintenance branches clear the code
        // without the shake.
        enteredCode = "";
        shakeDotLayout();
        updateDots();
    }

    /**
     * Resends the OTP to the contact value being updated.
     *
     * Resend attempts are limited to five attempts.
     */
    @Override
    protected void onResendCode() {

        // The network is checked before the limit, so offline taps do not count.
        if (AppUtils.isNetworkAvailable(activity)) {

            // resendAttempts rises only on a successful resend, so counts 0 to 4 are allowed: five
            // resends in all, then the limit alert.
            if (resendAttempts < 5) {

                sendResendOtp();

            } else {

                showAlert(
                        getString(R.string.msg_resend_otp_limit),
                        Types.MessageLevel.ERROR
                );
            }

        } else {

            showAlert(
                    getString(R.string.msg_no_internet_connection),
                    Types.MessageLevel.ERROR
            );
        }
    }

    /**
     * Requests a new OTP using the mobile number
     * or email address being updated.
     */
    private void sendResendOtp() {

        LoadingDialog.show(activity);

        // For an address update both stay empty and only the type is sent.
        String mobile = "";
        String email = "";

        if (updateType.equalsIgnoreCase(Types.UpdateAction.MOBILE_UPDATE.toString())) {

            mobile = getIntent().getStringExtra("MOBILE");

        } else if (updateType.equalsIgnoreCase(Types.UpdateAction.EMAIL_UPDATE.toString())) {

            email = getIntent().getStringExtra("EMAIL");
        }

        // Locale language code, as in the first OTP request.
        String language = getResources().getConfiguration().locale.getLanguage();

        // Same argument order as the earlier screens: type, mobile, email, session, site,
        // language.
        ApiClient.getInstance().createService(ApiServices.MutatingApi.class).requestUpdateOtp(
                updateType,
                mobile,
                email,
                AppPreferences.getSessionId(activity),
                AppPreferences.getSite(activity),
                language
        ).enqueue(new Callback<OTPGenerationModel>() {

            @Override
            public void onResponse(Call<OTPGenerationModel> call,
                                   Response<OTPGenerationModel> response) {

                LoadingDialog.dismiss();

                // A non-2xx reply only shows an alert; the count is unchanged.
                if (response.isSuccessful()) {
                    handleResendResponse(response.body());
                } else {
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<OTPGenerationModel> call, Throwable t) {
                // A network failure shows an alert and counts no attempt.
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    /**
     * Processes resend OTP API response.
     */
    private void handleResendResponse(OTPGenerationModel responseModel) {

        if (responseModel != null && responseModel.status != null) {

            if (responseModel.status.success) {

                // Counted only here, so failed or rejected resends never use up the limit.
                resendAttempts++;

                showAlert(
                        getString(R.string.msg_resend_otp_success),
                        Types.MessageLevel.INFORMATION
                );

            } else if (responseModel.status.code.equalsIgnoreCase(
                    Types.AuthResult.MAINTENANCE_MODE.toString())) {

                // The typed code is cleared before the maintenance dialog, as in verification.
                enteredCode = "";
                updateDots();

                showMaintenanceDialog(false);

            } else if (!TextUtils.isEmpty(responseModel.status.message)) {

                // Session expiry goes to login, as in the other handlers.
                if (responseModel.status.code.equalsIgnoreCase(
                        Types.AuthResult.SESSION_EXPIRED.toString())
                        || responseModel.status.message.startsWith("No user in session")) {

                    redirectToLogin();

                } else if (responseModel.status.message.equalsIgnoreCase(
                        "Mobile Number already in use.")) {

                    // Unlike verification, in-use replies here only alert and keep the screen
                    // open.
                    showAlert(
                            getString(R.string.msg_mobile_inuse),
                            Types.MessageLevel.INFORMATION
                    );

                } else if (responseModel.status.message.equalsIgnoreCase(
                        "Email already in use.")) {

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

            } else {

                // An empty message gives the unknown-error alert, and the typed code is kept.
                showAlert(
                        getString(R.string.unknown_error_occurred),
                        Types.MessageLevel.ERROR
                );
            }

        } else {

            showAlert(
                    getString(R.string.unknown_error_occurred),
                    Types.MessageLevel.ERROR
            );
        }
    }
}
