/*
 * Shows the failure screen for a card upgrade attempt and picks the title, subtitle, icon and
 * button text from the ERROR_TYPE extra. The same value decides where the single button leads.
 * Type 1 is a system error, 2 means incorrect answers and 3 means too many attempts. For types 1
 * and 3 the shared registrationStep3 model is dropped before returning to login. Type 2 clears
 * only the SSN and restarts the upgrade flow. Back is ignored, so the button is the only way to
 * leave.
 */
package com.garrevex.activities.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.app.GarrevexApplication;

public class CardUpgradeFailSummaryActivity extends BaseActivity {

    private TextView coloredTitleView,blackTitleView,subtitleView;
    private ImageView iconView;
    private Button goBackButton;
    private boolean fromLogin;
    /**
     * Read in populateFromIntent and read again by the button listener, so the text shown and the
     * action taken follow the same value.
     */
    private int errorType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_card_fail_summary);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindViews();
        populateFromIntent();
    }

    private void populateFromIntent(){
        fromLogin = getIntent().getBooleanExtra("from",false);
        // A missing extra counts as type 1, the system error case.
        errorType = getIntent().getIntExtra("ERROR_TYPE",1);

        String title = getString(R.string.idology_failure_colored_title);
        String blackTitle = getString(R.string.idology_failure_black_title);
        String subtitle = getString(R.string.idology_failure_error_subtitle);
        String actionTitle = getString(R.string.idology_failure_error_action);
        // Starting icon; cases 2 and 3 keep it, while the default branch replaces it.
        int iconId = R.drawable.order_card_fail_denied;

        switch (errorType) {
            // The default branch serves type 1 and every value other than 2 or 3. Its strings
            // equal the initial ones, so only the icon differs.
            default:
                iconId = R.drawable.push_to_card_failure;
                title = getString(R.string.idology_failure_colored_title);
                blackTitle = getString(R.string.idology_failure_black_title);
                subtitle = getString(R.string.idology_failure_error_subtitle);
                actionTitle = getString(R.string.idology_failure_error_action);
                break;
            case 2: // answers incorrect
                title = getString(R.string.idology_failure_colored_title);
                blackTitle = getString(R.string.idology_failure_black_title);
                subtitle = getString(R.string.idology_failure_denied_subtitle);
                actionTitle = getString(R.string.idology_failure_denied_action);
                break;
            case 3: // too many attempts
                title = getString(R.string.idology_failure_maxattempts_colored_title);
                blackTitle = getString(R.string.idology_failure_maxattempts_black_title);
                subtitle = getString(R.string.idology_failure_maxattempts_subtitle);
                actionTitle = getString(R.string.idology_failure_maxattempts_action);
                break;
        }
        coloredTitleView.setText(title);
        blackTitleView.setText(blackTitle);
        subtitleView.setText(subtitle);
        iconView.setImageResource(iconId);
        goBackButton.setText(actionTitle);
    }


    private void bindViews() {
        coloredTitleView = findViewById(R.id.coloredTitleText);
        blackTitleView = findViewById(R.id.blackTitleText);
        View separatorView = findViewById(R.id.separatorView);

        // The colored title and separator always use the error color, whatever the error type.
        coloredTitleView.setTextColor(ContextCompat.getColor(activity, R.color.transaction_error_color));
        separatorView.setBackgroundColor(ContextCompat.getColor(activity, R.color.transaction_error_color));

        iconView = findViewById(R.id.icon);
        subtitleView = findViewById(R.id.subTitleText);

        goBackButton = findViewById(R.id.goBackBtn);
        goBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (errorType) {
                    case 1: // system error
                        if(GarrevexApplication.registrationStep3 != null)
                            GarrevexApplication.registrationStep3.ssn = "";
                        // Dropping the model means the next SSN screen starts empty and creates a
                        // fresh model on Next.
                        GarrevexApplication.registrationStep3 = null;

                        redirectToLogin("");
                        break;

                    case 2: // answers incorrect
                        // Only the SSN is cleared. The address copied into the model by the
                        // questions screen stays there for the next attempt.
                        if(GarrevexApplication.registrationStep3 != null)
                            GarrevexApplication.registrationStep3.ssn = "";

                        Intent intent = new Intent(activity, CardUpgradeActivity.class);
                        intent.putExtra("from",fromLogin);

                        // CLEAR_TASK together with NEW_TASK removes every activity in the task
                        // before the upgrade start screen opens, including the question screens
                        // waiting for results.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        break;

                    case 3: // too many attempts
                        // The whole model is dropped, so neither the SSN nor the saved address
                        // survives.
                        GarrevexApplication.registrationStep3 = null;

                        redirectToLogin("");
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }
}
