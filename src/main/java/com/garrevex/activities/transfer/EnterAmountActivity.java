/*
 * Lets the user enter a whole-number transfer amount for the bank account passed in the
 * "BANK_ACCOUNT" extra, shows that account's institution name and masked type, and opens
 * ConfirmTransferActivity with the account and amount. Every edit runs validateAmount through
 * amountWatcher, which enables Next only for a positive number. Tapping Next checks the network,
 * uses the submitting flag to block repeat taps, and compares the amount with the global card
 * balance before opening the confirm screen. When the confirm screen returns RESULT_OK, this
 * screen returns RESULT_OK to its own caller and closes.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.BankAccount;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types;

/**
 * One onClick serves both the change link and the Next button, and tells them apart by view id.
 */
public class EnterAmountActivity extends BaseActivity implements View.OnClickListener
{
    // Views
    private EditText amountEdit;
    private TextView accountTypeView, bankNameView, toFromLabel;
    private Button nextButton;

    // Request code for confirm transfer result
    private final int requestCode = 1;

    // Selected bank account
    private BankAccount bankAccount;

    // Prevents the user from opening the confirm transfer screen
    // multiple times
    private boolean submitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_amount);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));

        bindBackButton();
        bindViews();
        // Runs after bindViews because it writes to toFromLabel and the account views, which are
        // only found there.
        loadAccountFromIntent();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Cleared on each return to this screen so that backing out of the confirm screen lets
        // Next open it again; onClick sets the flag before starting that screen.
        submitting = false;
    }

    /**
     * Loads the bank account from the intent extras and updates the account details to the views
     */
    private void loadAccountFromIntent()
    {
        toFromLabel.setText(R.string.transfer_amount_to_label);
        // A missing extra gives null, which showAccountDetails skips and which onClick treats as a
        // reason not to proceed.
        bankAccount = (BankAccount) getIntent().getSerializableExtra("BANK_ACCOUNT");

        setTitles(getString(R.string.transfer_amount_colored_title), getString(R.string.transfer_amount_black_title));
        showAccountDetails(bankAccount);
    }

    /**
     * Updates the account details to the views
     */
    private void showAccountDetails(BankAccount bankAccount)
    {
        if (bankAccount != null)
        {
            bankNameView.setText(TextUtils.isEmpty(bankAccount.abaInstitutionName) ? "" : bankAccount.abaInstitutionName);

            String accountTypeValue = "";
            if (!TextUtils.isEmpty(bankAccount.accountType))
            {
                // Type codes are compared case-insensitively with Types.Choice D and S; any other
                // code leaves the label empty.
                if (bankAccount.accountType.equalsIgnoreCase(Types.Choice.D.toString()))
                    accountTypeValue = getString(R.string.account_type_checking);
                else if (bankAccount.accountType.equalsIgnoreCase(Types.Choice.S.toString()))
                    accountTypeValue = getString(R.string.account_type_savings);
            }

            // Example: type "D" and last four "1234" give the checking label followed by "
            // ***1234"; an unrecognised type with last four "1234" gives just " ***1234".
            if (!TextUtils.isEmpty(bankAccount.accountType) && !TextUtils.isEmpty(bankAccount.accountLastFour))
            {
                accountTypeValue = accountTypeValue + " ***" + bankAccount.accountLastFour;
            }

            accountTypeView.setText(accountTypeValue);
        }
    }

    /**
     * Binds the views
     */
    private void bindViews()
    {
        toFromLabel = findViewById(R.id.toFromText);
        bankNameView = findViewById(R.id.bankNameText);
        accountTypeView = findViewById(R.id.accountTypeAndNumberText);
        TextView changeButton = findViewById(R.id.changeText);
        amountEdit = findViewById(R.id.amountEdit);
        amountEdit.addTextChangedListener(amountWatcher);

        nextButton = findViewById(R.id.nextBtn);

        changeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        // Next starts disabled; amountWatcher enables it once the field holds a positive number.
        setViewEnabled(nextButton, false);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.changeText:
            {
                // The change link closes this screen to go back to account selection, but only
                // while online; offline it stays open and shows the error.
                if (AppUtils.isNetworkAvailable(activity))
                    finish();
                else
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);

                break;
            }
            case R.id.nextBtn:
            {
                // If internet is not available, hide the keyboard and show the error message
                if (!AppUtils.isNetworkAvailable(activity))
                {
                    hideKeyboard(amountEdit);
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                }
                else
                {
                    // Ignores taps while the confirm screen is already being opened; the flag is
                    // cleared in onResume or when the balance check fails.
                    if (submitting)
                        return;

                    submitting = true;

                    boolean isAmountValid = validateAmount();
                    // Proceeds only when the amount is positive and both the global card details
                    // and the account are loaded; otherwise validateAmount has just disabled Next,
                    // or nothing visible happens and submitting stays set until the next onResume.
                    if (isAmountValid && GarrevexApplication.cardDetails != null && bankAccount != null)
                    {
                        long amount = Long.parseLong(amountEdit.getText().toString().trim());
                        // The comparison is strictly less-than: with a balance of 50, an amount of
                        // 75 shows the dialog with the balance formatted to 2 decimal places,
                        // while an amount of 50 goes through.
                        if (GarrevexApplication.cardDetails.balance.value < amount)
                        {
                            // Cleared so that the user can edit the amount and tap Next again
                            // without leaving the screen.
                            submitting = false;

                            AlertDialogHelper.showInformationDialog(activity,
                                    getString(R.string.transfer_amount_exceed_title),
                                    String.format(getString(R.string.transfer_amount_exceed_msg),
                                            CommonUtils.formatCurrency(GarrevexApplication.cardDetails.balance.value, 2)),
                                    getString(R.string.cancel_button),
                                    ContextCompat.getColor(activity, R.color.popup_ok),
                                    false, null);
                        }
                        else
                        {
                            hideKeyboard(amountEdit);

                            Intent intent = new Intent(activity, ConfirmTransferActivity.class);
                            intent.putExtra("BANK_ACCOUNT", bankAccount);
                            // The confirm screen receives the account under "BANK_ACCOUNT" and the
                            // amount as a long under "amount".
                            intent.putExtra("amount", amount);

                            startActivityForResult(intent, requestCode);
                            applySlideInAnimation(activity);
                        }
                    }
                }

                break;
            }
        }
    }

    /**
     * Validates the amount and enables/disables the next button
     */
    private boolean validateAmount()
    {
        boolean isValid = false;
        // The empty check comes first, so parseLong only sees non-empty text; "" and "0" are
        // invalid, and "25" is valid.
        if (!TextUtils.isEmpty(amountEdit.getText().toString().trim()) &&
                Long.parseLong(amountEdit.getText().toString().trim()) > 0)
            isValid = true;


        // Enable or disable next button
        setViewEnabled(nextButton, isValid);

        return isValid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for the request started here is passed on; any other result leaves this
        // screen open so another amount can be entered.
        if (requestCode == this.requestCode && resultCode == RESULT_OK)
        {
            // Sends the success result back to the caller
            setResult(RESULT_OK);

            finish();
        }
    }

    /**
     * Input watcher that automatically calls {@link #validateAmount()} when
     * the text changes
     */
    private final TextWatcher amountWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s)
        {
            // Runs after each edit, so Next's enabled state follows the field as the user types.
            validateAmount();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
    };
}
