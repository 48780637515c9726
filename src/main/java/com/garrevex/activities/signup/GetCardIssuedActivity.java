/*
 * Shows a fixed screen about getting a card issued, with cancel and continue buttons handled by
 * one click listener. onCreate inflates the layout, binds the five views and then fills in their
 * text and listeners. Binding must come first because populateViews uses the fields it sets.
 * Continue picks its destination from the CURRENT_STEP extra this screen was started with, and
 * cancel goes to login.
 */
package com.garrevex.activities.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.ordercard.PatriotActActivity;

public class GetCardIssuedActivity extends BaseActivity implements View.OnClickListener {

    private TextView coloredTitleView, blackTitleView, infoTextView;

    private Button continueButton, cancelButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_card_issued);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindViews();
        populateViews();
    }

    /**
     * Initialise xml elements
     */
    private void bindViews() {
        coloredTitleView = findViewById(R.id.coloredTitleText);
        blackTitleView = findViewById(R.id.blackTitleText);
        infoTextView = findViewById(R.id.getCardIssuedInfoText);
        cancelButton = findViewById(R.id.getCardIssuedCancelBtn);
        continueButton = findViewById(R.id.getCardIssuedContinueBtn);
    }

    /**
     * Update ui elements with specified data
     */
    private void populateViews() {
        coloredTitleView.setText(R.string.get_card_issued_colored_title);
        blackTitleView.setText(R.string.get_card_issued_black_title);
        infoTextView.setText(R.string.get_card_issued_info);
        cancelButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    /**
     * Handle click events of the cancel and continue buttons
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, so only the two buttons registered in populateViews
        // reach a case.
        switch (v.getId()) {
            case R.id.getCardIssuedCancelBtn:
                redirectToLogin("");
                break;

            case R.id.getCardIssuedContinueBtn:
                Intent intent;
                // A missing extra reads as 0 and so takes the else branch. Example: started with
                // CURRENT_STEP 2, continue opens PatriotActActivity; with any other value it
                // returns to the steps list at step 3, the fourth step.
                int currentStep = getIntent().getIntExtra("CURRENT_STEP", 0);
                if (currentStep == 2) {
                    intent = new Intent(activity, PatriotActActivity.class);
                } else {
                    intent = new Intent(activity, RegistrationStepsActivity.class);
                    intent.putExtra("CURRENT_STEP", 3);
                    intent.putExtra("from", true);
                    // These flags start the steps screen in a fresh task with the earlier
                    // activities cleared, so back from there cannot return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                activity.startActivity(intent);
                // This screen is finished in both branches, so it never stays on the back stack
                // after continue.
                finish();
                applySlideInAnimation(activity);
                break;
        }
    }
}
