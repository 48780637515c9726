/*
 * Help and support menu that routes each of four rows to its destination. onClick builds an Intent
 * for the three rows that open screens. The FAQ row goes to a WebViewActivity with a URL from
 * AppUtils.buildPoliciesUrl, and the rating row opens the Play Store directly. Any Intent that was
 * built is then started in one shared step with the reorder flag and a slide-in animation.
 */
package com.garrevex.activities.accountsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.WebViewActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.util.AppUtils;

/**
 * Activity for Help and Support screen
 * Provides three help options and a rating option
 */
public class NeedHelpActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_need_help);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.need_help_colored_title), getString(R.string.need_help_black_title));
        setClickListeners();
    }

    private void setClickListeners() {
        findViewById(R.id.faqLayout).setOnClickListener(this);
        findViewById(R.id.alignCardHelpLayout).setOnClickListener(this);
        findViewById(R.id.moneyEarnedHelpLayout).setOnClickListener(this);
        findViewById(R.id.rateTheAppLayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Stays null for the rating row and for unknown ids, so the shared start step below is
        // skipped for them.
        Intent nextIntent = null;
        if (view.getId() == R.id.faqLayout) {
            String url = AppUtils.buildPoliciesUrl("faq.html", activity);
            nextIntent = new Intent(activity, WebViewActivity.class);
            // The extras use the keys "url", "title" and "from", so renaming a key here changes
            // what the web view screen receives.
            nextIntent.putExtra("url", url);
            nextIntent.putExtra("title", getString(R.string.help_knowledge_base));
            nextIntent.putExtra("from", true);
        } else if (view.getId() == R.id.alignCardHelpLayout) {
            nextIntent = new Intent(activity, GarrevexCardHelpActivity.class);
        } else if (view.getId() == R.id.moneyEarnedHelpLayout) {
            nextIntent = new Intent(activity, MoneyEarnedHelpActivity.class);
        } else if (view.getId() == R.id.rateTheAppLayout) {
            GarrevexApplication.openPlayStore(activity);
        }
        if (nextIntent != null) {
            // With REORDER_TO_FRONT, an instance of the target already in the task is brought
            // forward instead of a second one being created.
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(nextIntent);
            applySlideInAnimation(activity);
        }
    }
}
