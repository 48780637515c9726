/*
 * Asks, after a card order, whether to turn on transaction text alerts, then moves on to either
 * the main menu or the registration steps. If stored preferences say the update is not available,
 * onCreate skips the question and navigates away at once. Choosing yes sends the preference update
 * and navigates on success; choosing no navigates without a request. Both paths end in
 * navigateNext, which finishes this screen.
 */
package com.garrevex.activities.ordercard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.signup.RegistrationStepsActivity;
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

public class SetAlertPreferenceActivity extends BaseActivity {
    private boolean fromLogin;
    private String cardLastFour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set. finish() does not stop onCreate, so the layout, buttons
        // and header are still set up when the screen is being skipped.
        initialize();
        setContentView(R.layout.activity_set_alert_preference);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindButtons();
        setupHeader();
    }

    private void initialize() {
        // fromLogin is read here because setupHeader has not run yet and navigateNext needs it.
        if(!AppPreferences.isUpdateTxnTextAlertsAvailable(activity)) {
            fromLogin = getIntent().getBooleanExtra("from", false);
            navigateNext();
        }
    }

    private void setupHeader() {
        // The card's last four digits identify the card in the update request.
        cardLastFour = getIntent().getStringExtra("CARD_LAST_FOUR");
        fromLogin = getIntent().getBooleanExtra("from", false);
        setTitles(getString(R.string.set_alert_preference_colored_title), getString(R.string.set_alert_preference_black_title), getString(R.string.set_alert_preference_subtitle));
    }

    private void bindButtons() {
        findViewById(R.id.noThanksBtn).setOnClickListener(clickListener);
        findViewById(R.id.yesPleaseBtn).setOnClickListener(clickListener);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.noThanksBtn:
                    navigateNext();
                    break;
                case R.id.yesPleaseBtn:
                    // Without network no request is made, and the user stays on this screen.
                    if(AppUtils.isNetworkAvailable(activity))
                        updateAlertPreference(true);
                    else
                        showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                    break;
            }
        }
    };

    /**
     * After login the menu opens in a cleared task. During registration the steps screen opens at
     * step 3, and RESULT_OK is set for the caller. Either way this screen finishes.
     */
    private void navigateNext() {
        Intent intent;
        if (fromLogin) {
            intent = new Intent(activity, BottomMenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(activity, RegistrationStepsActivity.class);
            intent.putExtra("CURRENT_STEP", 3);
            setResult(Activity.RESULT_OK);
        }
        startActivity(intent);
        finish();
        applySlideInAnimation(activity);
    }

    /**
     * Empty override, so the back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Only the middle flag comes from the argument; the other two are always sent as false. The
     * loading dialog is dismissed on every outcome.
     */
    private void updateAlertPreference(boolean updateTxnTextAlert) {
        LoadingDialog.show(activity);
        ApiServices.MutatingApi apiService = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        apiService.updateAlertPreference(cardLastFour, false, updateTxnTextAlert, false, AppPreferences.getSessionId(activity), AppPreferences.getSite(activity)).enqueue(new Callback<UpdateAlertPreferenceResponse>() {
            @Override
            public void onResponse(Call<UpdateAlertPreferenceResponse> call, Response<UpdateAlertPreferenceResponse> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful())
                    handleUpdateResponse(response.body());
                else
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }

            @Override
            public void onFailure(Call<UpdateAlertPreferenceResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    /**
     * Maps the server status to the next action. A login redirect happens only when the message is
     * non-empty and either the code is session expired or the message starts with the no-user
     * prefix. Session expiry with an empty message falls through to the generic error.
     */
    private void handleUpdateResponse(UpdateAlertPreferenceResponse response) {
        if (response != null && response.status != null) {
            if (response.status.success) {
                navigateNext();
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(false);
            } else if (!TextUtils.isEmpty(response.status.message)) {
                if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())
                        || response.status.message.startsWith("No user in session"))
                    redirectToLogin();
                else
                    showAlert(getString(R.string.msg_alert_preference_failure), Types.MessageLevel.ERROR);
            } else
                showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        } else
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
    }
}
