/*
 * Lists two privacy policy entries and opens the chosen one in WebViewActivity with a URL and a
 * title. The intent's "from" flag picks the header and status bar colours and is passed on, so the
 * web page screen uses the same header style. The bank entry's label and page title both include
 * the stored bank name.
 */
package com.garrevex.activities.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;

public class PrivacyPolicyOptionsActivity extends BaseActivity {
    private LinearLayout headerLayout;
    /**
     * Read from the "from" extra in applyHeaderColors and forwarded to WebViewActivity on each
     * tap.
     */
    private boolean headerHighlighted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_options);
        bindBackButton();
        setTitles(getString(R.string.privacy_policy_colored_title), getString(R.string.privacy_policy_black_title));
        bindViews();
        // bindViews must run first, because applyHeaderColors sets the background of headerLayout.
        applyHeaderColors();
    }

    private void applyHeaderColors() {
        headerHighlighted = getIntent().getBooleanExtra("from", false);
        // true gives header_footer_color to both the status bar and the header, and false gives
        // background_color to both. The two ternaries are written in opposite order but agree.
        setStatusBarColor(ContextCompat.getColor(activity, headerHighlighted ? R.color.header_footer_color : R.color.background_color));
        headerLayout.setBackgroundColor(ContextCompat.getColor(activity, !headerHighlighted ? R.color.background_color : R.color.header_footer_color));
    }

    private void bindViews() {
        headerLayout = findViewById(R.id.headerLayout);
        LinearLayout garrevexPrivacyPolicyLayout = findViewById(R.id.garrevexPrivacyPolicyLayout);
        LinearLayout bankPrivacyPolicyLayout = findViewById(R.id.bankPrivacyPolicyLayout);
        garrevexPrivacyPolicyLayout.setOnClickListener(policyClickListener);
        bankPrivacyPolicyLayout.setOnClickListener(policyClickListener);

        TextView bankPrivacyPolicyText = findViewById(R.id.bankPrivacyPolicyText);
        bankPrivacyPolicyText.setText(String.format(getString(R.string.bank_privacy_policy_title), AppPreferences.getBankName(activity)));
    }

    private final View.OnClickListener policyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // intent stays null for any view id other than the two layouts, and then nothing is
            // started.
            Intent intent = null;
            switch (view.getId()) {
                case R.id.garrevexPrivacyPolicyLayout:
                    String url = AppUtils.buildPoliciesUrl("walletco-privacy-policy.html", activity);
                    intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", getString(R.string.garrevex_privacy_policy_title));
                    break;

                case R.id.bankPrivacyPolicyLayout:
                    String title = String.format(getString(R.string.bank_privacy_policy_title), AppPreferences.getBankName(activity));
                    String processor = AppPreferences.getPayCardProcessor(activity);
                    String bankPolicyUrl = AppUtils.buildPoliciesUrl("bank-privacy-policy.html", activity);
                    // The stored processor chooses the bank page: only this one value switches to
                    // the partner bank page, and any other value keeps the default bank page.
                    if (processor.equals("FIS"))
                        bankPolicyUrl = AppUtils.buildPoliciesUrl("partnerbank-privacy-policy.html", activity);
                    intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", bankPolicyUrl);
                    intent.putExtra("title", title);
                    break;
            }

            if (null != intent) {
                // REORDER_TO_FRONT brings an existing WebViewActivity in the task to the front
                // instead of creating another one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("from", headerHighlighted);
                startActivity(intent);
                applySlideInAnimation(activity);
            }
        }
    };
}
