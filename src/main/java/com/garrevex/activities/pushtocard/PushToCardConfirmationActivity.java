/*
 * Shows the amount, fee and their sum for a card load, then submits it once through the mutating
 * API and routes the reply to the next screen. onCreate calls setupViews before
 * showTransactionDetails, because the second writes into the views the first binds. The confirm
 * button starts disabled and is enabled only for a positive amount. submitCardLoad blocks double
 * submits with requestInProgress, which the error paths reset so the user can retry.
 * handleLoadResponse opens the summary screen (request 22) or the invalid-action screen (request
 * 23), and onActivityResult closes this screen when either returns a dashboard result.
 */
package com.garrevex.activities.pushtocard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.PrivacyPolicyOptionsActivity;
import com.garrevex.activities.common.WebViewActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.MoneyEarnedModel;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Confirmation step of a push-to-card load. Amount, fee and RRN come from intent extras, and card
 * details from GarrevexApplication.cardDetails. A successful call hands off to
 * PushToCardSummaryActivity.
 */
public class PushToCardConfirmationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays "" when GarrevexApplication.cardDetails is null, so the info text is still formatted
     * with a String.
     */
    private String cardLastFour = "";
    /**
     * Taken from the "RRN" extra and sent unchanged with the submit; it is null if the extra is
     * missing.
     */
    private String rrn;
    /**
     * Stays null when GarrevexApplication.cardDetails is null, unlike cardLastFour, which has a ""
     * default.
     */
    private String accountNumber;
    private TextView currencyText, amountText, selectedAmountTitleText, feeText, payDeductionText;
    private Button confirmButton;
    /**
     * Integer amount from the "amount" extra; 0 when the extra is missing, which keeps the confirm
     * button disabled.
     */
    private int amount;
    /**
     * Fee from the "fee" extra, defaulting to 0.0; it is shown on its own and added to amount for
     * the total.
     */
    private double fee;
    /**
     * Set by the back button; once it is true, onClick no longer submits.
     */
    private boolean leaving = false;

    /**
     * True from the moment of submit until an error outcome; a confirm tap while it is true shows
     * a processing notice instead of sending a second request.
     */
    private boolean requestInProgress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_to_card_confirmation);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.card_load_confirm_colored_title), getString(R.string.card_load_confirm_black_title), getString(R.string.card_load_confirm_subtitle));
        // Must run before showTransactionDetails, which fills these views and may enable the
        // button that setupViews disables.
        setupViews();
        showTransactionDetails();
    }

    private void showTransactionDetails() {
        requestInProgress = false;
        currencyText.setText("$");
        if (GarrevexApplication.cardDetails != null) {
            cardLastFour = GarrevexApplication.cardDetails.cardLastFour;
            accountNumber = GarrevexApplication.cardDetails.accountNumber;
        }
        // A zero or negative amount leaves the button disabled from setupViews, so nothing can be
        // submitted.
        amount = getIntent().getIntExtra("amount", 0);
        if (amount > 0) {
            setViewEnabled(confirmButton, true);
        }
        amountText.setText(amount + "");
        selectedAmountTitleText.setText(String.format(getString(R.string.card_load_confirm_info), cardLastFour));

        fee = getIntent().getDoubleExtra("fee", 0.0);
        amountText.setText(amount + "");
        feeText.setText(CommonUtils.formatCurrency(fee, 2));
        // The deducted total is fee plus amount: amount 20 and fee 1.5 pass 21.5 to formatCurrency
        // with 2 decimals.
        payDeductionText.setText(CommonUtils.formatCurrency(fee + amount, 2));
        rrn = getIntent().getStringExtra("RRN");

    }

    private void setupViews() {
        // Clearing activity makes a late onResponse return early, and leaving stops any further
        // submit.
        backImageView.setOnClickListener(v -> {
            leaving = true;
            activity = null;
            finish();
        });

        currencyText = findViewById(R.id.currencyText);
        amountText = findViewById(R.id.amountText);
        selectedAmountTitleText = findViewById(R.id.selectedAmountTitleText);
        feeText = findViewById(R.id.feeText);
        payDeductionText = findViewById(R.id.payDeductionText);
        confirmButton = findViewById(R.id.confirmBtn);
        // Stays disabled until showTransactionDetails finds a positive amount.
        setViewEnabled(confirmButton, false);
        confirmButton.setOnClickListener(this);

        TextView termsText = findViewById(R.id.termsAndConditionText);

        String introText = getString(R.string.card_load_confirm_tnc_text);
        String termsLinkText = getString(R.string.card_load_confirm_tnc_tap);
        String and = getString(R.string.and);
        String privacyLinkText = getString(R.string.card_load_confirm_privacy_tap);

        // Opens the terms page in a web view; REORDER_TO_FRONT brings an existing WebViewActivity
        // forward instead of stacking a new one.
        ClickableSpan termsSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                String url = AppUtils.buildPoliciesUrl("terms-of-service.html", activity);
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("from", true);
                intent.putExtra("title", getString(R.string.terms_of_service_tap));
                startActivity(intent);
                applySlideInAnimation(activity);
            }
        };

        // Opens the privacy options screen rather than a web page; both spans pass from=true.
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(activity, PrivacyPolicyOptionsActivity.class);
                intent.putExtra("from", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                applySlideInAnimation(activity);
            }
        };
        // Any change to the separators or the order of parts here shifts every span offset below.
        String termsLine = introText + " " + termsLinkText + " " + and + " " + privacyLinkText + ".";


        // Span offsets include the single spaces joining the text parts
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(termsLine);
        // Example: introText of 10 chars and termsLinkText of 5 put the terms link at [11, 16).
        // With "and" as 3 chars, the privacy link starts at 10 + 5 + 3 + 3 = 21.
        spannable.setSpan(termsSpan, introText.length() + 1, (introText.length() + termsLinkText.length() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.link_color)), introText.length() + 1, (introText.length() + termsLinkText.length() + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The +3 counts the three spaces before the privacy link: after the intro, after the terms
        // link and after "and".
        spannable.setSpan(privacySpan, (introText.length() + termsLinkText.length() + and.length() + 3), (introText.length() + termsLinkText.length() + and.length() + privacyLinkText.length() + 3), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.link_color)), (introText.length() + termsLinkText.length() + and.length() + 3), (introText.length() + termsLinkText.length() + and.length() + privacyLinkText.length() + 3), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsText.setText(spannable);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirmBtn:
                // Submits only with a network connection and before the back button has marked the
                // screen as leaving.
                if (AppUtils.isNetworkAvailable(activity)) {
                    if (!leaving) {
                        submitCardLoad();
                    }
                } else {
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                }
                break;
        }
    }

    /**
     * Sends amount and fee as strings, for example amount 20 and fee 1.5 become "20" and "1.5",
     * together with the card values and the session and site from AppPreferences.
     */
    private void submitCardLoad() {

        if (requestInProgress) {
            showAlert(getString(R.string.processing_request), Types.MessageLevel.INFORMATION);
            return;
        }
        requestInProgress = true;
        // Opened after the guard is set; onFailure dismisses it, and so does onResponse unless the
        // screen has already been left.
        LoadingDialog.show(activity);

        ApiClient.getInstance().createService(ApiServices.MutatingApi.class).submitMoneyEarned("MEPAYCARD", rrn, String.valueOf(amount), String.valueOf(fee), accountNumber,
                cardLastFour, AppPreferences.getSessionId(activity), AppPreferences.getSite(activity)).enqueue(new Callback<MoneyEarnedModel>() {
            @Override
            public void onResponse(Call<MoneyEarnedModel> call, Response<MoneyEarnedModel> response) {
                // The back button sets activity to null, so a reply that arrives after leaving
                // returns before it touches the screen.
                if (activity == null) {
                    return;
                }
                LoadingDialog.dismiss();
                // Only a successful HTTP response reaches handleLoadResponse; any other response
                // resets the guard and shows a generic failure.
                if (response.isSuccessful()) {
                    handleLoadResponse(response.body());
                } else {
                    requestInProgress = false;
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<MoneyEarnedModel> call, Throwable t) {
                requestInProgress = false;
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    /**
     * Maps the reply status to the next step, checked in this order: session expired, maintenance,
     * success flag, denied with a deny reason, denied without one, invalid action, and otherwise
     * the server's message as an alert.
     */
    private void handleLoadResponse(MoneyEarnedModel response) {
        // A missing body or status counts as an unknown error and allows another submit.
        if (activity == null || response == null || response.status == null) {
            requestInProgress = false;
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            return;
        }
        Intent intent = null;
        if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())) {
            redirectToLogin();
        } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
            setResult(5);
            finish();
        } else if (response.status.success) {
            intent = new Intent(activity, PushToCardSummaryActivity.class);
            intent.putExtra("TRANSACTION_FLAG", 1);
            intent.putExtra("PROMPTED_APP_REVIEW", response.promptAppReview);
            intent.putExtra("MESSAGE", getString(R.string.card_load_success_subtitle));
        } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.DENIED.toString()) && response.denyReason != null) {
            intent = new Intent(activity, PushToCardSummaryActivity.class);
            intent.putExtra("TRANSACTION_FLAG", 3);

            // An empty deny code stays 0 and, like any code other than 199 or 332, gets the
            // generic failure message.
            int code = 0;
            if (!TextUtils.isEmpty(response.denyReason.code)) {
                code = Integer.parseInt(response.denyReason.code);
            }
            String message = getString(R.string.card_load_fail_generic_message);
            switch (code) {
                case 199:
                    message = getString(R.string.card_load_fail_day_limit);
                    break;
                case 332:
                    message = getString(R.string.card_load_fail_month_limit);
                    break;
            }
            intent.putExtra("MESSAGE", message);
        } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.DENIED.toString())) {
            intent = new Intent(activity, PushToCardSummaryActivity.class);
            // Only this exact text, trailing space included and compared ignoring case, selects
            // the insufficient-balance message with flag 3; any other denial gets flag 2.
            if (response.status.message.equalsIgnoreCase("Requested Amount is greater than the Available Balance. ")) {
                intent.putExtra("TRANSACTION_FLAG", 3);
                intent.putExtra("MESSAGE", getString(R.string.card_load_fail_insufficient_balance));
            } else {
                intent.putExtra("TRANSACTION_FLAG", 2);
                intent.putExtra("MESSAGE", getString(R.string.card_load_fail_subtitle));
            }
        } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.INVALID_ACTION.toString())) {
            // Uses request 23 and returns at once, so the request-22 launch at the end is skipped.
            intent = new Intent(activity, InvalidActionActivity.class);
            intent.putExtra("MESSAGE", getString(R.string.msg_no_active_card));
            startActivityForResult(intent, 23);
            applySlideInAnimation(activity);
            return;
        } else {
            // Unrecognised codes leave intent null, so nothing is launched and the user can submit
            // again.
            requestInProgress = false;
            showAlert(response.status.message, Types.MessageLevel.ERROR);
        }
        // Session-expired and maintenance also leave intent null, and their own calls have already
        // handled the navigation.
        if (intent != null) {
            startActivityForResult(intent, 22);
            applySlideInAnimation(activity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 22:
            case 23:
                // RESULT_OK (the refusal's dashboard button) or RESULT_FIRST_USER (the summary's)
                // closes this screen too and passes RESULT_FIRST_USER up, which the amount screens
                // close for. Any other result keeps it open.
                if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_FIRST_USER) {
                    setResult(Activity.RESULT_FIRST_USER);
                    finish();
                }
        }
    }
}
