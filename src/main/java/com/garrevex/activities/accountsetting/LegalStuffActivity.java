/*
 * Lists the legal documents and opens each one on tap. Three of the four rows open WebViewActivity
 * with a URL and a display title. The URL is built by AppUtils.buildPoliciesUrl from a page file
 * name. The privacy policy row opens PrivacyPolicyOptionsActivity instead. Every launched screen
 * gets the same front-reorder flag and a from extra set to true.
 */
package com.garrevex.activities.accountsetting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.PrivacyPolicyOptionsActivity;
import com.garrevex.activities.common.WebViewActivity;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.util.AppUtils;

/**
 * Activity for showing different Terms, privacy policy, terms of services & fee schedule details.
 */
public class LegalStuffActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal_stuff);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.legal_stuff_colored_title),getString(R.string.legal_stuff_black_title));
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.cardHolderAgreementLayout).setOnClickListener(this);
        findViewById(R.id.privacyPolicyLayout).setOnClickListener(this);
        findViewById(R.id.termsOfServiceLayout).setOnClickListener(this);
        findViewById(R.id.feeScheduleLayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // intent stays null for any view id not handled below, so such a click starts nothing.
        Intent intent = null;
        String url;
        switch (view.getId()) {
            case R.id.cardHolderAgreementLayout: {
                // The file name is the only per-document part; for example the card-holder row
                // passes cardholder-agreement.html and the title string cardholder_agr_tap.
                url = AppUtils.buildPoliciesUrl("cardholder-agreement.html",activity);
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("title",getString(R.string.cardholder_agr_tap));
            }
            break;

            case R.id.termsOfServiceLayout: {
                url = AppUtils.buildPoliciesUrl("terms-of-service.html",activity);
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("title",getString(R.string.terms_of_service_tap));
            }
            break;

            case R.id.privacyPolicyLayout: {
                // No url or title extra is set here; the options screen receives only the shared
                // extras added below.
                intent = new Intent(activity, PrivacyPolicyOptionsActivity.class);
            }
            break;

            case R.id.feeScheduleLayout: {
                url = AppUtils.buildPoliciesUrl("schedule-of-fees.html",activity);
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url",url);
                intent.putExtra("title",getString(R.string.fee_schedule_tap));
            }
            break;
        }
        if(intent != null) {
            // The shared flag and extra are added after the switch so each branch only supplies
            // what differs; the slide-in animation runs right after startActivity.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("from",true);
            startActivity(intent);
            applySlideInAnimation(activity);
        }
    }
}
