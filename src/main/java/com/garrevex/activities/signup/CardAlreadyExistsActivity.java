package com.garrevex.activities.signup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.ordercard.SetAlertPreferenceActivity;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.model.CardDetailsResponse;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.Types.AuthResult;
import com.garrevex.util.Types.MessageLevel;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * CardAlreadyExistsActivity
 * <p>
 * Shown when a card already exists for the user.
 * <p>
 * Layout contains:
 * <ul>
 *   <li><b>nextBtn</b> (Button) – requests the card details and routes to
 *       {@link SetAlertPreferenceActivity} or {@link RegistrationStepsActivity}
 *       depending on the result.</li>
 * </ul>
 */
public class CardAlreadyExistsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_already_exists);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        setTitles(
                getString(R.string.cardexists_colored_title),
                getString(R.string.cardexists_black_title),
                getString(R.string.cardexists_subtitle)
        );

        setupNextButton();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Sets up the next button to fetch
     * card details and navigate to the appropriate screen.
     */
    private void setupNextButton() {
        findViewById(R.id.nextBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCardDetails();
            }
        });
    }

    /**
     * Requests the card details.
     * If the first card account exists:
     *   → Navigate to SetAlertPreferenceActivity with its last four digits
     *   → Set result RESULT_OK and finish
     * Otherwise:
     *   → Navigate to RegistrationStepsActivity (step 3)
     *   → Finish current activity
     */
    private void requestCardDetails() {
        // Both onResponse and onFailure dismiss this dialog first, so every reply path closes it.
        LoadingDialog.show(activity);

        // Session id and site come from stored preferences. An expired session is reported through
        // status.code, not through the HTTP result.
        ApiClient.getInstance().createService(ApiServices.QueryApi.class)
                .getCardDetails(
                        AppPreferences.getSessionId(activity),
                        AppPreferences.getSite(activity),
                        "true")
                .enqueue(new Callback<CardDetailsResponse>() {
                    @Override
                    public void onResponse(Call<CardDetailsResponse> call,
                                          Response<CardDetailsResponse> response) {
                        LoadingDialog.dismiss();
                        if (response.isSuccessful()) {
                            CardDetailsResponse cardDetailsResponse = response.body();

                            // A successful HTTP response can still carry a failed status. That
                            // case skips routing and goes to the session, maintenance or alert
                            // handling below.
                            if (cardDetailsResponse.status.success) {
                                // Check if a card exists
                                if (cardDetailsResponse.payCardAccount != null
                                        && !cardDetailsResponse.payCardAccount.isEmpty()
                                        && cardDetailsResponse.payCardAccount.get(0) != null) {

                                    // Card exists → Navigate to SetAlertPreferenceActivity
                                    String cardLastFour = cardDetailsResponse.payCardAccount.get(0).cardLastFour;

                                    // Only the first entry of payCardAccount is read. A null list,
                                    // an empty list or a null first entry all take the step 3 path
                                    // instead.
                                    Intent intent = new Intent(activity, SetAlertPreferenceActivity.class);
                                    // If SetAlertPreferenceActivity is already in the task, it is
                                    // moved to the front instead of a second instance being
                                    // created.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.putExtra("from", false);
                                    intent.putExtra("CARD_LAST_FOUR", cardLastFour);

                                    startActivity(intent);
                                    // The result is set before finish so the caller receives
                                    // RESULT_OK. The step 3 path sets no result, so its caller
                                    // sees RESULT_CANCELED.
                                    setResult(RESULT_OK);
                                    finish();
                                    applySlideInAnimation(activity);

                                } else {
                                    // Card missing/null → Navigate to RegistrationStepsActivity (step 3)
                                    Intent intent = new Intent(activity, RegistrationStepsActivity.class);
                                    intent.putExtra("CURRENT_STEP", 3);
                                    // NEW_TASK with CLEAR_TASK empties the current task.
                                    // RegistrationStepsActivity becomes its only activity, so back
                                    // cannot return into this screen.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                    applySlideInAnimation(activity);
                                }
                            } else {
                                // Status failed
                                if (cardDetailsResponse.status.code.equalsIgnoreCase(AuthResult.SESSION_EXPIRED.toString())) {
                                    // Session expiry and maintenance mode each return early, so
                                    // the generic alert is never shown on top of them.
                                    redirectToLogin();
                                    return;
                                }
                                if (cardDetailsResponse.status.code.equalsIgnoreCase(AuthResult.MAINTENANCE_MODE.toString())) {
                                    showMaintenanceDialog(false);
                                    return;
                                }
                                showAlert(cardDetailsResponse.status.message, MessageLevel.ERROR);
                            }
                        } else {
                            showAlert(getString(R.string.failure_toast_message), MessageLevel.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<CardDetailsResponse> call, Throwable t) {
                        // Network failures and non-successful HTTP responses close the dialog and
                        // show the failure alert. The user stays here and can press next again.
                        LoadingDialog.dismiss();
                        showAlert(getString(R.string.failure_toast_message), MessageLevel.ERROR);
                    }
                });
    }
}
