/*
 * Shows the failure screen after a rejected card request and decides where the user goes next. The
 * question screen passes ERROR_TYPE: 1 for an error or exception, 2 for a plain denial, 3 for too
 * many wrong verification attempts. The type picks the text and icon in loadErrorContent and the
 * action of the single button. Types 1 and 3 discard the in-progress registration and go to login;
 * type 2 keeps it, blanks only its SSN, and restarts the registration steps in a fresh task.
 */
package com.garrevex.activities.ordercard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.signup.RegistrationStepsActivity;
import com.garrevex.app.GarrevexApplication;

public class OrderCardFailSummaryActivity extends BaseActivity {

    private ImageView iconView;
    private TextView coloredTitleView, blackTitleView, subTitleView;
    private Button actionButton;
    private int errorType;
    private boolean fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_card_fail_summary);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindViews();
        loadErrorContent();
    }

    private void loadErrorContent() {
        fromLogin = getIntent().getBooleanExtra("from", false);
        // set common text
        String coloredTitle = getString(R.string.idology_failure_colored_title);
        String blackTitle = getString(R.string.idology_failure_black_title);
        String subTitle = getString(R.string.idology_failure_error_subtitle);
        String errorAction = getString(R.string.idology_failure_error_action);
        // The denied icon is the default, kept by types 2 and 3.
        int icon = R.drawable.order_card_fail_denied;

        // A missing extra is treated as type 1.
        errorType = getIntent().getIntExtra("ERROR_TYPE", 1);
        // set specific txt based on errorType
        switch(errorType) {
            // Covers type 1 and any unknown value: the common text stays, with the general failure
            // icon.
            default:
                icon = R.drawable.push_to_card_failure;
                break;
            case 2:
                // Type 2 keeps the same titles as the defaults and changes only the subtitle and
                // the button text.
                coloredTitle = getString(R.string.idology_failure_colored_title);
                blackTitle = getString(R.string.idology_failure_black_title);
                subTitle = getString(R.string.idology_failure_denied_subtitle);
                errorAction = getString(R.string.idology_failure_denied_action);
                break;
            case 3:
                coloredTitle = getString(R.string.idology_failure_maxattempts_colored_title);
                blackTitle = getString(R.string.idology_failure_maxattempts_black_title);
                subTitle = getString(R.string.idology_failure_maxattempts_subtitle);
                errorAction = getString(R.string.idology_failure_maxattempts_action);
                break;
        }

        // set text to views
        coloredTitleView.setText(coloredTitle);
        blackTitleView.setText(blackTitle);
        subTitleView.setText(subTitle);
        iconView.setImageResource(icon);
        actionButton.setText(errorAction);
    }

    private void bindViews() {
        coloredTitleView = findViewById(R.id.coloredTitleText);
        blackTitleView = findViewById(R.id.blackTitleText);
        View viewSeparator = findViewById(R.id.separatorView);
        coloredTitleView.setTextColor(ContextCompat.getColor(activity, R.color.transaction_error_color));
        viewSeparator.setBackgroundColor(ContextCompat.getColor(activity, R.color.transaction_error_color));
        iconView = findViewById(R.id.icon);
        subTitleView = findViewById(R.id.subTitleText);
        actionButton = findViewById(R.id.goBackBtn);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type other than 1, 2 or 3 makes the button do nothing.
                switch(errorType) {
                    case 3:
                        // Clearing first means type 3 skips the SSN blanking in case 1, but it
                        // ends the same way: no registration data and a return to login.
                        GarrevexApplication.registrationStep3 = null;
                        // falls through
                    case 1:
                        if(GarrevexApplication.registrationStep3 != null) {
                            GarrevexApplication.registrationStep3.ssn = "";
                        }
                        GarrevexApplication.registrationStep3 = null;
                        redirectToLogin("");
                        break;
                    case 2:
                        // Only the SSN is blanked, so the other registration answers are still
                        // there when the steps reopen.
                        if(GarrevexApplication.registrationStep3 != null) {
                            GarrevexApplication.registrationStep3.ssn = "";
                        }
                        Intent intent = new Intent(activity, RegistrationStepsActivity.class);
                        intent.putExtra("from", fromLogin);
                        intent.putExtra("from_try", true);
                        // A user who came from login resumes at step 3 and a new sign-up at step
                        // 2; from_try marks this as a retry.
                        intent.putExtra("CURRENT_STEP", fromLogin ? 3 : 2);
                        // Clearing the task removes the question and summary screens, so the
                        // registration steps become the new root.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        });
    }

    /**
     * Back is ignored, so the button is the only way to leave.
     */
    @Override
    public void onBackPressed() {
        // block on back pressed
    }
}
