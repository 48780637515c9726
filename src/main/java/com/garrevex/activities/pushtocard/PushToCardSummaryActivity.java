/*
 * Shows the outcome of a card load, chosen by the TRANSACTION_FLAG extra: 1 gives the success
 * title, colour, icon and fees link, and any other value gives the failure look. The MESSAGE extra
 * fills the subtitle as given. Back is ignored, so the way out is the dashboard button, which
 * returns RESULT_FIRST_USER to the confirmation screen.
 */
package com.garrevex.activities.pushtocard;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.WebViewActivity;
import com.garrevex.util.AppUtils;

public class PushToCardSummaryActivity extends BaseActivity implements View.OnClickListener {

    private TextView coloredTitleText, blackTitleText, subTitleText, learnFeesText;
    private View separatorView;
    private ImageView iconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_to_card_summary);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindViews();
        showResult();
    }

    private void showResult() {
        // A missing flag defaults to 2, the plain failure look.
        int transactionFlag = getIntent().getIntExtra("TRANSACTION_FLAG", 2);
        String message = getIntent().getStringExtra("MESSAGE");

        coloredTitleText.setText(getString(transactionFlag == 1 ? R.string.card_load_success_colored_title : R.string.card_load_fail_colored_title));
        coloredTitleText.setTextColor(transactionFlag == 1 ? ContextCompat.getColor(activity, R.color.transaction_success_color) : ContextCompat.getColor(activity, R.color.transaction_error_color));
        // Flag 2 gets the fail title; every other value except 1, including 3, gets the denied
        // title.
        blackTitleText.setText(transactionFlag == 1 ? getString(R.string.card_load_success_black_title) : (transactionFlag == 2 ? getString(R.string.card_load_fail_black_title) : getString(R.string.card_load_denied_black_title)));
        separatorView.setBackgroundColor(transactionFlag == 1 ? ContextCompat.getColor(activity, R.color.transaction_success_color) : ContextCompat.getColor(activity, R.color.transaction_error_color));

        subTitleText.setText(message);

        if (transactionFlag == 1) {
            learnFeesText.setText(R.string.learn_me_fees);
            learnFeesText.setPaintFlags(learnFeesText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            // On failure the fees link is left with no text, but its click listener is still set.
            learnFeesText.setText("");
        }

        iconView.setImageResource(transactionFlag == 1 ? R.drawable.push_to_card_success : R.drawable.push_to_card_failure);

        if (transactionFlag == 1) {
            // The review prompt is requested only on success and only when the forwarded server
            // flag asks for it.
            boolean promptAppReview = getIntent().getBooleanExtra("PROMPTED_APP_REVIEW", false);
            if (promptAppReview) {
                AppUtils.requestReview(activity);
            }
        }
    }

    private void bindViews() {
        coloredTitleText = findViewById(R.id.coloredTitleText);
        blackTitleText = findViewById(R.id.blackTitleText);
        separatorView = findViewById(R.id.separatorView);
        subTitleText = findViewById(R.id.subTitleText);
        learnFeesText = findViewById(R.id.learnHowToMinimizeMeFees);
        learnFeesText.setOnClickListener(this);
        iconView = findViewById(R.id.icon);
        Button dashboardBtn = findViewById(R.id.goToDashBoardBtn);
        dashboardBtn.setOnClickListener(this);
    }

    /**
     * The empty override swallows the back key, so the dashboard button is the only exit this
     * class offers.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;

        switch (view.getId()) {
            case R.id.goToDashBoardBtn:
                // RESULT_FIRST_USER makes the confirmation screen close itself as well and pass
                // the result on.
                setResult(RESULT_FIRST_USER);
                finish();
                break;
            case R.id.learnHowToMinimizeMeFees:
                String url = AppUtils.buildPoliciesUrl("learn-minimize-me-fees.html", activity);
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", getString(R.string.learn_me_fees));
                break;
        }

        // Only the fees link builds an intent; the dashboard branch leaves it null and has already
        // called finish.
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("from", false);
            startActivity(intent);
            applySlideInAnimation(activity);
        }
    }
}
