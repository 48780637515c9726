/*
 * Shows an intro screen whose ready button opens the registration steps list at the first step and
 * waits for its result. When that list reports success under request code 12, this screen passes
 * RESULT_OK on to its own caller and closes, so a finished sign-up unwinds the chain of screens.
 */
package com.garrevex.activities.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

public class ReadyToSignUpActivity extends BaseActivity {

    private final int requestCode = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ready_to_sign_up);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindBackButton();
        setTitles(getString(R.string.ready_signup_colored_title), getString(R.string.ready_signup_black_title), getString(R.string.ready_signup_subtitle));
        setupReadyButton();
    }

    /**
     * On ready button click event, start next screen for registration
     */
    private void setupReadyButton() {
        findViewById(R.id.readyBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RegistrationStepsActivity.class);
                // REORDER_TO_FRONT brings an existing steps screen forward instead of stacking a
                // second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("CURRENT_STEP", 0);
                startActivityForResult(intent, requestCode);
                applySlideInAnimation(activity);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result, or one with another request code, leaves this screen open so the
        // user can try again.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {

            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
