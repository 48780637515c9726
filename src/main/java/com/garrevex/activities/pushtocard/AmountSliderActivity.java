/*
 * Lets the user pick a push-to-card amount in whole-dollar steps on a slider, asks the server for
 * the fee and then opens the confirmation screen. The cycle object from the "OBJECT" extra sets
 * the step size and the slider maximum, and it supplies the remaining-transaction count and pay
 * period shown below the slider. The slider listener, the plus and minus taps and the continue
 * button all work on the slider's progress, which holds the amount in dollars. A successful fee
 * reply opens the confirmation screen with request code 21, and onActivityResult passes its
 * closing results on to this screen's caller.
 */
package com.garrevex.activities.pushtocard;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.model.MECycleResponse;
import com.garrevex.model.MEFeeResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AmountSliderActivity extends BaseActivity implements View.OnClickListener
{
    private TextView currencyText, amountText, infoText;
    private SeekBar amountSeekBar;
    private Button continueButton;

    /**
     * minLoadAmount is the slider step in dollars and is cast to int wherever it is used.
     * availableBalance stays 0.0 when the cycle has no balance, and then the slider maximum is
     * left unchanged.
     */
    private double minLoadAmount, availableBalance = 0.0;

    /**
     * Read from the launching intent and forwarded as it is to the confirmation screen.
     */
    private MECycleResponse cycleResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_amount_slider);
        bindBackButton();
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        setTitles(getString(R.string.slider_amount_colored_title), getString(R.string.slider_amount_black_title), getString(R.string.slider_amount_subtitle));
        // The views must be bound before loadCycleData, which sets up the seek bar. The cycle must
        // be loaded before showRemainingTransactions reads it.
        bindViews();
        loadCycleData();
        showRemainingTransactions();
    }

    private void loadCycleData()
    {
        cycleResponse = (MECycleResponse) getIntent().getSerializableExtra("OBJECT");
        if (cycleResponse != null)
        {
            if (cycleResponse.available_balance != null && cycleResponse.available_balance.amount != null)
                availableBalance = cycleResponse.available_balance.amount.value;
            minLoadAmount = cycleResponse.minLoadAmount;
            // The maximum is the balance rounded down to a whole number of steps. A balance of
            // 47.5 with a step of 5 leaves 47.5 % 5 = 2.5, so the maximum is 45.
            if (availableBalance > 0.00)
                amountSeekBar.setMax((int) (availableBalance - (availableBalance % minLoadAmount)));
            // incrementProgressBy moves the progress up by one step, and setProgress then fixes it
            // at exactly one step, so the slider opens at the minimum load amount.
            amountSeekBar.incrementProgressBy((int) minLoadAmount);
            amountSeekBar.setProgress((int) minLoadAmount);
            currencyText.setText("$");
        }
    }

    private void bindViews()
    {
        currencyText = findViewById(R.id.currencyText);
        amountText = findViewById(R.id.amountText);
        TextView minusText = findViewById(R.id.minusText);
        amountSeekBar = findViewById(R.id.amountSeekBar);
        TextView addText = findViewById(R.id.addText);
        continueButton = findViewById(R.id.continueBtn);
        minusText.setOnClickListener(this);
        addText.setOnClickListener(this);
        continueButton.setOnClickListener(this);
        amountSeekBar.setOnSeekBarChangeListener(seekBarListener);
        infoText = findViewById(R.id.infoText);
    }

    private void showRemainingTransactions()
    {
        String remainingTxns = cycleResponse.remainingTxns;
        // Both dates are parsed as MM/dd/yyyy. The display strings are set only after both parses
        // succeed, so if either parse fails both stay empty and the message is still built with
        // them.
        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy");
        String fromDateStr = "", toDateStr = "";
        try
        {
            Date from = inputFormat.parse(cycleResponse.payPeriodStartDate);
            Date to = inputFormat.parse(cycleResponse.payPeriodEndDate);
            // The output pattern puts a literal "th" after the two-digit day, whatever the day is.
            SimpleDateFormat format = new SimpleDateFormat("dd'th' MMM");
            fromDateStr = format.format(from);
            toDateStr = format.format(to);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(remainingTxns))
        {
            // The style span starts at the first % in the template, which is where the first
            // formatted argument, the remaining count, is inserted, and it is as long as that
            // count. With the first % at index 9 and a count of "3", only the character at index 9
            // is bolded and colored.
            int start = getString(R.string.card_load_remaining_tx_info).indexOf("%");
            String message = String.format(getString(R.string.card_load_remaining_tx_info), remainingTxns, fromDateStr, toDateStr);
            Spannable text = Spannable.Factory.getInstance().newSpannable(message);
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.black_bold_title)), start, start + remainingTxns.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD), start, start + remainingTxns.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoText.setText(text);
        }
        else
            infoText.setText(new String());
    }

    /**
     * Requests the fee for the chosen whole-dollar amount. An unsuccessful HTTP response or a
     * network failure dismisses the dialog and shows an error.
     */
    private void fetchFee(int paidAmount)
    {
        // The dialog is shown before the request and dismissed in both callbacks, so it is closed
        // whether the call returns or fails.
        LoadingDialog.show(activity);
        String sessionId = AppPreferences.getSessionId(activity);
        String site = AppPreferences.getSite(activity);

        // The amount is sent as a decimal string together with the session id and site stored in
        // preferences.
        ApiClient.getInstance().createService(ApiServices.QueryApi.class).getMoneyEarnedFee(String.valueOf(paidAmount), sessionId, site).enqueue(new Callback<MEFeeResponse>()
        {
            @Override
            public void onResponse(Call<MEFeeResponse> call, Response<MEFeeResponse> response)
            {
                if (activity != null)
                {
                    LoadingDialog.dismiss();
                    if (response.isSuccessful())
                        handleFeeResponse(response.body());
                    else
                        showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<MEFeeResponse> call, Throwable t)
            {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    private void handleFeeResponse(MEFeeResponse response)
    {

        if (activity != null && response != null && response.getStatus() != null)
        {
            Intent feeIntent = null;
            // Status codes are checked before the success flag. A session expiry goes to login,
            // and maintenance mode finishes this screen with result 5 for the calling screen to
            // receive.
            if (response.getStatus().code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString()))
                redirectToLogin();
            else if (response.getStatus().code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString()))
            {
                setResult(5);
                finish();
            } else if (response.getStatus().success)
            {
                feeIntent = new Intent(activity, PushToCardConfirmationActivity.class);
                feeIntent.putExtra("OBJECT", cycleResponse);
                feeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The amount is read from the slider when the reply arrives, not taken from the
                // value that was sent in the request.
                feeIntent.putExtra("amount", amountSeekBar.getProgress());
                feeIntent.putExtra("fee", response.getFee());
                feeIntent.putExtra("RRN", response.getRRN());
            } else
                showAlert(response.getStatus().message, Types.MessageLevel.ERROR);

            // Only the success branch sets feeIntent, so the other branches start no screen.
            if (feeIntent != null)
            {
                startActivityForResult(feeIntent, 21);
                applySlideInAnimation(activity);
            }
        } else
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.continueBtn:
                // The network check comes first. A zero amount does nothing, which agrees with the
                // continue button being disabled at zero.
                if (!AppUtils.isNetworkAvailable(activity))
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                else if (amountSeekBar.getProgress() > 0)
                    fetchFee(amountSeekBar.getProgress());
                break;
            case R.id.addText:
                // Adds one step. ProgressBar.setProgress clamps the value to the maximum, and the
                // listener snaps the result onto a whole step.
                if (amountSeekBar.getProgress() < amountSeekBar.getMax())
                    amountSeekBar.setProgress((int) (amountSeekBar.getProgress() + minLoadAmount));
                break;
            case R.id.minusText:
                // Subtracts one step. setProgress clamps a result below zero to zero, and the
                // listener then disables continue.
                if (amountSeekBar.getProgress() > 0)
                    amountSeekBar.setProgress((int) (amountSeekBar.getProgress() - minLoadAmount));
                break;
        }
    }

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Integer division rounds the raw progress down to a whole number of steps. Dragging
            // to 37 with a step of 5 gives 37 / 5 = 7, then 7 * 5 = 35.
            progress = (progress / (int) minLoadAmount) * (int) minLoadAmount;
            // The listener is detached while the snapped value is written back, so that
            // setProgress does not call onProgressChanged again. It is reattached right after.
            amountSeekBar.setOnSeekBarChangeListener(null);
            amountSeekBar.setProgress(progress);
            amountSeekBar.setOnSeekBarChangeListener(seekBarListener);
            // Continue is enabled only for a positive snapped amount, and the amount label shows
            // that same snapped value in dollars.
            setViewEnabled(continueButton, progress > 0);
            amountText.setText(String.valueOf(progress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 21:
                // Results RESULT_FIRST_USER and 5 are passed up and close this screen. Any other
                // result leaves the user on the slider.
                if (resultCode == RESULT_FIRST_USER || resultCode == 5)
                {
                    setResult(resultCode);
                    finish();
                }
                break;
        }
    }
}
