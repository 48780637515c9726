/*
 * Shows the short fee schedule as a web page as one step of the card upgrade flow, then leads on
 * to the terms screen. The address fields and the "from" flag arrive as intent extras and are
 * passed on unchanged when Continue is tapped. The page URL is built from the stored card
 * processor configuration, and a loading dialog stays up until the WebView reports the page
 * finished. When the terms screen later returns RESULT_OK, this screen also returns RESULT_OK and
 * finishes, so a success deep in the flow closes each screen in turn.
 */
package com.garrevex.activities.upgrade;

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
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.model.CardProcessorConfiguration;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.widgets.LoadingDialog;

/**
 * ********************************************************************************************
 * @Purpose : This class is used to show the Fee Schedule
 *********************************************************************************************
 */

public class CardUpgradeShortFeeActivity extends BaseActivity implements View.OnClickListener
{
    private TextView coloredTitle;
    private TextView blackTitle;
    private Button continueButton;
    private WebView webView;
    /**
     * Read from the "from" extra (false when it is absent) and forwarded to the next screen, so
     * the flag reaches every later step.
     */
    private boolean fromLogin;
    /**
     * The fee page URL. The WebView client compares each tapped link against it to decide whether
     * to stay in the WebView or leave the app.
     */
    private String mainUrl;
    /**
     * Address lines taken from the launching intent. They are only relayed; this screen neither
     * shows nor checks them, so null values pass through as null.
     */
    private String address1, address2, city, state, zip;
    /**
     * Request code for the terms screen. onActivityResult matches against it to spot the result
     * that should close this screen as well.
     */
    private final int requestCode = 12;
    /**
     * Double-tap guard. The first click sets it, and onResume clears it, so Continue can launch
     * the next screen once per visit.
     */
    private boolean clickLocked;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_short_fee_schedule);

        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindBackButton();

        // The back arrow bound by bindBackButton is made visible here, so this step offers a way
        // back to the previous screen.
        backImageView.setVisibility(View.VISIBLE);

        initViews();
        populateScreen();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        clickLocked = false;
    }

    private void initViews()
    {
        coloredTitle = findViewById(R.id.coloredTitleText);
        blackTitle = findViewById(R.id.blackTitleText);
        continueButton = findViewById(R.id.shortFeeScheduleContinueBtn);
        webView = findViewById(R.id.webView);
        // The custom client is set before any URL is loaded, so link handling, the dialog
        // dismissal and the error pages apply from the first request.
        webView.setWebViewClient(new ShortFeeWebViewClient());

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // With no cache and the cache cleared, each opening of the screen fetches a fresh copy of
        // the fee page instead of a stored one.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
    }

    private void populateScreen()
    {
        // The extras are read here and not in onClick, so they are ready on the fields before the
        // button listener is attached below.
        fromLogin = getIntent().getBooleanExtra("from", false);
        address1 = getIntent().getStringExtra("ADDRESS1");
        address2 = getIntent().getStringExtra("ADDRESS2");
        city = getIntent().getStringExtra("CITY");
        state = getIntent().getStringExtra("STATE");
        zip = getIntent().getStringExtra("ZIP");

        coloredTitle.setText(getString(R.string.card_upgrade_colored_title));
        blackTitle.setText(R.string.card_upgrade_black_title);
        continueButton.setOnClickListener(this);
        // The dialog is shown before loadUrl and is dismissed only in onPageFinished, so it covers
        // the whole page load.
        LoadingDialog.show(activity);

        CardProcessorConfiguration siteCardProcessorConfig = AppPreferences.getCardProcessorConfiguration(activity);
        // The file name is combined with tncBaseUrl by the shared helper, which also receives the
        // activity, so the same page name can resolve to a localized address.
        mainUrl = AppUtils.buildLocalizedUrl(siteCardProcessorConfig.tncBaseUrl, "schedule-of-fees-short.html", activity);
        System.out.println("mainUrl : " + mainUrl);
        webView.loadUrl(mainUrl);
    }

    @Override
    public void onClick(View view)
    {
        // Any tap after the first is ignored until the activity resumes again, for example after
        // returning from the terms screen.
        if (clickLocked)
        {
            return;
        }
        clickLocked = true;

        Intent intent = null;

        switch (view.getId())
        {
            case R.id.shortFeeScheduleContinueBtn:
                intent = new Intent(activity, CardUpgradeTermsAndConditionActivity.class);
                intent.putExtra("from", fromLogin);
                intent.putExtra("ADDRESS1", address1);
                intent.putExtra("ADDRESS2", address2);
                intent.putExtra("CITY", city);
                intent.putExtra("STATE", state);
                intent.putExtra("ZIP", zip);
                // Started for a result so that a RESULT_OK from the terms screen can close this
                // screen too.
                startActivityForResult(intent, requestCode);
                applySlideInAnimation(activity);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The parameter hides the field, so this.requestCode is needed to compare against the code
        // used when launching.
        if (requestCode == this.requestCode && RESULT_OK == resultCode)
        {
            // Passes success back to whichever screen opened this one, so the chain of screens
            // closes one after another.
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Inner class so it can read mainUrl and start activities on the enclosing screen.
     */
    private class ShortFeeWebViewClient extends WebViewClient
    {
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String inUrl)
        {
            // Only the fee page itself, compared without regard to case, is loaded inside the
            // WebView. Any other link goes to the else branch.
            if (mainUrl.equalsIgnoreCase(inUrl))
            {
                webView.loadUrl(inUrl);
            }
            else
            {
                // Other URLs are handed to the system as an ACTION_VIEW intent, so another app
                // handles them and this screen stays on the fee page.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inUrl));
                startActivity(intent);
                applySlideInAnimation(activity);
            }

            // Returns true in both branches, so the WebView never loads the URL on its own and the
            // branch above alone decides the outcome.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);

            // Closes the dialog opened in populateScreen. Without it the dialog would stay over
            // the page after loading.
            LoadingDialog.dismiss();
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // On error the page is replaced by a short inline HTML message. The wording depends on
            // whether the device has a network connection at that moment.
            if (!AppUtils.isNetworkAvailable(activity))
            {
                webView.loadData("<br></br>" +
                        "    <p align=\"center\">" + getString(R.string.msg_no_internet_connection) + "</p>", "text/html; charset=utf-8", "UTF-8");
            }
            else
            {
                webView.loadData("<br></br>" +
                        "    <p align=\"center\">Something went wrong.</p>", "text/html; charset=utf-8", "UTF-8");
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error)
        {
            // On API 23 and later, this forwards main-frame errors to the older overload, once, so
            // both paths show the same replacement page. A failed sub-resource leaves the page.
            if (request.isForMainFrame())
                onReceivedError(webView, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }
}
