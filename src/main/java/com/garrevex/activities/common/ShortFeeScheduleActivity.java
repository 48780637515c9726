/*
 * Shows the short fee schedule in a WebView and, on continue, carries the address extras on to the
 * terms screen. The intent's "from" flag picks the title and is also forwarded. When the terms
 * screen returns RESULT_OK, this screen returns RESULT_OK too and finishes, so the result passes
 * back to whoever started it. A loading dialog covers the page load and is dismissed when the web
 * client reports that the page finished.
 */
package com.garrevex.activities.common;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.ordercard.TermsAndConditionActivity;
import com.garrevex.util.AppUtils;
import com.garrevex.widgets.LoadingDialog;

public class ShortFeeScheduleActivity extends BaseActivity implements View.OnClickListener {
    private TextView coloredTitleText;
    private TextView blackTitleText;
    private Button continueButton;
    private WebView webView;
    private String scheduleUrl;

    private boolean fromLogin;
    /**
     * The address extras are only passed through, unchanged, to the terms screen.
     */
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String zip;

    /**
     * Matched in onActivityResult to recognise the result from the terms screen.
     */
    private final int termsRequestCode = 12;
    /**
     * Stops a second tap from starting the terms screen twice. It is set on the first click and
     * cleared in onResume when the user comes back.
     */
    private boolean continueClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_fee_schedule);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindBackButton();
        backImageView.setVisibility(View.VISIBLE);
        bindViews();
        readExtrasAndLoad();
    }

    @Override
    protected void onResume() {
        super.onResume();
        continueClicked = false;
    }

    private void bindViews() {
        coloredTitleText = findViewById(R.id.coloredTitleText);
        blackTitleText = findViewById(R.id.blackTitleText);
        continueButton = findViewById(R.id.shortFeeScheduleContinueBtn);
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new FeeScheduleWebClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is on, caching is off and the existing cache is cleared, so the schedule is
        // fetched fresh each time.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private void readExtrasAndLoad() {
        fromLogin = getIntent().getBooleanExtra("from", false);
        address1 = getIntent().getStringExtra("ADDRESS1");
        address2 = getIntent().getStringExtra("ADDRESS2");
        city = getIntent().getStringExtra("CITY");
        state = getIntent().getStringExtra("STATE");
        zip = getIntent().getStringExtra("ZIP");

        String title = fromLogin ? getString(R.string.short_fee_schedule_afterlogin_colored_title)
                : getString(R.string.short_fee_schedule_colored_title);
        coloredTitleText.setText(title);
        blackTitleText.setText(R.string.short_fee_schedule_black_title);
        continueButton.setOnClickListener(this);
        // The dialog shown here is dismissed in onPageFinished, which also fires for the notice
        // pages that onReceivedError loads with loadData.
        LoadingDialog.show(activity);
        scheduleUrl = AppUtils.buildPoliciesUrl("schedule-of-fees-short.html", activity);
        webView.loadUrl(scheduleUrl);
    }

    @Override
    public void onClick(View view) {
        // Any click while the flag is set is ignored, so quick repeated taps start the terms
        // screen only once. Only the continue button is wired to this listener.
        if (continueClicked) return;
        continueClicked = true;
        switch (view.getId()) {
            case R.id.shortFeeScheduleContinueBtn:
                Intent intent = new Intent(activity, TermsAndConditionActivity.class);
                intent.putExtra("from", fromLogin);
                intent.putExtra("ADDRESS1", address1);
                intent.putExtra("ADDRESS2", address2);
                intent.putExtra("CITY", city);
                intent.putExtra("STATE", state);
                intent.putExtra("ZIP", zip);
                startActivityForResult(intent, termsRequestCode);
                applySlideInAnimation(activity);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or any other result leaves this screen open, and continueClicked has already
        // been reset in onResume.
        if (requestCode == termsRequestCode) {
            if (RESULT_OK == resultCode) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    private class FeeScheduleWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (scheduleUrl.equalsIgnoreCase(url))
                view.loadUrl(url);
            else {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                applySlideInAnimation(activity);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LoadingDialog.dismiss();
        }

        @Override
        @Deprecated
        public void onReceivedError(WebView view, int errCode, String description, String failingUrl) {
            super.onReceivedError(view, errCode, description, failingUrl);
            // Replaces the page with a short HTML notice: the no-connection text when the network
            // check fails, and otherwise a fixed generic message.
            if (!AppUtils.isNetworkAvailable(activity)) {
                webView.loadData("<br></br>    <p align=\"center\">" + getString(R.string.msg_no_internet_connection) + "</p>",
                        "text/html; charset=utf-8", "UTF-8");
            } else
                webView.loadData("<br></br>    <p align=\"center\">Something went wrong.</p>",
                        "text/html; charset=utf-8", "UTF-8");
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(final WebView view, WebResourceRequest req, WebResourceError rerr) {
            // The newer callback forwards to the older one so both API levels share the same error
            // page. Only the page itself is forwarded: a failed image or other part of it leaves the
            // schedule as it is.
            if (req.isForMainFrame())
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
        }
    }
}
