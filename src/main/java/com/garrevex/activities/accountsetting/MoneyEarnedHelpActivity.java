/*
 * Help screen with two rows that hand off to Zendesk Support screens. onClick branches on the
 * tapped row. The contact-us row opens a new request form, first identifying the user with Zendesk
 * when no identity is set. The my-tickets row opens the request list with a configuration built
 * from the help center builder.
 */
package com.garrevex.activities.accountsetting;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.app.GarrevexApplication;

import zendesk.configurations.Configuration;
import zendesk.core.Zendesk;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

/**
 * Activity for Help Me Get Money Earned screen
 * Displays help screen with contact us and my tickets options
 */
public class MoneyEarnedHelpActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_earned_help);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.help_me_colored_title), getString(R.string.help_me_black_title), getString(R.string.help_me_subtitle));

        setClickListeners();
    }

    private void setClickListeners() {
        findViewById(R.id.contactUsLayout).setOnClickListener(this);
        findViewById(R.id.myTicketsLayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.contactUsLayout) {
            // Identify Zendesk user if not already identified
            if (Zendesk.INSTANCE.getIdentity() == null) {
                // The identity is set only when none exists, so an identity set earlier in the
                // process is kept.
                GarrevexApplication.identifyZendeskUser(activity);
            }
            RequestActivity.builder().show(activity);
        } else if (id == R.id.myTicketsLayout) {
            // The configuration hides the contact-us button, carries the label names "my" and
            // "labels", and is passed to the request list screen.
            Configuration config = HelpCenterActivity.builder()
                    .withContactUsButtonVisible(false)
                    .withLabelNames("my", "labels")
                    .config();
            RequestListActivity.builder()
                    .show(activity, config);
        }
    }
}
