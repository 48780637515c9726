/*
 * Shows a lock screen after the server reports a temporarily locked account, and turns the lock
 * duration carried in the intent's message into a minute count for the subtitle. onCreate inflates
 * the layout and binds the views before showLockedMessage fills them, so that order must stay. The
 * go-back button is the only way out: it returns to login.
 */
package com.garrevex.activities.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

public class AccountLockedActivity extends BaseActivity implements View.OnClickListener {


    private TextView tvTitleColored;
    private TextView tvTitleBlack;
    private View separatorView;
    /**
     * Filled with the minute count worked out from the intent extra, or with 30 when that cannot
     * be read.
     */
    private TextView tvSubTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_locked);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindViews();
        showLockedMessage();
    }

    private void showLockedMessage() {

        tvTitleColored.setText(getString(R.string.account_locked_colored_title));
        tvTitleColored.setTextColor(ContextCompat.getColor(activity, R.color.locked_text_color));

        tvTitleBlack.setText(getString(R.string.account_locked_black_title));
        separatorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.locked_text_color));


        // This is the server status message passed in whole by the login screens. A missing extra
        // makes the split below throw, and that lands in the fallback.
        String lockMessage = getIntent().getStringExtra("ACCOUNT_TEMPORARILY_LOCKED");
        String subTitle;
        try {
            // lock time in seconds follows the ':' of the message; falls back to 30 minutes
            int lockSeconds=Integer.parseInt(lockMessage.split(":")[1]);
            // The whole lock in minutes. For example, 1800 s gives 30, and 3900 s gives 65.
            int mins=lockSeconds/60;
            subTitle=String.format(getString(R.string.account_locked_subtitle),String.valueOf(mins));
        } catch (Exception ex) {
            // Reached when the extra is null, when it has no ':', or when the text after the first
            // ':' is not something Integer.parseInt accepts. Only segment [1] is read, so any
            // later ':' parts are ignored.
            subTitle=String.format(getString(R.string.account_locked_subtitle),"30");
        }

        tvSubTitle.setText(subTitle);

    }

    private void bindViews() {

        tvTitleColored = findViewById(R.id.coloredTitleText);
        tvTitleBlack = findViewById(R.id.blackTitleText);
        separatorView = findViewById(R.id.separatorView);
        tvSubTitle = findViewById(R.id.subTitleText);

        Button goBackButton = findViewById(R.id.goBackBtn);
        // The listener is this activity, so taps arrive in onClick, which matches on the view id.
        goBackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBackBtn:
                redirectToLogin("");
                break;
        }
    }


    /**
     * Back presses are swallowed because super is never called. The user can leave only through
     * the go-back button.
     */
    @Override
    public void onBackPressed() {

    }
}
