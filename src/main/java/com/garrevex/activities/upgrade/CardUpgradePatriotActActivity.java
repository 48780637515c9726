/*
 * Shows an informational notice with a bold subtitle and a Next button that opens the SSN screen
 * for result. A RESULT_OK from that screen is passed up and this screen finishes; any other result
 * leaves it open.
 */
package com.garrevex.activities.upgrade;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

public class CardUpgradePatriotActActivity extends BaseActivity{

    /**
     * Taken from the "from" extra and only forwarded to the SSN screen.
     */
    private boolean fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patriot_act);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        setTitles(getString(R.string.patriot_act_colored_title),
                getString(R.string.patriot_act_black_title),
                getString(R.string.patriot_act_subtitle));

        bindBackButton();
        bindViews();
        readIntentData();
    }

    private void readIntentData() {
        fromLogin = getIntent().getBooleanExtra("from", false);
    }

    private void bindViews() {
        TextView subtitleView = findViewById(R.id.subTitleText);
        // The subtitle font is loaded from the app's assets each time the screen is created.
        subtitleView.setTypeface(Typeface.createFromAsset(activity.getAssets(),"fonts/Montserrat_Bold.ttf"));

        Button nextButton = findViewById(R.id.submitBtn);
        // Enabled from the start, since this screen has no input to check.
        setViewEnabled(nextButton,true);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity,CardUpgradeEnterSSNActivity.class);
                // REORDER_TO_FRONT brings an existing SSN screen forward instead of opening
                // another.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("from", fromLogin);
                startActivityForResult(intent,1);
                applySlideInAnimation(activity);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the SSN screen launch above, so only its result can finish this
        // screen.
        if(requestCode == 1 && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
