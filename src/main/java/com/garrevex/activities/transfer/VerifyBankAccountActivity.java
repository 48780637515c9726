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
import com.garrevex.model.BankAccount;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types.AuthResult;
import com.garrevex.util.Types.MessageLevel;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Confirms a linked account by submitting two amounts typed by the user. It reads the account from
 * the BANK_ACCOUNT extra and replies with IS_SUCCESS, which MoveMoneyHomeActivity handles under
 * request code 18.
 */
public class VerifyBankAccountActivity extends BaseActivity {

    private EditText firstAmountEdit;
    private EditText secondAmountEdit;
    private Button verifyButton;
    
    private BankAccount bankAccount;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_verify_bank_account);
        
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        
        // Bind views
        bindViews();
        
        // Load the account details
        loadBankAccount();
    }
    
    /**
     * Loads the bank account and sets the titles
     */
    private void loadBankAccount() {
        // This stays empty when the extra or its last four digits are missing, so the subtitle
        // still formats.
        String lastFourDigits = "";
        
        // Get the bank account
        bankAccount = (BankAccount) getIntent().getSerializableExtra("BANK_ACCOUNT");
        
        if (bankAccount != null && !TextUtils.isEmpty(bankAccount.accountLastFour)) {
            lastFourDigits = bankAccount.accountLastFour;
        }
        
        // Update the subtitle with the last four digits
        String subTitle = String.format(getString(R.string.verify_fund_account_subtitle), lastFourDigits);
        
        // Set the title
        setTitles(getString(R.string.verify_fund_account_colored_title),
                getString(R.string.verify_fund_account_black_title), 
                subTitle);
    }
    
    /**
     * Binds the views 
     */
    private void bindViews() {
        firstAmountEdit = findViewById(R.id.firstAmountEdit);
        secondAmountEdit = findViewById(R.id.secondAmountEdit);
        
        // Set the text change listeners
        firstAmountEdit.addTextChangedListener(amountWatcher); 
        // One watcher serves both fields, so editing either one revalidates both. The watcher is a
        // field initializer, so it already exists when this runs.
        secondAmountEdit.addTextChangedListener(amountWatcher);
        
        // Get to verify button
        verifyButton = findViewById(R.id.verifyBtn);
        
        // Set the click listener for the verify button
        verifyButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Validation runs again on tap, which also resets the button state.
                if (validateAmounts()) {
                    if (AppUtils.isNetworkAvailable(activity)) {                        
                        // If everything is valid make the REST call to submit the verification
                        if (GarrevexApplication.cardDetails != null && bankAccount != null) {
                            // Hide the soft keyboard
                            hideKeyboard(firstAmountEdit.hasFocus() ? firstAmountEdit : secondAmountEdit);
                            
                            // This is skipped silently when the card details or the account are
                            // missing.
                            submitVerification();
                        }
                    }
                    else {
                        showAlert(getString(R.string.msg_no_internet_connection), MessageLevel.ERROR);  
                    }               
                }
            }
        });
        
        // Disable the verify button initially
        setViewEnabled(verifyButton, false);
    }
    
    /**
     * The text watcher for validating the amount fields 
     */
    private final TextWatcher amountWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            validateAmounts();
        }
    };
    
    /**
     * Validates the amounts
     * 
     * @return boolean
     */
    private boolean validateAmounts() {
        boolean isValid = false;
        
        // Each trimmed field needs at least two characters, and the content itself is not checked.
        // For example, "5" fails while "05" or "ab" passes.
        if (TextUtils.isEmpty(firstAmountEdit.getText().toString().trim()) ||                
                firstAmountEdit.getText().toString().trim().length() < 2 ||
                TextUtils.isEmpty(secondAmountEdit.getText().toString().trim()) || 
                secondAmountEdit.getText().toString().trim().length() < 2) {
            // Either the first or second amount is not valid
            isValid = false;
        }
        else {
            // Both the amounts are valid
            isValid = true;
        }
                
        // Every call enables or disables the verify button to match the result.
        setViewEnabled(verifyButton, isValid);
        
        return isValid;
    }
    
    /**
     * Submits the verification
     */
    private void submitVerification() {
        // Show loading indicator
        LoadingDialog.show(activity);
        
        // Make the REST call to verify the account
        ApiClient.getInstance().createService(ApiServices.MutatingApi.class)            
                .confirmExternalAccount(GarrevexApplication.cardDetails.cardId, 
                        GarrevexApplication.cardDetails.cardLastFour, 
                        bankAccount.accountId, 
                        bankAccount.accountLastFour, 
                        firstAmountEdit.getText().toString().trim(), 
                        secondAmountEdit.getText().toString().trim(), 
                        AppPreferences.getSessionId(activity), 
                        AppPreferences.getSite(activity)).enqueue(new Callback<AddAccountResponse>() {

            @Override
            public void onResponse(
                    Call<AddAccountResponse> call, 
                    Response<AddAccountResponse> response) {
                // A non-2xx status or a failure only dismisses the loading dialog and keeps the
                // screen open.
                LoadingDialog.dismiss();
                
                if (response.isSuccessful()) {
                    // Handle the verify account response 
                    handleVerifyResponse(response.body());
                }
            }

            @Override
            public void onFailure(Call<AddAccountResponse> call, Throwable t) {
                // Hide the progress
                LoadingDialog.dismiss();                
            }
        });
    }
    
    /**
     * Handles the verify response 
     * 
     * @param response
     */
    private void handleVerifyResponse(AddAccountResponse response) {
        if (response.status.success) {
            // Finish with success result
            finishWithResult(true);
        }
        else {
            // Session expiry and maintenance leave this screen without a result. Other failures
            // finish with IS_SUCCESS false only when the server sent a message; otherwise the
            // screen stays open. The message itself is not passed back.
            if (response.status.code.equalsIgnoreCase(AuthResult.SESSION_EXPIRED.toString())) {
                // Redirect to login screen
                redirectToLogin();
            }
            else if (response.status.code.equalsIgnoreCase(AuthResult.MAINTENANCE_MODE.toString())) {
                // Show maintenance mode
                showMaintenanceDialog(false);
            }
            else if (!response.status.success && 
                    !TextUtils.isEmpty(response.status.message)) {                
                finishWithResult(false);
            }            
        }
    }
    
    /**
     * Finishes with result 
     * 
     * @param isSuccess
     */
    private void finishWithResult(boolean isSuccess) {               
        // Send the result to the calling activity
        Intent resultIntent = new Intent();
        // The result code is always RESULT_OK; success or failure travels only in IS_SUCCESS.
        resultIntent.putExtra("IS_SUCCESS", isSuccess);
        setResult(RESULT_OK, resultIntent);
        
        // Finish the activity
        finish();
    }
}
