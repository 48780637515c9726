/*
 * Collects the last four digits of a card and of an SSN, then asks the server to validate the
 * cardholder and routes on its answer. Continue is enabled only while both trimmed fields hold
 * four characters. A click sends both values with the session id and site through
 * validateCardholder. A card waiting for activation leads to CardPinActivity, whose result comes
 * back through onActivityResult and is either relayed to the caller or replaced by a fresh home
 * screen. requestInFlight blocks duplicate submissions, and two separate counters close the screen
 * after three failures, returning an ERROR extra with RESULT_OK.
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
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.BottomMenuActivity;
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

public class ValidateCardholderActivity extends BaseActivity implements View.OnClickListener {

    private EditText cardLastFourInput;

    private EditText ssnLastFourInput;

    private Button continueButton;

    /**
     * Filled from the CARD_ACCOUNT_ID extra at each submission rather than in onCreate, and sent
     * as the account to validate.
     */
    private String cardAccountId;

    /**
     * Used when ACCOUNT_LIST is anything other than "MANAGE_CARD"; onActivityResult relays
     * CardPinActivity's result to this screen's caller for this code.
     */
    private final int cardPinRequestCode = 12;

    /**
     * Used when ACCOUNT_LIST is "MANAGE_CARD"; a RESULT_OK for this code resets the task to
     * BottomMenuActivity instead of relaying.
     */
    private final int manageCardRequestCode = 13;

    /**
     * Counts responses that are not successful and are neither session expiry nor maintenance. It
     * is never reset, so three such answers in one visit end the screen.
     */
    private int verifyFailureCount = 0;

    /**
     * Counts successful responses whose first account is not waiting for activation. It is kept
     * apart from verifyFailureCount, so each needs its own three hits.
     */
    private int cardNotFoundCount = 0;

    /**
     * Read from the ACCOUNT_LIST extra at submission; only the exact value "MANAGE_CARD" changes
     * which request code is used.
     */
    private String accountListSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_cardholder);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.validate_cardholder_colored_title),
                getString(R.string.validate_cardholder_black_title),
                getString(R.string.validate_cardholder_subtitle));
        bindViews();
    }

    private void bindViews() {
        backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes whichever field holds focus; when neither does, the SSN field is used.
                hideKeyboard(cardLastFourInput.hasFocus() ? cardLastFourInput : ssnLastFourInput);
                finish();
            }
        });
        cardLastFourInput = findViewById(R.id.cardLastFourEdit);
        ssnLastFourInput = findViewById(R.id.ssnLastFourEdit);
        continueButton = findViewById(R.id.continueBtn);
        setViewEnabled(continueButton, false);
        cardLastFourInput.addTextChangedListener(inputWatcher);
        ssnLastFourInput.addTextChangedListener(inputWatcher);
        continueButton.setOnClickListener(this);
        requestInFlight = false;
    }

    /**
     * True from a valid click until the response is handled. Error paths clear it, but opening
     * CardPinActivity, redirecting to login or showing maintenance leave it set until onResume.
     */
    private boolean requestInFlight;

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the guard when the user comes back, for example from CardPinActivity, so Continue
        // works again.
        requestInFlight = false;
    }

    @Override
    public void onClick(View view) {
        // validateInputs runs first and also refreshes the button, so a stale enabled state cannot
        // submit short input.
        if (validateInputs() && !requestInFlight) {
            if (AppUtils.isNetworkAvailable(activity)) {
                requestInFlight = true;
                hideKeyboard(cardLastFourInput.hasFocus() ? cardLastFourInput : ssnLastFourInput);
                submitVerification();
            } else {
                showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
            }
        }
    }

    /**
     * Re-validates on every keystroke in either field so the button state follows the text.
     */
    private final TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            validateInputs();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    // Both fields need exactly four digits before continuing is allowed
    private boolean validateInputs() {
        // Only the trimmed length is tested, so " 1234 " passes and "123" keeps Continue disabled.
        boolean enable = !TextUtils.isEmpty(cardLastFourInput.getText().toString().trim()) &&
                cardLastFourInput.getText().toString().trim().length() == 4 &&
                !TextUtils.isEmpty(ssnLastFourInput.getText().toString().trim()) &&
                ssnLastFourInput.getText().toString().trim().length() == 4;
        setViewEnabled(continueButton, enable);
        return enable;
    }

    private void submitVerification() {
        // Extras are read here at each submission, so they only need to be present by the first
        // click.
        cardAccountId = getIntent().getStringExtra("CARD_ACCOUNT_ID");
        accountListSource = getIntent().getStringExtra("ACCOUNT_LIST");
        LoadingDialog.show(activity);
        String cardLastFour = cardLastFourInput.getText().toString().trim();
        String ssnLastFour = ssnLastFourInput.getText().toString().trim();
        // The call is queued asynchronously; Retrofit delivers onResponse and onFailure on the
        // Android main thread, so they can touch views.
        ApiClient.getInstance().createService(ApiServices.MutatingApi.class)
                .validateCardholder(cardAccountId, cardLastFour, ssnLastFour,
                        AppPreferences.getSessionId(activity), AppPreferences.getSite(activity))
                .enqueue(new Callback<VerifyPasswordResponse>() {
                    @Override
                    public void onResponse(Call<VerifyPasswordResponse> call, Response<VerifyPasswordResponse> response) { // called upon receiving a response
                        LoadingDialog.dismiss();
                        if (response.isSuccessful()) {
                            handleVerifyResponse(response.body());
                        } else {
                            // A non-2xx HTTP status gets a generic alert and allows a retry.
                            requestInFlight = false;
                            showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<VerifyPasswordResponse> call, Throwable t) {
                        LoadingDialog.dismiss();
                        // A transport failure only clears the dialog and the guard; no message is
                        // shown.
                        requestInFlight = false;
                    }
                });
    }

    private void handleVerifyResponse(VerifyPasswordResponse response) {
        if (response != null && response.status != null) {
            if (response.status.success) {
                // Only the first account in payrollCardAccount is checked, by comparing its status
                // code string with CARD_WAITING_FOR_ACTIVATION.
                if (Types.CardStatus.CARD_WAITING_FOR_ACTIVATION.toString().equals(response.payrollCardAccount.get(0).cardStatusCode)) {
                    Intent intent = new Intent(activity, CardPinActivity.class);
                    intent.putExtra("VERIFICATION_TOKEN", response.verificationToken);
                    // Forwards the typed card digits and the card id returned by the server rather
                    // than the incoming extra, plus "from" set to true.
                    intent.putExtra("CARD_LAST_FOUR", cardLastFourInput.getText().toString().trim());
                    intent.putExtra("CARD_ACCOUNT_ID", response.payrollCardAccount.get(0).cardId);
                    intent.putExtra("from", true);
                    if ("MANAGE_CARD".equals(accountListSource)) {
                        startActivityForResult(intent, manageCardRequestCode);
                    } else {
                        startActivityForResult(intent, cardPinRequestCode);
                    }
                    applySlideInAnimation(activity);
                } else {
                    // Example: the first and second mismatches show an alert, and the third
                    // finishes with RESULT_OK and an ERROR message for the caller to display.
                    cardNotFoundCount++;
                    if (cardNotFoundCount >= 3) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("ERROR", getString(R.string.msg_no_card_for_activation));
                        setResult(Activity.RESULT_OK, returnIntent);
                        finish();
                    } else {
                        showAlert(getString(R.string.msg_no_card_for_activation), Types.MessageLevel.ERROR);
                    }
                    // Reset even when the screen is finishing, so any late click is not blocked.
                    requestInFlight = false;
                }
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())) {
                redirectToLogin();
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(false);
            } else {
                // Same three-strike pattern as cardNotFoundCount, but with the identity-failure
                // message.
                verifyFailureCount = verifyFailureCount + 1;
                if (verifyFailureCount >= 3) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("ERROR", getString(R.string.msg_verify_identity_failed));
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                } else {
                    showAlert(getString(R.string.msg_verify_identity_failed), Types.MessageLevel.ERROR);
                }
                requestInFlight = false;
            }
        } else {
            // A null body or a missing status is reported generically and allows a retry.
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            requestInFlight = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only RESULT_OK is acted on. A non-empty ERROR from the PIN screen is passed up,
            // otherwise a bare RESULT_OK is returned; any other result leaves this screen open.
            case cardPinRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && !TextUtils.isEmpty(data.getStringExtra("ERROR"))) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("ERROR", data.getStringExtra("ERROR"));
                        setResult(Activity.RESULT_OK, returnIntent);
                    } else {
                        setResult(Activity.RESULT_OK);
                    }
                    finish();
                }
                break;
            case manageCardRequestCode:
                if (resultCode == Activity.RESULT_OK) {
                    Intent homeIntent = new Intent(activity, BottomMenuActivity.class);
                    // These flags clear the whole task so the home screen becomes the only
                    // activity, and finish() removes this one as well.
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(homeIntent);
                    finish();
                    applySlideInAnimation(activity);
                }
                break;
        }
    }
}
