/*
 * Takes a bank routing number for the account type received as the "ACCOUNT_TYPE" extra and passes
 * both to EnterBankAccountNumberActivity under request code 16. A text watcher enables Next only
 * while the trimmed entry is exactly 9 characters long, and a click checks the network and
 * validates again before moving on. When the account-number screen returns RESULT_OK with data,
 * this screen passes its IS_SUCCESS value to its own caller and finishes, so the outcome travels
 * back through each screen in turn.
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
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;

public class EnterBankRoutingNumberActivity extends BaseActivity
{
    // Views
    private EditText routingNumberEdit;
    private Button nextButton;

    // Account type ("S" or "D")
    private String accountType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_bank_routing_number);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));

        bindBackButton();
        setTitles(getString(R.string.routing_number_colored_title),
                getString(R.string.routing_number_black_title),
                getString(R.string.routing_number_subtitle));
        bindViews();
        loadIntentExtras();
    }

    /**
     * Loads the account type from the intent extras
     */
    private void loadIntentExtras()
    {
        // Can be null if the caller left it out; it is forwarded unchanged.
        accountType = getIntent().getStringExtra("ACCOUNT_TYPE");
    }

    /**
     * Binds the views
     */
    private void bindViews()
    {
        routingNumberEdit = findViewById(R.id.routingNumberEdit);
        routingNumberEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s)
            {
                validateRoutingNumber();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });

        nextButton = findViewById(R.id.nextBtn);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // If internet is not available, show the error to the user
                if (!AppUtils.isNetworkAvailable(activity))
                {
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                }
                else
                {
                    // Validates again on click, which also resets the button state, before the
                    // trimmed text is forwarded.
                    if (validateRoutingNumber())
                    {
                        Intent intent = new Intent(activity, EnterBankAccountNumberActivity.class);
                        intent.putExtra("ACCOUNT_TYPE", accountType);
                        // The trimmed value is forwarded, the same text whose length
                        // validateRoutingNumber checked.
                        intent.putExtra("ROUTING_NUMBER", routingNumberEdit.getText().toString().trim());

                        startActivityForResult(intent, 16);
                        applySlideInAnimation(activity);
                    }
                }
            }
        });

        setViewEnabled(nextButton, false);
    }

    /**
     * Checks that the routing number has 9 characters and enables/disables the next button
     */
    private boolean validateRoutingNumber()
    {
        boolean isValid = false;
        // Only the trimmed length is checked: 8 characters keep Next disabled, and any 9
        // characters enable it.
        if (!TextUtils.isEmpty(routingNumberEdit.getText().toString().trim()) &&
                routingNumberEdit.getText().toString().trim().length() == 9)
            isValid = true;

        setViewEnabled(nextButton, isValid);

        return isValid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing IS_SUCCESS extra is relayed as false.
        if (requestCode == 16 && resultCode == RESULT_OK && data != null)
        {
            Intent intent = new Intent();
            intent.putExtra("IS_SUCCESS", data.getBooleanExtra("IS_SUCCESS", false));

            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
