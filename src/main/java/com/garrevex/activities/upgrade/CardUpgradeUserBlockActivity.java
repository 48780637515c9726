/*
 * Shows that the user is blocked. The titles and separator use the locked color, and the subtitle
 * is formatted with the support email passed in the intent. Go Back sends the user to login, and
 * the back key is ignored.
 */
package com.garrevex.activities.upgrade;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

/**
 * ********************************************************************************************
 * @Purpose : This class is depicting the user is blocked from further processing
 *********************************************************************************************
 */

public class CardUpgradeUserBlockActivity extends BaseActivity implements View.OnClickListener
{
    private TextView coloredTitle;
    private TextView blackTitle;
    private View separator;
    private TextView subTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_block);

        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindViews();
        populateContent();
    }

    private void populateContent()
    {
        coloredTitle.setText(getString(R.string.user_blocked_colored_title));
        coloredTitle.setTextColor(ContextCompat.getColor(activity, R.color.locked_text_color));

        blackTitle.setText(getString(R.string.user_blocked_black_title));

        separator.setBackgroundColor(ContextCompat.getColor(activity, R.color.locked_text_color));
        // When the extra is absent this is null, and String.format then writes "null" into the
        // subtitle.
        String customerSupportEmail = getIntent().getStringExtra("CUSTOMER_SUPPORT_EMAIL");

        subTitle.setText(String.format(getString(R.string.user_blocked_subtitle), customerSupportEmail));
        // Needed so that link spans in the formatted subtitle respond to taps.
        subTitle.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindViews()
    {
        coloredTitle = findViewById(R.id.coloredTitleText);
        blackTitle = findViewById(R.id.blackTitleText);
        separator = findViewById(R.id.separatorView);
        subTitle = findViewById(R.id.subTitleText);
        findViewById(R.id.goBackBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.goBackBtn:
                // Calls the login redirect with an empty string argument.
                redirectToLogin("");
                break;
        }
    }

    /**
     * Left empty without calling super, so the back press does nothing and Go Back is the way off
     * this screen.
     */
    @Override
    public void onBackPressed()
    {

    }
}
