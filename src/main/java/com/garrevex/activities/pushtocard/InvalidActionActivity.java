/*
 * Shows a failed push-to-card action. The title, separator and icon are set in the error style,
 * and the text from the "MESSAGE" extra becomes the subtitle. Back presses are ignored, so the
 * dashboard button is the only way out, and it finishes the screen with RESULT_OK.
 */
package com.garrevex.activities.pushtocard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

public class InvalidActionActivity extends BaseActivity implements View.OnClickListener {
    private TextView coloredTitleText, blackTitleText, subTitleText;
    private View separatorView;
    private ImageView iconView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invalid_action);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindViews();
        populate();
    }

    private void populate() {
        // If the extra is missing, this is null and the subtitle shows as blank.
        String message = getIntent().getStringExtra("MESSAGE");
        coloredTitleText.setText(getString(R.string.invalid_action_colored_title));
        // The colored title and the separator use the same error color.
        coloredTitleText.setTextColor(ContextCompat.getColor(activity, R.color.transaction_error_color));
        blackTitleText.setText(getString(R.string.invalid_action_black_title));
        separatorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.transaction_error_color));
        subTitleText.setText(message);
        iconView.setImageResource(R.drawable.push_to_card_failure);
    }

    private void bindViews() {
        coloredTitleText = findViewById(R.id.coloredTitleText);
        blackTitleText = findViewById(R.id.blackTitleText);
        separatorView = findViewById(R.id.separatorView);
        subTitleText = findViewById(R.id.subTitleText);
        iconView = findViewById(R.id.icon);
        Button goToDashboardBtn = findViewById(R.id.goToDashBoardBtn);
        goToDashboardBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goToDashBoardBtn:
                // RESULT_OK is the only result this screen sets, so the caller gets the same
                // result every time it closes.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }
}
