/*
 * Loads the URL from the intent into a WebView under the given title, with header colours chosen
 * by the "from" flag. Links to that same URL stay in the WebView, and any other link opens through
 * ACTION_VIEW. A loading dialog shows until a page finishes. A failed main page is replaced with a
 * short notice that depends on whether the network is available.
 */
package com.garrevex.activities.common;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.util.AppUtils;
import com.garrevex.widgets.LoadingDialog;

public class WebViewActivity extends BaseActivity {
    private LinearLayout headerLayout;
    private TextView titleText;
    private WebView webView;
    /**
     * The starting URL; the web client compares each link against it to decide what stays inside
     * the WebView.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        bindBackButton();
        bindViews();
        applyExtrasAndLoad();
    }

    private void applyExtrasAndLoad() {
        boolean headerHighlighted = getIntent().getBooleanExtra("from", false);
        // true gives header_footer_color to both the status bar and the header, and false gives
        // background_color to both.
        setStatusBarColor(ContextCompat.getColor(activity, headerHighlighted ? R.color.header_footer_color : R.color.background_color));
        headerLayout.setBackgroundColor(ContextCompat.getColor(activity, !headerHighlighted ? R.color.background_color : R.color.header_footer_color));

        titleText.setText(getIntent().getStringExtra("title"));
        url = getIntent().getStringExtra("url");
        LoadingDialog.show(activity);
        // The dialog stays up until onPageFinished fires, either for this page or for an error
        // notice loaded in its place.
        webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void bindViews() {
        headerLayout = findViewById(R.id.headerLayout);
        titleText = findViewById(R.id.titleText);
        webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebPageClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        // JavaScript is on, caching is off and the existing cache is cleared, so each visit
        // fetches the page fresh.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private class WebPageClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // WebViewActivity.this.url is needed because the url parameter hides the field. Only
            // an exact match, ignoring case, stays in the WebView, and returning true stops the
            // WebView from loading other links itself.
            if (WebViewActivity.this.url.equalsIgnoreCase(url))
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
            // Replaces the page with the no-connection text when the network check fails, and
            // otherwise with a fixed generic message.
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
            // The newer callback forwards to the older one, so both API levels produce the same
            // error page. Only the page itself is forwarded: a failed image or other part of it
            // leaves the page as it is.
            if (req.isForMainFrame())
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
        }
    }
}
