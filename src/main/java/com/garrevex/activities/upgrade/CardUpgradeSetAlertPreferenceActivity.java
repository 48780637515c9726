/*
 * Asks after a card upgrade whether the user wants text alerts, and ends by sending the user to
 * BottomMenuActivity in a fresh task. checkPreference runs first in onCreate and goes straight to
 * the menu when the card processor configuration says text alerts can't be updated. "No thanks"
 * goes to the menu without a network call. "Yes please" sends updateAlertPreference with text
 * alerts enabled and the card's last four digits from the intent, and moves to the menu only when
 * the server reports success. Other replies lead to the maintenance dialog, login or an alert.
 */
package com.garrevex.activities.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.model.CardProcessorConfiguration;
import com.garrevex.model.UpdateAlertPreferenceResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardUpgradeSetAlertPreferenceActivity extends BaseActivity {

    private String cardLastFour;
    private boolean fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView. finish() does not return from onCreate, so the layout,
        // clicks and arguments are still set up after a redirect.
        checkPreference();
        setContentView(R.layout.activity_set_alert_preference);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindClicks();
        loadArguments();
    }

    // Redirects to the main menu when text alerts aren't available.
    private void checkPreference() {
        CardProcessorConfiguration cardProcessorConfiguration = AppPreferences.getCardProcessorConfiguration(activity);

        Boolean updateTxnTextAlertsAvailable = cardProcessorConfiguration.updateTxnTextAlertsAvailable;
        if (!updateTxnTextAlertsAvailable) {
            fromLogin = getIntent().getBooleanExtra("from", false);
            goToMenu();
        }
    }

    private void loadArguments() {
        // Setting title bar fields
        cardLastFour = getIntent().getStringExtra("CARD_LAST_FOUR");
        fromLogin = getIntent().getBooleanExtra("from", false);
        setTitles(getString(R.string.set_alert_preference_colored_title),
                getString(R.string.set_alert_preference_black_title),
                getString(R.string.set_alert_preference_subtitle));
    }

    private void bindClicks() {
        findViewById(R.id.noThanksBtn).setOnClickListener(clickListener);
        findViewById(R.id.yesPleaseBtn).setOnClickListener(clickListener);
    }

    private void goToMenu() {
        Intent mainIntent = new Intent(activity, BottomMenuActivity.class);
        // NEW_TASK with CLEAR_TASK empties the current task, so the menu becomes its only activity
        // and back can't return to the upgrade screens.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
        finish();
        applySlideInAnimation(activity);
    }

    private void updateAlertPreference(boolean enableTextAlerts) {
        LoadingDialog.show(activity);

        // Only cardLastFour and the text-alert choice vary; the other two booleans are always
        // false from this screen.
        ApiClient.getInstance().createService(ApiServices.MutatingApi.class)
                .updateAlertPreference(cardLastFour, false, enableTextAlerts, false, AppPreferences.getSessionId(activity),
                        AppPreferences.getSite(activity)).enqueue(new Callback<UpdateAlertPreferenceResponse>() {
            @Override
            public void onResponse(Call<UpdateAlertPreferenceResponse> call,
                                   Response<UpdateAlertPreferenceResponse> response) {
                LoadingDialog.dismiss();
                // Only a 2xx response is handled; other responses, like onFailure, show the
                // failure alert.
                if (response.isSuccessful()) {
                    handleResponse(response.body());
                } else {
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<UpdateAlertPreferenceResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    private void handleResponse(UpdateAlertPreferenceResponse response) {
        if (response == null || response.status == null) {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            return;
        }
        // Branches are tried in order: success, then maintenance. Only when a message is present
        // come session expiry (by code, or by a message starting with "No user in session") or the
        // preference failure alert. A failure with an empty message shows the unknown-error alert,
        // even for a SESSION_EXPIRED code.
        if (response.status.success) {
            goToMenu();
        } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
            showMaintenanceDialog(false);
        } else if (!TextUtils.isEmpty(response.status.message)) {
            if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())
                    || response.status.message.startsWith("No user in session")) {
                redirectToLogin();
            } else {
                showAlert(getString(R.string.msg_alert_preference_failure), Types.MessageLevel.ERROR);
            }
        } else {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.noThanksBtn:
                    goToMenu();
                    break;
                // This is the only path that sends a request, and it passes true, so this screen
                // never calls updateAlertPreference with false.
                case R.id.yesPleaseBtn:
                    if (AppUtils.isNetworkAvailable(activity)) {
                        updateAlertPreference(true);
                    } else {
                        showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Doing nothing on back press
    }
}
