package com.garrevex.activities.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

/**
 * AlreadyHaveCardActivity
 * <p>
 * Asks whether the user already has a card. "No" opens {@link GetCardIssuedActivity}
 * with the current step, "Yes" opens {@link ContactHRActivity}.
 * <p>
 * Layout contains:
 * <ul>
 *   <li><b>coloredTitleText</b> (TextView) – colored title.</li>
 *   <li><b>blackTitleText</b> (TextView) – title in black.</li>
 *   <li><b>subTitleText</b> (TextView) – subtitle text.</li>
 *   <li><b>alreadyHaveCardNoBtn</b> (Button) – opens {@link GetCardIssuedActivity}.</li>
 *   <li><b>alreadyHaveCardYesBtn</b> (Button) – opens {@link ContactHRActivity}.</li>
 * </ul>
 */
public class AlreadyHaveCardActivity extends BaseActivity implements View.OnClickListener {

    private Button yesButton, noButton;
    private int currentStep;
    private TextView coloredTitleView, blackTitleView, subTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_already_have_card);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindBackButton();
        // The back arrow is made visible here and hidden again in populateViews unless the step is
        // 2, so this call must run before populateViews.
        backImageView.setVisibility(View.VISIBLE);
        bindViews();
        populateViews();
    }

    /**
     * Initializes view references.
     */
    private void bindViews() {
        coloredTitleView = findViewById(R.id.coloredTitleText);
        blackTitleView = findViewById(R.id.blackTitleText);
        subTitleView = findViewById(R.id.subTitleText);
        noButton = findViewById(R.id.alreadyHaveCardNoBtn);
        yesButton = findViewById(R.id.alreadyHaveCardYesBtn);
    }

    /**
     * Populates UI content and sets click listeners.
     * The back button is hidden unless the current step is 2.
     */
    private void populateViews() {
        coloredTitleView.setText(R.string.already_have_card_colored_title);
        blackTitleView.setText(R.string.already_have_card_black_title);
        subTitleView.setText(R.string.already_have_card_subtitle);

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);

        // If the CURRENT_STEP extra is missing, the step reads as 0, which hides the back arrow.
        currentStep = getIntent().getIntExtra("CURRENT_STEP", 0);

        // Only step 2 keeps the back arrow. Every other value, including the default 0, hides it.
        if (currentStep != 2) {
            backImageView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;

        switch (view.getId()) {
            case R.id.alreadyHaveCardYesBtn:
                intent = new Intent(activity, ContactHRActivity.class);
                break;
            case R.id.alreadyHaveCardNoBtn:
                intent = new Intent(activity, GetCardIssuedActivity.class);
                // The step is forwarded only on the "No" path. ContactHRActivity is started
                // without it.
                intent.putExtra("CURRENT_STEP", currentStep);
                break;
        }

        startActivity(intent);
        // This runs after startActivity so the slide transition applies to the screen just
        // launched.
        applySlideInAnimation(activity);
    }
}
