/*
 * Shows a blocked-account screen whose subtitle has the support email from the intent formatted
 * into it. Its only way out is a go-back button that calls redirectToLogin, because the system
 * back key is ignored.
 */
package com.garrevex.activities.common;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;

public class UserBlockActivity extends BaseActivity implements View.OnClickListener {
    private TextView coloredTitleText;
    private TextView blackTitleText;
    private TextView subTitleText;
    private View separatorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_block);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindViews();
        populateContent();
    }

    private void populateContent() {
        coloredTitleText.setText(getString(R.string.user_blocked_colored_title));
        coloredTitleText.setTextColor(ContextCompat.getColor(activity, R.color.locked_text_color));
        blackTitleText.setText(getString(R.string.user_blocked_black_title));
        separatorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.locked_text_color));

        String customerSupportEmail = getIntent().getStringExtra("CUSTOMER_SUPPORT_EMAIL");
        // The email extra fills the subtitle string's format argument. setMovementMethod lets link
        // spans in the subtitle respond to taps.
        String message = String.format(getString(R.string.user_blocked_subtitle), customerSupportEmail);
        subTitleText.setText(message);
        subTitleText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void bindViews() {
        coloredTitleText = findViewById(R.id.coloredTitleText);
        blackTitleText = findViewById(R.id.blackTitleText);
        separatorView = findViewById(R.id.separatorView);
        subTitleText = findViewById(R.id.subTitleText);
        findViewById(R.id.goBackBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.goBackBtn)
            redirectToLogin("");
    }

    /**
     * Left empty so the back key does nothing; the go-back button is the only way off this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
