/*
 * Collects a bank account number twice for the account type and routing number received as
 * "ACCOUNT_TYPE" and "ROUTING_NUMBER" extras, then sends them through addExternalAccount along
 * with the global card's id and last four and the stored session id and site. Both fields share
 * one watcher that enables Next while the first entry has at least 3 characters and the second is
 * not empty; the two entries must match only when Next is tapped. A successful response opens
 * LinkBankAccountActivity with request code 16, and that screen's IS_SUCCESS result is passed back
 * to this screen's caller. The submitting flag blocks a second request while one is in flight, and
 * each error path shown here clears it.
 */
package com.garrevex.activities.transfer;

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
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.AddAccountResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Only nextButton is registered with this listener, so onClick does not check the view id.
 */
public class EnterBankAccountNumberActivity extends BaseActivity implements View.OnClickListener
{
    // Views
    private EditText accountNumberEdit, verifyAccountNumberEdit;
    private Button nextButton;

    // Account type ("S" or "D")
    private String accountType;

    // Bank routing number
    private String routingNumber;

    // Prevents the user from clicking add account multiple times
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_bank_account_number);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));

        bindBackButton();
        setTitles(getString(R.string.account_number_colored_title),
                getString(R.string.account_number_black_title),
                getString(R.string.account_number_subtitle));
        bindViews();
        loadIntentExtras();
    }

    /**
     * Loads the account type and routing number from the intent
     */
    private void loadIntentExtras()
    {
        submitting = false;

        // Either extra may be null if the caller left it out; both are passed unchanged to the API
        // and to the next screen.
        accountType = getIntent().getStringExtra("ACCOUNT_TYPE");
        routingNumber = getIntent().getStringExtra("ROUTING_NUMBER");
    }

    /**
     * Binds the views
     */
    private void bindViews()
    {
        accountNumberEdit = findViewById(R.id.accountNumberEdit);
        verifyAccountNumberEdit = findViewById(R.id.verifyAccountNumberEdit);

        // Both fields share the watcher, so editing either one re-evaluates the pair.
        accountNumberEdit.addTextChangedListener(textWatcher);
        verifyAccountNumberEdit.addTextChangedListener(textWatcher);

        nextButton = findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(this);

        setViewEnabled(nextButton, false);
    }

    @Override
    public void onClick(View view)
    {
        // Checks network connectivity
        if (!AppUtils.isNetworkAvailable(activity))
        {
            // Hides the keyboard if shown
            hideKeyboard(accountNumberEdit.hasFocus() ? accountNumberEdit : verifyAccountNumberEdit);
            showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
        }
        else
        {
            // Calling validateInputs again also refreshes Next's enabled state; a failed check
            // shows no message.
            if (validateInputs())
            {
                // The comparison is exact and case-sensitive after trimming: "12345" and " 12345 "
                // match, while "12345" and "12354" show the mismatch alert.
                if (accountNumberEdit.getText().toString().trim().equals(verifyAccountNumberEdit.getText().toString().trim()))
                {
                    // If card details are not null, submits the account
                    if (GarrevexApplication.cardDetails != null)
                    {
                        // Hides the keyboard from whichever field has focus, falling back to the
                        // verify field.
                        hideKeyboard(accountNumberEdit.hasFocus() ? accountNumberEdit : verifyAccountNumberEdit);
                        // Called only after the null check above, because submitAccount reads
                        // cardId and cardLastFour from the global card details.
                        submitAccount();
                    }
                    else
                        showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
                else
                {
                    showAlert(getString(R.string.msg_account_number_mismatch), Types.MessageLevel.ERROR);
                }
            }
        }
    }

    /**
     * Verifies the inputs and enables/disables the next button
     */
    private boolean validateInputs()
    {
        boolean isValid = false;
        // Example: "12" fails the 3-character minimum, while "123" passes with any non-empty
        // verify entry, even a different one, because matching is checked only on click.
        if (!TextUtils.isEmpty(accountNumberEdit.getText().toString().trim()) &&
                accountNumberEdit.getText().toString().trim().length() >= 3 &&
                !TextUtils.isEmpty(verifyAccountNumberEdit.getText().toString().trim()))
            isValid = true;

        setViewEnabled(nextButton, isValid);

        return isValid;
    }

    /**
     * Adds the bank account to the card
     */
    private void submitAccount()
    {
        // If the request is already submitting, do not proceed
        if (submitting)
            return;

        // Marks the request as submitting
        submitting = true;

        // Shows the loading dialog
        LoadingDialog.show(activity);

        // Adds an external account
        ApiServices.MutatingApi mutatingApi = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        // The account number is trimmed here exactly as it was compared on click. Retrofit on
        // Android delivers these callbacks on the main thread by default, which is why they update
        // dialogs and views directly.
        mutatingApi.addExternalAccount(GarrevexApplication.cardDetails.cardId,
                GarrevexApplication.cardDetails.cardLastFour,
                accountType,
                accountNumberEdit.getText().toString().trim(),
                routingNumber,
                AppPreferences.getSessionId(activity),
                AppPreferences.getSite(activity))
                .enqueue(new Callback<AddAccountResponse>()
                {
                    // A non-2xx response or a failure clears the flag and shows an error.
                    @Override
                    public void onResponse(Call<AddAccountResponse> call, Response<AddAccountResponse> response)
                    {
                        // Hides the loading dialog
                        LoadingDialog.dismiss();

                        // If the request was successful, handles the response
                        if (response.isSuccessful())
                            handleAddAccountResponse(response.body());
                        else
                        {
                            // An HTTP error clears the flag so that Next can send the request
                            // again.
                            submitting = false;
                            showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<AddAccountResponse> call, Throwable t)
                    {
                        // If the request has failed, sets the submitting flag
                        // back to false, hides the loading dialog and shows an error
                        submitting = false;
                        LoadingDialog.dismiss();
                        showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                    }
                });
    }

    /**
     * Called when the add account API returns a response
     */
    private void handleAddAccountResponse(AddAccountResponse response)
    {
        // On success the link screen receives the same type, routing number and trimmed account
        // number that were sent to the API.
        if (response.status.success)
        {
            Intent intent = new Intent(activity, LinkBankAccountActivity.class);
            intent.putExtra("ACCOUNT_TYPE", accountType);
            intent.putExtra("ROUTING_NUMBER", routingNumber);
            intent.putExtra("ACCOUNT_NUMBER", accountNumberEdit.getText().toString().trim());

            // Request code 16 matches the check in onActivityResult.
            startActivityForResult(intent, 16);
            applySlideInAnimation(activity);
        }
        else
        {
            // Cleared before branching, so any rejected response allows another attempt.
            submitting = false;

            // Redirects to login if session has expired
            if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString()))
                redirectToLogin();
            else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString()))
                showMaintenanceDialog(false);
            else if (!response.status.success && !TextUtils.isEmpty(response.status.message))
            {
                // Only a rejection with a non-empty message closes this screen, returning
                // RESULT_OK with IS_SUCCESS false; the message itself is not passed on. A
                // rejection with an empty message and an unhandled code leaves the screen open
                // with no alert.
                Intent intent = new Intent();
                intent.putExtra("IS_SUCCESS", false);

                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires data that is not null; LinkBankAccountActivity returns IS_SUCCESS true, and a
        // missing extra defaults to false.
        if (requestCode == 16 && resultCode == RESULT_OK && data != null)
        {
            Intent intent = new Intent();
            intent.putExtra("IS_SUCCESS", data.getBooleanExtra("IS_SUCCESS", false));

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Input watcher that automatically calls {@link #validateInputs()} when
     * the text changes
     */
    private final TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Keeps Next's enabled state in step with both fields after every edit.
            validateInputs();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
    };
}
