/*
 * Shows the four sign-up steps as a list and opens the screen for whichever step it was started
 * at. The step index (0 to 3) and the other extras are read once in onCreate, after the list is
 * set up. They then drive the titles, the list position, the back behaviour and where the next
 * button leads. Step 1 first fetches a disclaimer from the server before it opens the agreement
 * screen. Any child screen started with request code 1 that returns RESULT_OK makes this screen
 * return RESULT_OK and close as well.
 */
package com.garrevex.activities.signup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.login.CreateUnlockCodeActivity;
import com.garrevex.activities.ordercard.EnterSSNActivity;
import com.garrevex.activities.ordercard.PatriotActActivity;
import com.garrevex.model.DisclaimerResponse;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.ui.adapter.RegistrationStepsAdapter;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationStepsActivity extends BaseActivity {

    private RecyclerView stepsRecyclerView;

    private final int requestCode = 1;

    /**
     * Zero-based step index: 0 is the first step and 3 the fourth. It is set from CURRENT_STEP in
     * readIntentExtras and read at click time by the next button and by back handling.
     */
    private int currentStep;

    /**
     * True when the screen was started with the boolean extra "from". It changes the step 3 titles
     * and destination and is passed on to the adapter and the SSN screen.
     */
    private boolean isFromLogin;

    /**
     * These are only read from the intent when the step is not 0, so at step 0 they stay null.
     * payCardProcessor selects the disclaimer, and the rest are forwarded to the agreement screen.
     */
    private String payCardProcessor, company, employeeId, dateOfBirth, ssnLastFour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_steps);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindBackButton();
        setupRecyclerView();
        // Must run after setupRecyclerView, since it sets the adapter on the list created there.
        readIntentExtras();
    }

    /**
     * Read the flags and the current step from the intent
     * and set the title and subtitle according to the step
     */

    private void readIntentExtras() {
        Intent intent = getIntent();
        isFromLogin = intent.getBooleanExtra("from", false);
        boolean fromTryLogin = getIntent().getBooleanExtra("from_try", false);
//        0=1st step 1=2nd step 2= 3rd step 3=4th step
        currentStep = getIntent().getIntExtra("CURRENT_STEP", 0);
        // With from_try set at step 2 or 3, the SSN screen is opened right away on top of this
        // one, while steps 0 and 1 fall through the switch with no action. The rest of this method
        // still runs, so this screen is ready underneath.
        if (fromTryLogin) {
            switch (currentStep) {
                case 2:
                case 3:
                    Intent ssnIntent = new Intent(activity, EnterSSNActivity.class);
                    ssnIntent.putExtra("from", isFromLogin);
                    startActivityForResult(ssnIntent, requestCode);
                    break;
            }
        }
        // Past the first step the back arrow is hidden, matching onBackPressed, which ignores back
        // unless the step is 0.
        if (currentStep != 0) {
            backImageView.setVisibility(View.GONE);
            payCardProcessor = getIntent().getStringExtra("PAY_CARD_PROCESSOR");
            company = getIntent().getStringExtra("COMPANY");
            employeeId = getIntent().getStringExtra("EMPLOYEE_ID");
            dateOfBirth = getIntent().getStringExtra("DOB");
            ssnLastFour = getIntent().getStringExtra("SSN_LAST_FOUR");
        }

        switch (currentStep) {
            case 0:
                setTitles(getString(R.string.step1_colored_title), getString(R.string.step1_black_title),
                        getString(R.string.step1_subtitle));
                break;
            case 1:
                setTitles(getString(R.string.step2_colored_title), getString(R.string.step2_black_title),
                        getString(R.string.step2_subtitle));
                break;
            case 2:
                setTitles(getString(R.string.step3_colored_title), getString(R.string.step3_black_title),
                        getString(R.string.step3_subtitle));
                break;
            case 3:
                // When coming from login, step 3 pairs the step 4 colored title with the step 3
                // black title and an after-login subtitle.
                if (isFromLogin)
                    setTitles(getString(R.string.step4_colored_title), getString(R.string.step3_black_title),
                            getString(R.string.step4_subtitle_afterlogin));
                else
                    setTitles(getString(R.string.step4_colored_title), getString(R.string.step4_black_title),
                            getString(R.string.step4_subtitle));
                break;
        }

//        Add one placeholder item per sign up step
        ArrayList<Object> steps = new ArrayList<Object>();
        // The four empty strings carry no data of their own. The adapter also receives the current
        // step and the login flag alongside them.
        for (int i = 0; i < 4; i++) {
            steps.add("");
        }
        RegistrationStepsAdapter stepsAdapter = new RegistrationStepsAdapter(activity, steps, currentStep, isFromLogin);
        stepsRecyclerView.setAdapter(stepsAdapter);
//        Point the list at the current step
        stepsRecyclerView.scrollToPosition(currentStep);
    }

    /**
     * Initialise steps recyclerview and the next button
     */
    private void setupRecyclerView() {
        stepsRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        stepsRecyclerView.setLayoutManager(linearLayoutManager);
        // The next button uses one listener, and its action depends on currentStep as read at
        // click time.
        findViewById(R.id.nextBtn).setOnClickListener(nextClickListener);
    }

    /**
     * Going back is only allowed from the first step
     */
    @Override
    public void onBackPressed() {
        // At steps 1 to 3 back presses are swallowed and nothing happens.
        if (currentStep == 0)
            super.onBackPressed();
    }

    /**
     * Handle click of the next button
     */
    private final View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;
            // intent stays null when nothing should be started here. That covers no network, step
            // 1 (which starts its own screen once the disclaimer arrives) and any step outside 0
            // to 3, and then the click does nothing further.
            switch (currentStep) {
//                0= Move on to employer selection
                case 0:
                    if (AppUtils.isNetworkAvailable(activity))
                        intent = new Intent(activity, SelectEmployerIdActivity.class);
                    else
                        showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                    break;

//                1= Get the disclaimer according to the pay card processor
                case 1:
                    if (AppUtils.isNetworkAvailable(activity))
                        requestDisclaimer();
                    else
                        showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                    break;
                case 2:
//                    Check whether instant card issuance is available
                    if (AppPreferences.isInstantCardIssuanceAvailable(activity)) {
                        intent = new Intent(activity, AlreadyHaveCardActivity.class);
                        intent.putExtra("CURRENT_STEP", 2);
                    }
//                    If not available then move to patriot act
                    else {
                        intent = new Intent(activity, PatriotActActivity.class);
                    }
                    break;
//                3= If comes from login then move to patriot act screen, else create the unlock code
                case 3:
                    if (isFromLogin) {
                        intent = new Intent(activity, PatriotActActivity.class);
                        intent.putExtra("from", true);
                    } else {
                        intent = new Intent(activity, CreateUnlockCodeActivity.class);
                        intent.putExtra("from", true);
                    }
                    break;
            }
            if (intent != null) {
                // Every step screen uses request code 1, so onActivityResult treats an OK from any
                // of them the same way.
                startActivityForResult(intent, requestCode);
                applySlideInAnimation(activity);
            }
        }
    };

    /**
     *According to the selected Pay card processor , send request to retrieve Disclaimer
     */
    private void requestDisclaimer() {
        // Every callback path dismisses the dialog. A non-successful response, like a failure,
        // shows the failure alert.
        LoadingDialog.show(activity);
        // The next button reaches this call only at step 1, where payCardProcessor comes from the
        // PAY_CARD_PROCESSOR extra.
        Call<DisclaimerResponse> call = ApiClient.getInstance().createService(ApiServices.QueryApi.class).getDisclaimer(payCardProcessor);
        // enqueue runs the request asynchronously, and Retrofit on Android delivers the callbacks
        // on the main thread, so they can start activities and show alerts directly.
        call.enqueue(new Callback<DisclaimerResponse>() {
            @Override
            public void onResponse(Call<DisclaimerResponse> call, Response<DisclaimerResponse> response) {
                if (response.isSuccessful()) {
                    DisclaimerResponse disclaimerResponse = response.body();
                    Intent intent = new Intent(activity, ElectronicAgreementActivity.class);
                    intent.putExtra("COMPANY", company);
                    intent.putExtra("EMPLOYEE_ID", employeeId);
                    intent.putExtra("DOB", dateOfBirth);
                    intent.putExtra("SSN_LAST_FOUR", ssnLastFour);
                    // The English and Spanish texts of both disclaimers go to the agreement screen
                    // as four separate extras.
                    intent.putExtra("CARD_ECA_EN", disclaimerResponse.disclaimer.cardECA.en);
                    intent.putExtra("MONEY_EARNED_ECA_EN", disclaimerResponse.disclaimer.moneyEarnedECA.en);
                    intent.putExtra("CARD_ECA_ES", disclaimerResponse.disclaimer.cardECA.es);
                    intent.putExtra("MONEY_EARNED_ECA_ES", disclaimerResponse.disclaimer.moneyEarnedECA.es);
                    startActivityForResult(intent, requestCode);
                    applySlideInAnimation(activity);
                    // The dialog is dismissed only after the next screen has been started.
                    LoadingDialog.dismiss();
                } else {
                    LoadingDialog.dismiss();
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<DisclaimerResponse> call, Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    /**
     * @param requestCode request code of the started step screen
     * @param resultCode  result returned by the started step screen
     * @param data        Intent returned from the started step screen
     *                    if the result is OK then finish current activity with OK
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result, or one with another request code, leaves the steps screen in place.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
