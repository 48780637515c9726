/*
 * Shows the outcome of a card activation and offers one button that closes the screen. A boolean
 * intent extra chooses the success or failure text, colours and icon. onCreate binds the views
 * before showResult fills them, so that order must hold. Closing through the button returns
 * RESULT_OK, which CardPinActivity treats as the signal to finish as well.
 */
package com.garrevex.activities.managecard;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

public class ActivateCardSummaryActivity extends BaseActivity implements View.OnClickListener {

    private TextView coloredTitleView, blackTitleView, subTitleView;
    private ImageView iconView;
    private Button goToDashboardButton;
    private View separatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_card_summary);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        initViews();
        showResult();
    }

    private void showResult() {
        // A missing extra reads as false, so the failure texts, error colour and failure icon
        // appear unless the caller sets IS_SUCCESS to true.
        boolean isSuccess = getIntent().getBooleanExtra("IS_SUCCESS", false);

        coloredTitleView.setText(getString(isSuccess ? R.string.activatecard_success_colored_title : R.string.activatecard_fail_colored_title));
        coloredTitleView.setTextColor(isSuccess ? ContextCompat.getColor(activity, R.color.transaction_success_color)
                : ContextCompat.getColor(activity, R.color.transaction_error_color));
        blackTitleView.setText(getString(isSuccess ? R.string.activatecard_success_black_title : R.string.activatecard_fail_black_title));
        separatorView.setBackgroundColor(isSuccess ? ContextCompat.getColor(activity, R.color.transaction_success_color)
                : ContextCompat.getColor(activity, R.color.transaction_error_color));
        subTitleView.setText(getString(isSuccess ? R.string.activatecard_success_subtitle : R.string.activatecard_fail_subtitle));
        iconView.setImageResource(isSuccess ? R.drawable.activate_card_success : R.drawable.push_to_card_failure);
        goToDashboardButton.setText(getString(isSuccess ? R.string.activatecard_success_action : R.string.activatecard_fail_action));
    }

    private void initViews() {
        coloredTitleView = findViewById(R.id.coloredTitleText);
        blackTitleView = findViewById(R.id.blackTitleText);
        separatorView = findViewById(R.id.separatorView);
        subTitleView = findViewById(R.id.subTitleText);
        iconView = findViewById(R.id.icon);
        goToDashboardButton = findViewById(R.id.goToDashBoardBtn);
        // The activity itself handles the click, and onClick filters by view id.
        goToDashboardButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goToDashBoardBtn) {
            // No data intent is attached, so success and failure screens return the same result
            // and the caller learns only that the user left through the button.
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * With back ignored, the button is the only way this screen hands a result back.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
