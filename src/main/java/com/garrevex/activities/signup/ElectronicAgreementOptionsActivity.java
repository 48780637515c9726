/*
 * Offers two agreement rows, one for the app and one for the card. Tapping either row builds a
 * policies URL for the matching page through AppUtils.buildPoliciesUrl and opens it in
 * WebViewActivity with a matching title. Both rows share one listener that switches on the tapped
 * view's id.
 */
package com.garrevex.activities.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.WebViewActivity;
import com.garrevex.util.AppUtils;

/**
 * ElectronicAgreementOptionsActivity
 * <p>
 * Displays electronic communication agreement options in a list with clickable items.
 */
public class ElectronicAgreementOptionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_agreement_options);

        bindBackButton();
        setTitles(
                getString(R.string.electronic_com_option_agr_colored_title),
                getString(R.string.electronic_com_option_agr_black_title)
        );

        bindClickListeners();
        // Runs after the listeners are bound and only sets the status bar color.
        applyBackgroundColor();
    }

    /**
     * Applies background color.
     */
    private void applyBackgroundColor() {
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
    }

    /**
     * Attaches click listeners for both agreement options.
     */
    private void bindClickListeners() {
        // Both rows use the same listener, and the view id decides which page opens.
        findViewById(R.id.garrevexAppElectronicCommunicationLayout).setOnClickListener(optionClickListener);
        findViewById(R.id.garrevexCardElectronicCommunicationLayout).setOnClickListener(optionClickListener);
    }

    /**
     * Handles both app and card option clicks by opening
     * the matching agreement page in WebViewActivity.
     */
    private final View.OnClickListener optionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String url;
            Intent intent = null;

            // The cases differ only in the page name and the title string. The shared flags, the
            // from extra and the start call come after the switch.
            switch (v.getId()) {

                case R.id.garrevexAppElectronicCommunicationLayout:
                    url = AppUtils.buildPoliciesUrl("garrevex-app-eca.html", activity);
                    intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", getString(R.string.app_electronic_com_agr_title));
                    break;

                case R.id.garrevexCardElectronicCommunicationLayout:
                    url = AppUtils.buildPoliciesUrl("garrevex-card-eca.html", activity);
                    intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", getString(R.string.card_electronic_com_agr_title));
                    break;
            }

            // A view id that matches neither case leaves intent null, and nothing opens.
            if (intent != null) {
                // REORDER_TO_FRONT brings an already running WebViewActivity forward instead of
                // stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("from", false);
                startActivity(intent);
                applySlideInAnimation(activity);
            }
        }
    };
}
