/*
 * Closing screen of the password reset, opened after the code is verified. It offers a single
 * button that leads to the login screen. The back key does nothing here, so the button is the only
 * way out.
 */
package com.garrevex.activities.forgotpassword;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.start.LoginRegisterActivity;

public class ForgotPasswordSummeryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password_summery);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        setTitles(getString(R.string.forgotpwd_summary_colored_title), getString(R.string.forgotpwd_summary_black_title), getString(R.string.forgotpwd_summary_subtitle));
        bindLoginButton();
    }

    private void bindLoginButton() {
        Button loginBtn = findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `FLAG_ACTIVITY_REORDER_TO_FRONT` brings an existing `LoginRegisterActivity` in
                // this task to the front instead of stacking a new one. A new one is created only
                // if none exists.
                Intent loginIntent = new Intent(activity, LoginRegisterActivity.class);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Boolean extra "from" set to true for the login screen to read.
                loginIntent.putExtra("from", true);
                startActivity(loginIntent);
                // Finishing keeps this screen from staying in the back stack under login.
                finish();
                applySlideInAnimation(activity);
            }
        });
    }

    // Back navigation is disabled; the user has to continue to login
    @Override
    public void onBackPressed() {

    }
}
