/*
 * Tells the user that the money-earned feature is not available, using the message text from the
 * cached cycle. Its button opens the money-earned details screen with request code 24, and this
 * screen closes itself when that one reports one of the flow's closing results.
 */
package com.garrevex.activities.pushtocard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.app.GarrevexApplication;

import java.util.Locale;

public class MENotAvailableActivity extends BaseActivity implements View.OnClickListener
{
    TextView messageView;
    Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_not_available);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.me_not_available_colored_title), getString(R.string.me_not_available_black_title));
        bindViews();
    }

    private void bindViews()
    {
        messageView = findViewById(R.id.meNotAvailableMsg);
        // With no cached cycle, the message keeps its layout text.
        if (GarrevexApplication.meCycle != null)
        {
            // Only an English default locale gets the English message; every other language gets
            // the es message.
            if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage()))
                messageView.setText(GarrevexApplication.meCycle.enMEDisableDisplayMsg);
            else
                messageView.setText(GarrevexApplication.meCycle.esMEDisableDisplayMsg);
        }
        submitButton = findViewById(R.id.submitBtn);
        submitButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v)
    {
        // The submit button is the only view registered with this listener, so the view id is not
        // checked.
        Intent moneyEarnedIntent = new Intent(activity, MEDetailsActivity.class);
        activity.startActivityForResult(moneyEarnedIntent, 24);
        applySlideInAnimation(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. This screen closes on RESULT_FIRST_USER or 5 without
        // setting its own result.
        if (resultCode == RESULT_FIRST_USER || resultCode == 5)
            finish();
    }
}
