/*
 * Final success screen of the card upgrade. It reads the card's last four digits and the "from"
 * flag from its intent and styles its titles and separator with the success color. Next opens the
 * alert preference screen with both values, returns RESULT_OK and finishes, so the screens that
 * opened it close in turn. The back key is ignored, so Next is the only way forward.
 */
package com.garrevex.activities.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.util.AppPreferences;

/**
 * ********************************************************************************************
 * @Purpose : This class is used to show the success order message
 *********************************************************************************************
 */

public class CardUpgradeSummaryActivity extends BaseActivity implements View.OnClickListener
{
    private TextView coloredTitle;
    private TextView blackTitle;
    private View separator;
    private TextView subTitle;
    private String cardLastFour;
    private boolean fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_card_upgrade_summary);

        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindViews();
        populateContent();
    }

    private void populateContent()
    {
        // Only stored here and passed on to the alert preference screen. This screen does not
        // display it.
        cardLastFour = getIntent().getStringExtra("CARD_LAST_FOUR");
        fromLogin = getIntent().getBooleanExtra("from", false);

        coloredTitle.setText(getString(R.string.card_upgrade_summary_colored_title));
        coloredTitle.setTextColor(ContextCompat.getColor(activity, R.color.transaction_success_color));

        blackTitle.setText(getString(R.string.ordercard_summary_black_title));

        separator.setBackgroundColor(ContextCompat.getColor(activity, R.color.transaction_success_color));
        subTitle.setText(getString(R.string.card_upgrade_summary_subtitle));
    }

    private void bindViews()
    {
        coloredTitle = findViewById(R.id.coloredTitleText);
        blackTitle = findViewById(R.id.blackTitleText);
        separator = findViewById(R.id.separatorView);
        subTitle = findViewById(R.id.subTitleText);
        findViewById(R.id.nextBtn).setOnClickListener(this);

        // The eligibility flag is reset each time this screen is created. The terms screen opens
        // it after a successful create response.
        AppPreferences.resetEligibleForCardUpgrade(activity);
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = null;

        switch (view.getId())
        {
            case R.id.nextBtn:
                intent = new Intent(activity, CardUpgradeSetAlertPreferenceActivity.class);
                // REORDER_TO_FRONT brings an alert preference screen that already exists in the
                // task to the front instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("from", fromLogin);
                intent.putExtra("CARD_LAST_FOUR", cardLastFour);
                startActivity(intent);
                // The result is set before finish(), so the terms screen receives RESULT_OK and
                // closes itself, and that passes success further back.
                setResult(RESULT_OK);
                finish();
                applySlideInAnimation(activity);
                break;
        }
    }

    /**
     * Left empty and without calling super, so the system back press does not leave the success
     * screen.
     */
    @Override
    public void onBackPressed()
    {

    }
}
