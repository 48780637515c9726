/*
 * Collects a four-digit card PIN twice on an on-screen keypad and, when both entries match, sends
 * it either to activate a card or to reset the PIN, then reports the outcome to the caller. Keypad
 * clicks edit currentPin. onPinChanged redraws the dots and, once four digits are typed, either
 * stores them as firstPin for the confirm step or compares the two entries. The mode, token and
 * card values are read once in onCreate and reused by both network calls. Results come back
 * through Retrofit callbacks and, for activation, through the summary screen started for result.
 */
package com.garrevex.activities.managecard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.pushtocard.InvalidActionActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.VerifyPasswordResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardPinActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private List<ImageView> dotImages;
    /**
     * Digits typed in the current step, from zero to four characters; it is emptied after each
     * completed step and on a mismatch.
     */
    private String currentPin = "";
    /**
     * First entry of the PIN; while it is shorter than four characters the screen is in the enter
     * step, and once it holds four it is in the confirm step.
     */
    private String firstPin = "";
    private RelativeLayout pinLayout;

    /**
     * Picks the activation call over the reset call once both entries match.
     */
    private boolean forActivation;
    private String verificationToken;
    private String cardLastFour;
    private String cardAccountId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_pin);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        initViews();
        readIntentExtras();
    }

    private void readIntentExtras() {
        // Both modes start with the same reset PIN titles.
        setTitles(getString(R.string.reset_pin_colored_title), getString(R.string.reset_pin_black_title),
                getString(R.string.reset_pin_subtitle));

        // For activation the last four and account id come from the intent. Otherwise the last
        // four come from the shared card details and stay null if those are not set.
        forActivation = getIntent().getBooleanExtra("from", false);
        // The same token is passed to both the activation request and the reset request.
        verificationToken = getIntent().getStringExtra("VERIFICATION_TOKEN");
        if (forActivation) {
            cardLastFour = getIntent().getStringExtra("CARD_LAST_FOUR");
            cardAccountId = getIntent().getStringExtra("CARD_ACCOUNT_ID");
        } else {
            if (GarrevexApplication.cardDetails != null) {
                cardLastFour = GarrevexApplication.cardDetails.cardLastFour;
            }
        }
    }

    private void initViews() {

        titleView = findViewById(R.id.coloredTitleText);

        findViewById(R.id.btn0).setOnClickListener(this);
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn7).setOnClickListener(this);
        findViewById(R.id.btn8).setOnClickListener(this);
        findViewById(R.id.btn9).setOnClickListener(this);

        findViewById(R.id.clearBtn).setOnClickListener(this);
        pinLayout = findViewById(R.id.pinLayout);

        LinearLayout layoutDot1 = findViewById(R.id.layoutDot1);
        // Each dot row is measured with an unspecified size and then given the height from
        // getDotRowHeight; the same is repeated for all four rows.
        layoutDot1.measure(0, 0);
        layoutDot1.getLayoutParams().height = getDotRowHeight();

        LinearLayout layoutDot2 = findViewById(R.id.layoutDot2);
        layoutDot2.measure(0, 0);
        layoutDot2.getLayoutParams().height = getDotRowHeight();

        LinearLayout layoutDot3 = findViewById(R.id.layoutDot3);
        layoutDot3.measure(0, 0);
        layoutDot3.getLayoutParams().height = getDotRowHeight();

        LinearLayout layoutDot4 = findViewById(R.id.layoutDot4);
        layoutDot4.measure(0, 0);
        layoutDot4.getLayoutParams().height = getDotRowHeight();

        // Index i of this list is the dot for digit i + 1, which updatePinDots relies on.
        dotImages = new ArrayList<>();
        dotImages.add(findViewById(R.id.dotImg1));
        dotImages.add(findViewById(R.id.dotImg2));
        dotImages.add(findViewById(R.id.dotImg3));
        dotImages.add(findViewById(R.id.dotImg4));
    }

    @Override
    public void onClick(View v) {
        // Digit buttons append one character and the clear button removes the last one; any other
        // id changes nothing but still triggers the redraw below.
        switch (v.getId()) {
            case R.id.btn0:
                currentPin += "0";
                break;
            case R.id.btn1:
                currentPin += "1";
                break;
            case R.id.btn2:
                currentPin += "2";
                break;
            case R.id.btn3:
                currentPin += "3";
                break;
            case R.id.btn4:
                currentPin += "4";
                break;
            case R.id.btn5:
                currentPin += "5";
                break;
            case R.id.btn6:
                currentPin += "6";
                break;
            case R.id.btn7:
                currentPin += "7";
                break;
            case R.id.btn8:
                currentPin += "8";
                break;
            case R.id.btn9:
                currentPin += "9";
                break;
            case R.id.clearBtn:
                deleteLastDigit();
                break;
        }
        onPinChanged();
    }

    private void onPinChanged() {

        // The check for the fourth digit is posted with a 50 ms delay, so updatePinDots at the end
        // of this method first shows all four dots filled before the step changes.
        if (currentPin.length() == 4) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // In the enter step the four digits move to firstPin, the dots empty and the
                    // keypad slides in from the right for the confirm step; in the confirm step
                    // the two entries are compared.
                    if (firstPin.length() < 4) {
                        firstPin = currentPin;
                        currentPin = "";
                        titleView.setText(getString(R.string.reset_pin_confirm_colored_title));
                        updatePinDots();
                        Animation rightIn = AnimationUtils.loadAnimation(activity, R.anim.in_from_right);
                        pinLayout.startAnimation(rightIn);
                    } else {
                        verifyEnteredPin();
                    }

                }
            }, 50);
        } else if (currentPin.length() > 4) {
            // More than four digits discards the whole entry, so the user starts this step again.
            currentPin = "";
        }

        updatePinDots();
    }

    private void deleteLastDigit() {
        // On an empty entry the clear button does nothing.
        if (currentPin.length() > 0)
            currentPin = AppUtils.removeLastChar(currentPin);
    }

    private void updatePinDots() {

        // Example: with currentPin "12", dots 1 and 2 get the active image and the loop below sets
        // dots 3 and 4 inactive; the size check keeps any index beyond the four dots from being
        // read.
        for (int i = 0; i < currentPin.length(); i++) {
            if (i < dotImages.size())
                dotImages.get(i).setImageResource(R.drawable.otp_active);
        }

        if (currentPin.length() < 4) {
            for (int i = currentPin.length(); i < 4; i++) {
                if (i < dotImages.size())
                    dotImages.get(i).setImageResource(R.drawable.otp_inactive);
            }
        }

    }

    private void verifyEnteredPin() {

        // Only matching entries are sent: activation mode calls activateCard and the other mode
        // calls setCardPin.
        if (firstPin.equals(currentPin)) {
            if (AppUtils.isNetworkAvailable(activity)) {
                if (forActivation)
                    submitCardPin();
                else
                    submitResetPin();
            } else {
                // Without a network both entries are left as they are and nothing is sent.
                showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
            }
        } else {
            // On a mismatch both entries are dropped and the screen returns to the enter step with
            // the first title, an error alert, a shake, a vibration and a slide in from the left.
            currentPin = "";
            firstPin = "";
            updatePinDots();
            titleView.setText(getString(R.string.reset_pin_colored_title));
            showAlert(getString(R.string.msg_reset_pin_mismatch), Types.MessageLevel.ERROR);
            shakeDotLayout();
            CommonUtils.vibrate(activity);
            Animation leftAnim = AnimationUtils.loadAnimation(activity, R.anim.in_from_left);
            pinLayout.startAnimation(leftAnim);
        }
    }

    /**
     * Reset Pin
     */
    private void submitResetPin() {

        // The dialog is dismissed in both callbacks. A transport failure or a non-successful HTTP
        // response shows the failure message and leaves both entries as they are.
        LoadingDialog.show(activity);
        ApiServices.MutatingApi mutatingApi = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        // Requires GarrevexApplication.cardDetails to be set, since its cardId is read here without
        // a null check.
        mutatingApi.setCardPin(verificationToken, firstPin, cardLastFour, GarrevexApplication.cardDetails.cardId,
                AppPreferences.getSessionId(activity), AppPreferences.getSite(activity)).enqueue(new Callback<VerifyPasswordResponse>() {
            @Override
            public void onResponse(Call<VerifyPasswordResponse> call, Response<VerifyPasswordResponse> response) {
                LoadingDialog.dismiss();
                // The body may still be null; handleResetResponse checks it and its status.
                if (response.isSuccessful())
                    handleResetResponse(response.body());
                else showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }

            @Override
            public void onFailure(Call<VerifyPasswordResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    private void handleResetResponse(VerifyPasswordResponse response) {

        // A missing body or status only shows an alert and keeps this screen open.
        if (response != null && response.status != null) {

            // Success returns RESULT_OK with IS_SUCCESS true, and any unmatched failure code also
            // returns RESULT_OK but with an ERROR message, so the caller tells them apart by the
            // extras.
            if (response.status.success) {

                Intent intent = new Intent();
                intent.putExtra("IS_SUCCESS", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())) {
                redirectToLogin();
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(false);
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.INVALID_ACTION.toString())) {
                Intent intent = new Intent(activity, InvalidActionActivity.class);
                intent.putExtra("MESSAGE", getString(R.string.msg_no_active_card));
                // Request 13 is handled in onActivityResult, where a RESULT_OK from that screen
                // ends this one with IS_SUCCESS false.
                startActivityForResult(intent, 13);
                applySlideInAnimation(activity);
            } else {

                Intent intent = new Intent();
                intent.putExtra("ERROR", getString(R.string.msg_reset_pin_fail));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        } else {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    /**
     * Set the card pin and activate the card
     */
    private void submitCardPin() {

        LoadingDialog.show(activity);
        ApiServices.MutatingApi mutatingApi = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        // Unlike the reset call, this one takes the account id from the intent and reads nothing
        // from the shared card details.
        mutatingApi.activateCard(verificationToken, firstPin, cardLastFour, cardAccountId,
                AppPreferences.getSessionId(activity), AppPreferences.getSite(activity)).enqueue(new Callback<VerifyPasswordResponse>() {
            @Override
            public void onResponse(Call<VerifyPasswordResponse> call, Response<VerifyPasswordResponse> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful())
                    handleActivateResponse(response.body());
                else showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }

            @Override
            public void onFailure(Call<VerifyPasswordResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    private void handleActivateResponse(VerifyPasswordResponse response) {

        if (response != null && response.status != null) {

            // Success and any unmatched failure code both open the summary screen with request 12,
            // differing only in the IS_SUCCESS flag; session expiry and maintenance are handled in
            // place.
            if (response.status.success) {

                Intent intent = new Intent(activity, ActivateCardSummaryActivity.class);
                intent.putExtra("IS_SUCCESS", true);
                startActivityForResult(intent, 12);
                applySlideInAnimation(activity);
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())) {
                redirectToLogin();
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(false);
            } else {

                Intent intent = new Intent(activity, ActivateCardSummaryActivity.class);
                intent.putExtra("IS_SUCCESS", false);
                startActivityForResult(intent, 12);
                applySlideInAnimation(activity);
            }

        } else {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 12 ends this screen with RESULT_OK and no extras once the summary button is
        // used, and request 13 ends it with IS_SUCCESS false; any other result code leaves this
        // screen open.
        switch (requestCode) {
            case 12:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case 13:
                if (resultCode == Activity.RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra("IS_SUCCESS", false);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }


}
