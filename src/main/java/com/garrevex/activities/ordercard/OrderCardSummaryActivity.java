/*
 * Shows the success screen after a card order and leads on to alert preferences. Its one button
 * forwards the from flag and the card's last four digits, then returns RESULT_OK so the question
 * screens that opened it close in turn.
 */
package com.garrevex.activities.ordercard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.util.AppPreferences;

public class OrderCardSummaryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iconView;
    private TextView coloredTitleView, blackTitleView, subTitleView;
    private View separatorView;
    private boolean fromLogin;
    private String cardLastFour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_card_summary);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindViews();
        loadSummaryContent();
    }

    private void loadSummaryContent() {
        cardLastFour = getIntent().getStringExtra("CARD_LAST_FOUR");
        fromLogin = getIntent().getBooleanExtra("from", false);

        coloredTitleView.setText(getString(R.string.ordercard_summary_colored_title));
        coloredTitleView.setTextColor(ContextCompat.getColor(activity, R.color.transaction_success_color));
        blackTitleView.setText(getString(R.string.ordercard_summary_black_title));
        separatorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.transaction_success_color));
        subTitleView.setText(getString(R.string.ordercard_summary_subtitle));
        iconView.setImageResource(R.drawable.order_card_success);
    }

    private void bindViews() {
        coloredTitleView = findViewById(R.id.coloredTitleText);
        blackTitleView = findViewById(R.id.blackTitleText);
        separatorView = findViewById(R.id.separatorView);
        subTitleView = findViewById(R.id.subTitleText);
        iconView = findViewById(R.id.icon);
        findViewById(R.id.nextBtn).setOnClickListener(this);

        // Resets card-upgrade eligibility each time this screen is created, including when it is
        // recreated.
        AppPreferences.resetEligibleForCardUpgrade(activity);
    }

    @Override
    public void onBackPressed() {
        // disable back press
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.nextBtn:
                Intent intent = new Intent(activity, SetAlertPreferenceActivity.class);
                // If an alert preference screen already exists in the task, it is brought forward
                // instead of a second one being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("from", fromLogin);
                intent.putExtra("CARD_LAST_FOUR", cardLastFour);
                startActivity(intent);
                // Setting the result before finishing is what lets the question screen that
                // started this one close as well.
                setResult(Activity.RESULT_OK);
                finish();
                applySlideInAnimation(activity);
                break;
        }
    }
}
