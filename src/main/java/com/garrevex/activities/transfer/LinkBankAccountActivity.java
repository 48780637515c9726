/*
 * Shows the last, summary screen of account linking, with no way out but its submit button: the
 * back arrow is hidden and the system back press does nothing. Submitting returns RESULT_OK with
 * IS_SUCCESS true, which EnterBankAccountNumberActivity and then EnterBankRoutingNumberActivity
 * pass back to their own callers.
 */
package com.garrevex.activities.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

public class LinkBankAccountActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_bank_account);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));

        bindBackButton();
        // Hidden after bindBackButton has run, so the user cannot leave this screen through the
        // header arrow.
        this.backImageView.setVisibility(View.GONE);
        setTitles(getString(R.string.link_account_summary_colored_title),
                getString(R.string.link_account_summary_black_title));
        bindSubmitButton();
    }

    /**
     * Binds the submit button
     */
    private void bindSubmitButton()
    {
        Button submitButton = findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent();
                // EnterBankAccountNumberActivity reads this flag and forwards it to its own
                // caller.
                intent.putExtra("IS_SUCCESS", true);

                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {}
}
