/*
 * Shows the Patriot Act notice as one step of card ordering, before the SSN entry screen. Its
 * continue button is always enabled and opens the SSN screen for result, passing the from flag. A
 * RESULT_OK from there is passed back, so this screen closes too.
 */
package com.garrevex.activities.ordercard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

public class PatriotActActivity extends BaseActivity {

    private boolean fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patriot_act);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        setTitles(getString(R.string.patriot_act_colored_title), getString(R.string.patriot_act_black_title), getString(R.string.patriot_act_subtitle));
        bindBackButton();
        setupSubmitButton();
        readIntentExtras();
    }

    private void readIntentExtras() {
        fromLogin = getIntent().getBooleanExtra("from", false);
    }

    private void setupSubmitButton() {
        TextView textView = findViewById(R.id.subTitleText);
        // The subtitle is set in a bold font loaded from the app's assets.
        textView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat_Bold.ttf"));

        Button continueButton = findViewById(R.id.submitBtn);
        setViewEnabled(continueButton, true);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, EnterSSNActivity.class);
                // An existing SSN screen in the task is brought forward rather than duplicated.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("from", fromLogin);
                // Request code 1 is the one onActivityResult checks.
                startActivityForResult(intent, 1);
                applySlideInAnimation(activity);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the SSN screen closes this notice; any other result leaves it
        // open.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
