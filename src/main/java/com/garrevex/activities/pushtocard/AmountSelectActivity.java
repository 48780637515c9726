/*
 * Reads pay-cycle data from the "OBJECT" extra and turns its balance into a whole-dollar amount.
 * From that amount it decides which preset buttons show and which one carries the full balance. It
 * also renders the remaining-transaction count and the pay period dates. A preset tap parses the
 * amount from the button label, asks the fee service for a fee, and on success opens the
 * confirmation screen with amount, fee and RRN under request code 21. The other-amount button
 * opens the slider under code 20, and onActivityResult relays qualifying results from either
 * screen.
 */
package com.garrevex.activities.pushtocard;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.MECycleResponse;
import com.garrevex.model.MEFeeResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types.AuthResult;
import com.garrevex.util.Types.MessageLevel;
import com.garrevex.widgets.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lets the user pick a preset amount that fits the available balance, fetches the fee for it, and
 * opens the confirmation screen. Results RESULT_FIRST_USER (success) and 5 (maintenance) are
 * passed back to the caller.
 */
public class AmountSelectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Taken from the intent in initViews and passed unchanged to both the slider and the
     * confirmation screen.
     */
    private MECycleResponse cycleResponse;

    /**
     * Whole-dollar balance that drives which buttons show. If the source value has a fraction, the
     * int cast drops it, so 45.99 becomes 45.
     */
    private int availableBalance;

    private TextView infoText;
    private Button amount1Button,amount2Button,amount3Button,amount4Button,amount5Button;
    private Button amount6Button,otherAmountButton;

    /**
     * Styled "$" plus balance label, put on whichever preset button stands for the full balance.
     */
    private Spannable amountLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_amount);
        bindBackButton();
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        setTitles(getString(R.string.select_amount_colored_title),
                getString(R.string.select_amount_black_title),
                getResources().getString(R.string.select_amount_subtitle));
        // initViews must run first, because showRemainingTransactions and updateButtonVisibility
        // read the fields it sets.
        initViews();
        showRemainingTransactions();
        updateButtonVisibility();
    }

    private void initViews() {
        cycleResponse = (MECycleResponse) getIntent()
                .getSerializableExtra("OBJECT");
        availableBalance = (int) cycleResponse.available_balance.amount.value;
        amountLabel = buildAmountLabel("$" + availableBalance,
                GarrevexApplication.fontSemiBold.getStyle());
        infoText = findViewById(R.id.infoText);
        amount1Button = findViewById(R.id.select_amount1);
        setupAmountButton(amount1Button);
        amount2Button = findViewById(R.id.select_amount2);
        setupAmountButton(amount2Button);
        amount3Button = findViewById(R.id.select_amount3);
        setupAmountButton(amount3Button);
        amount4Button = findViewById(R.id.select_amount4);
        setupAmountButton(amount4Button);
        amount5Button = findViewById(R.id.select_amount5);
        setupAmountButton(amount5Button);
        amount6Button = findViewById(R.id.select_amount6);
        // Button six skips the restyle because it is only shown in the over-100 case, where its
        // text is replaced by amountLabel anyway.
        amount6Button.setOnClickListener(this);
        otherAmountButton = findViewById(R.id.select_amount_other);
        otherAmountButton.setOnClickListener(this);
    }

    private void setupAmountButton(Button button) {
        // Restyles the label written in the layout. It relies on the text starting with a
        // one-character symbol, since buildAmountLabel sizes the first character separately.
        Spannable spannable = buildAmountLabel(button.getText().toString(),
                GarrevexApplication.fontRegular.getStyle());
        button.setText(spannable);
        button.setOnClickListener(this);
    }

    // Shows the preset amounts up to the available balance; the last visible button carries the whole balance.
    private void updateButtonVisibility() {
        // Visible presets by balance: above 100 shows six; up to 10 shows one at double weight;
        // 11–20 shows two; up to 40 shows three; up to 80 shows four; up to 100 shows five. In
        // each case the last button is relabelled with the full balance.
        if (availableBalance > 100) {
            amount1Button.setVisibility(View.VISIBLE);
            amount2Button.setVisibility(View.VISIBLE);
            amount3Button.setVisibility(View.VISIBLE);
            amount4Button.setVisibility(View.VISIBLE);
            amount5Button.setVisibility(View.VISIBLE);
            amount6Button.setVisibility(View.VISIBLE);
            amount6Button.setText(amountLabel);
        } else if (availableBalance <= 10) {
            amount1Button.setVisibility(View.VISIBLE);
            // In this branch and in the 21–40 and 81–100 branches, the last visible button also
            // gets a layout weight of 2. The 11–20, 41–80 and over-100 branches leave weights
            // unchanged.
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) amount1Button.getLayoutParams();
            params.weight = 2;
            amount1Button.setText(amountLabel);
        } else if (availableBalance > 10 && availableBalance <= 20) {
            amount1Button.setVisibility(View.VISIBLE);
            amount2Button.setVisibility(View.VISIBLE);
            amount2Button.setText(amountLabel);
        } else if (availableBalance <= 40) {
            amount1Button.setVisibility(View.VISIBLE);
            amount2Button.setVisibility(View.VISIBLE);
            amount3Button.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) amount3Button.getLayoutParams();
            params.weight = 2;
            amount3Button.setText(amountLabel);
        } else if (availableBalance <= 80) {
            amount1Button.setVisibility(View.VISIBLE);
            amount2Button.setVisibility(View.VISIBLE);
            amount3Button.setVisibility(View.VISIBLE);
            amount4Button.setVisibility(View.VISIBLE);
            amount4Button.setText(amountLabel);
        } else if (availableBalance <= 100) {
            amount1Button.setVisibility(View.VISIBLE);
            amount2Button.setVisibility(View.VISIBLE);
            amount3Button.setVisibility(View.VISIBLE);
            amount4Button.setVisibility(View.VISIBLE);
            amount5Button.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params =
                    (LinearLayout.LayoutParams) amount5Button.getLayoutParams();
            params.weight = 2;
            amount5Button.setText(amountLabel);
        }
        // The other-amount button appears only above 30; a balance of 25 shows three presets and
        // no other-amount button.
        if (availableBalance > 30) {
            otherAmountButton.setVisibility(View.VISIBLE);
        }
    }

    private void showRemainingTransactions() {
        String remainingTxn = cycleResponse.remainingTxns;
        // The quoted th is written literally after the day number, followed by the short month
        // name.
        String dateFormat = "dd'th' MMM";
        String inputDateFormat = "MM/dd/yyyy";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputDateFormat);
        String payPeriodStartDate = "";
        String payPeriodEndDate = "";
        // If either date fails to parse, both dates stay empty strings and the info text is still
        // shown with blanks in their place.
        try {
            Date periodStartDate = inputFormat.parse(cycleResponse.payPeriodStartDate);
            Date periodEndDate = inputFormat.parse(cycleResponse.payPeriodEndDate);
            SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormat);
            payPeriodStartDate = outputFormat.format(periodStartDate);
            payPeriodEndDate = outputFormat.format(periodEndDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(remainingTxn)) {
            // The offset is the index of the first "%" in the unformatted template. This works
            // only if the count is the first placeholder, so it starts at that same index after
            // formatting. With a count of "3" at index 9, the bold colour span covers 9 to 10.
            int startOffset = getString(R.string.card_load_remaining_tx_info).indexOf("%");
            String infoString = String.format(
                    getString(R.string.card_load_remaining_tx_info),
                    remainingTxn,
                    payPeriodStartDate,
                    payPeriodEndDate);
            Spannable spannable = Spannable.Factory.getInstance()
                    .newSpannable(infoString);
            spannable.setSpan(new ForegroundColorSpan(ContextCompat
                            .getColor(activity, R.color.black_bold_title)),
                    startOffset, startOffset + remainingTxn.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new StyleSpan(Typeface.BOLD),
                    startOffset, startOffset + remainingTxn.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoText.setText(spannable);
        } else {
            // With no remaining count, the info text is cleared instead of showing the template.
            infoText.setText(new String());
        }
    }

    /**
     * The whole text gets the given style, the first character gets 20sp and the rest 30sp. For
     * example, "$45" renders "$" at 20sp and "45" at 30sp. The text must have at least one
     * character.
     */
    private Spannable buildAmountLabel(String amount, int style) {
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(amount);
        spannable.setSpan(new StyleSpan(style), 0, amount.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(AppUtils.spToPx(20.0F, activity)), 0, 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(AppUtils.spToPx(30.0F, activity)), 1, amount.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.select_amount_other) {
            Intent intent = new Intent(activity, AmountSliderActivity.class);
            intent.putExtra("OBJECT", cycleResponse);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // Code 20 marks the slider, so its result goes through the same relay as the
            // confirmation screen.
            activity.startActivityForResult(intent, 20);
            applySlideInAnimation(activity);
        } else {
            if (!AppUtils.isNetworkAvailable(activity)) {
                showAlert(getString(R.string.msg_no_internet_connection), MessageLevel.ERROR);
                return;
            }
            // Looks the button up again by the tapped view's id, which yields the same view that
            // was tapped.
            Button amountButton = findViewById(v.getId());
            // The first character, the dollar sign, is dropped before parsing, so "$45" gives 45.
            // Full-balance labels are built as "$" plus digits, so they parse the same way.
            String amountString = AppUtils.removeFirstChar(amountButton.getText().toString());
            final int amount = Integer.parseInt(amountString);
            fetchFee(amount);
        }
    }

    private void fetchFee(final int amount) {
        LoadingDialog.show(activity);
        ApiServices.QueryApi api = ApiClient.getInstance()
                .createService(ApiServices.QueryApi.class);

        api.getMoneyEarnedFee(
                String.valueOf(amount),
                AppPreferences.getSessionId(activity),
                AppPreferences.getSite(activity))
                .enqueue(new Callback<MEFeeResponse>() {
                    @Override
                    public void onResponse(Call<MEFeeResponse> call, Response<MEFeeResponse> response) {
                        // The null check runs only on the response path; the failure path
                        // dismisses and alerts without it.
                        if (activity != null) {
                            LoadingDialog.dismiss();
                            if (response.isSuccessful()) handleFeeResponse(response.body(), amount);
                            else showAlert(getString(R.string.failure_toast_message), MessageLevel.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<MEFeeResponse> call, Throwable t) {
                        LoadingDialog.dismiss();
                        showAlert(getString(R.string.failure_toast_message), MessageLevel.ERROR);
                    }
                });
    }

    private void handleFeeResponse(MEFeeResponse feeResponse, int amount) {
        // A null body or a missing status falls through to the generic error at the end.
        if (activity != null && feeResponse != null && feeResponse.getStatus() != null) {
            Intent intent = null;
            if (feeResponse.getStatus().code.equalsIgnoreCase(AuthResult.SESSION_EXPIRED.toString())) {
                redirectToLogin();
            } else if (feeResponse.getStatus().code.equalsIgnoreCase(AuthResult.MAINTENANCE_MODE.toString())) {
                // A maintenance reply ends this screen with result 5 directly, without opening the
                // confirmation screen.
                setResult(5);
                finish();
            } else if (feeResponse.getStatus().success) {
                intent = new Intent(activity, PushToCardConfirmationActivity.class);
                intent.putExtra("OBJECT", cycleResponse);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("amount", amount);
                intent.putExtra("fee", feeResponse.getFee());
                intent.putExtra("RRN", feeResponse.getRRN());
            } else {
                // An unsuccessful reply shows the server's status message as given.
                showAlert(feeResponse.getStatus().message, MessageLevel.ERROR);
            }
            // An intent is built only on success, so the other branches start no screen.
            if (intent != null) {
                // Request code 21 is for the confirmation screen and 20 for the slider. Both pass
                // RESULT_FIRST_USER or 5 straight back up.
                startActivityForResult(intent, 21);
                applySlideInAnimation(activity);
            }
        } else {
            showAlert(getString(R.string.unknown_error_occurred), MessageLevel.ERROR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the slider (20) and confirmation (21) codes are handled. Any other result code from
        // them leaves this screen open, so the user can pick again.
        switch (requestCode) {
            case 20:
            case 21:
                // Pass success (RESULT_FIRST_USER) or maintenance mode (5) back to the caller.
                if (resultCode == RESULT_FIRST_USER ||
                        resultCode == 5) {
                    setResult(resultCode);
                    finish();
                }
                break;
        }
    }

}
