/*
 * Collects the user's agreement to the card terms, then submits a payroll card order. The order
 * combines the address passed in by the previous screen, profile values from preferences and the
 * registration data held on the application object. The checkbox gates the submit button, and the
 * underlined links open document screens. submitCardRequest sends the order and handleCardResponse
 * sends the reply to a summary, question, failure, block, login or maintenance path. Child screens
 * started with requestCode report back through onActivityResult, and a RESULT_OK from any of them
 * closes this screen with RESULT_OK as well.
 */
package com.garrevex.activities.ordercard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.PrivacyPolicyOptionsActivity;
import com.garrevex.activities.common.UserBlockActivity;
import com.garrevex.activities.common.WebViewActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.CreatePayCardModel;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types.AuthResult;
import com.garrevex.util.Types.MessageLevel;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsAndConditionActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox termsCheckBox;
    private Button submitButton;
    private boolean fromLogin;
    private TextView subTitleView;
    /**
     * Copied from intent extras in readIntentExtras; each stays null when its extra is absent.
     * They are sent with the order, saved on success and forwarded on the question and failure
     * paths.
     */
    private String address1, address2, city, state, zip;
    /**
     * Read once in onCreate and sent with every card order made from this screen.
     */
    private String ipAddress;
    /**
     * Read timeout in seconds, applied only to the card order call.
     */
    private final int timeoutSeconds = 120;
    /**
     * One code is shared by the summary, question and failure screens, so onActivityResult treats
     * a RESULT_OK from any of them the same way.
     */
    private final int requestCode = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_condition);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindBackButton();
        ipAddress = CommonUtils.getIpAddress(activity);
        // bindViews must run before readIntentExtras, because readIntentExtras sets a typeface on
        // subTitleView, which stays null until bindViews assigns it.
        bindViews();
        readIntentExtras();
    }

    private void readIntentExtras() {
        // The "from" flag defaults to false. When true it selects the after-login title and is
        // forwarded to the summary, question and failure screens.
        fromLogin = getIntent().getBooleanExtra("from", false);
        setTitles(getString(fromLogin ? R.string.tnc_afterlogin_colored_title
                        : R.string.tnc_colored_title), getString(R.string.tnc_black_title),
                getResources().getString(R.string.tnc_subtitle));
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat_Bold.ttf");
        subTitleView.setTypeface(face);
        address1 = getIntent().getStringExtra("ADDRESS1");
        address2 = getIntent().getStringExtra("ADDRESS2");
        city = getIntent().getStringExtra("CITY");
        state = getIntent().getStringExtra("STATE");
        zip = getIntent().getStringExtra("ZIP");
    }

    private void bindViews() {
        subTitleView = findViewById(R.id.subTitleText);
        final TextView cardHolderAgreement = findViewById(R.id.cardHolderAgreementText);
        cardHolderAgreement.setPaintFlags(cardHolderAgreement.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final TextView privacyPolicy = findViewById(R.id.privacyPolicyText);
        privacyPolicy.setPaintFlags(privacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final TextView feeSchedule = findViewById(R.id.feeScheduleText);
        feeSchedule.setPaintFlags(feeSchedule.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final TextView termsOfService = findViewById(R.id.termsOfServiceText);
        termsOfService.setPaintFlags(termsOfService.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termsCheckBox = findViewById(R.id.termsAndConditionCheckBox);
        submitButton = findViewById(R.id.submitBtn);
        // Submit starts disabled, so an order can only be sent after the checkbox has been ticked
        // at least once.
        setViewEnabled(submitButton, false);
        termsCheckBox.setOnCheckedChangeListener(checkChangeListener);
        cardHolderAgreement.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        feeSchedule.setOnClickListener(this);
        termsOfService.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private final CompoundButton.OnCheckedChangeListener checkChangeListener =
            new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads the checkbox directly rather than the isChecked argument; the two hold the
            // same value here, so unticking disables submit again.
            setViewEnabled(submitButton, termsCheckBox.isChecked());
        }
    };

    @Override
    public void onClick(View view) {
        // Stays null for the submit case, so only the link taps reach the launch block at the end
        // of the method.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.cardHolderAgreementText:
                // The url variable declared in this case is reused by the later cases, since all
                // cases of a switch share one scope.
                String url = AppUtils.buildPoliciesUrl("cardholder-agreement.html", activity);
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", getString(R.string.cardholder_agr_tap));
                break;
            case R.id.privacyPolicyText:
                intent = new Intent(activity, PrivacyPolicyOptionsActivity.class);
                break;
            case R.id.feeScheduleText:
                url = AppUtils.buildPoliciesUrl("schedule-of-fees.html", activity);
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", getString(R.string.fee_schedule_tap));
                break;
            case R.id.termsOfServiceText:
                url = AppUtils.buildPoliciesUrl("terms-of-service.html", activity);
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", getString(R.string.terms_of_service_tap));
                break;
            case R.id.submitBtn:
                if (AppUtils.isNetworkAvailable(activity)) {
                    submitCardRequest();
                } else {
                    showAlert(getString(R.string.msg_no_internet_connection), MessageLevel.ERROR);
                }
                break;
        }
        if (intent != null) {
            // Each document screen opened from here gets from=false whatever fromLogin holds.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("from", false);
            startActivity(intent);
            applySlideInAnimation(activity);
        }
    }

    private void submitCardRequest() {
        LoadingDialog.show(activity);
        // Slashes are stripped from the stored birth date, so a value shaped "MM/DD/YYYY" is sent
        // as "MMDDYYYY".
        String dob = AppPreferences.getEmployeeDob(activity).replaceAll("/", "");
        // Language code of the current locale, for example "en".
        String language = getResources().getConfiguration().locale.getLanguage();
        // The SSN is sent as an empty string when no registration data is held. Otherwise dashes
        // are removed, so "AAA-BB-CCCC" becomes "AAABBCCCC".
        String ssn = "";
        if (GarrevexApplication.registrationStep3 != null) {
            ssn = GarrevexApplication.registrationStep3.ssn.replaceAll("-","");
        }

        LoadingDialog.setMessage(getResources().getString(R.string.msg_please_wait));

        // Uses a 120-second read timeout instead of the default client. The arguments are
        // positional and must match createPayrollCard's parameter order, which takes state before
        // city. The IP address and the device id are both sent.
        ApiClient.getInstance().createServiceWithReadTimeout(ApiServices.MutatingApi.class, timeoutSeconds)
                .createPayrollCard(
                        AppPreferences.getMobileNumber(activity),
                        AppPreferences.getEmployeeFirstName(activity),
                        AppPreferences.getEmployeeLastName(activity),
                        address1, address2, state,
                        city, zip, dob,
                        ssn, AppPreferences.getEmployeeEmail(activity),
                        ipAddress, GarrevexApplication.deviceId,
                        AppPreferences.getSessionId(activity),
                        AppPreferences.getSite(activity), language)
                .enqueue(new Callback<CreatePayCardModel>() {
                    @Override
                    public void onResponse(Call<CreatePayCardModel> call, Response<CreatePayCardModel> response) {
                        // The dialog is dismissed before branching, so both the success and error
                        // paths clear it.
                        LoadingDialog.dismiss();
                        if (response.isSuccessful()) {
                            // The body can be null; handleCardResponse reports that as an unknown
                            // error.
                            handleCardResponse(response.body());
                        } else {
                            showAlert(getString(R.string.failure_toast_message), MessageLevel.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<CreatePayCardModel> call, Throwable t) {
                        LoadingDialog.dismiss();
                        showAlert(getString(R.string.failure_toast_message), MessageLevel.ERROR);
                    }
                });
    }

    private void handleCardResponse(CreatePayCardModel model) {
        // The branch order matters. Success, session expiry and maintenance are checked first. A
        // non-empty question list is checked next, so such a reply opens the question screen
        // whatever its code. Only after that do the DENIED and ERROR codes map to failure types.
        if (model != null && model.status != null) {
            if (model.status.success) {
                // On success the submitted address is saved to preferences, and the registration
                // data is cleared so its SSN is not sent with a later order.
                AppPreferences.setEmployeeAddress1(activity, address1);
                AppPreferences.setEmployeeAddress2(activity, address2);
                AppPreferences.setEmployeeCity(activity, city);
                AppPreferences.setEmployeeState(activity, state);
                AppPreferences.setEmployeeZip(activity, zip);
                GarrevexApplication.registrationStep3 = null;
                Intent intent = new Intent(activity, OrderCardSummaryActivity.class);
                intent.putExtra("from", fromLogin);
                // The summary screen receives the card's last four digits along with a success
                // flag.
                intent.putExtra("CARD_LAST_FOUR", model.cardLastFour);
                intent.putExtra("IS_CARD_ORDER_SUCCESS", true);
                startActivityForResult(intent, requestCode);
                applySlideInAnimation(activity);
            } else if (model.status.code.equalsIgnoreCase(AuthResult.SESSION_EXPIRED.toString())) {
                GarrevexApplication.registrationStep3 = null;
                redirectToLogin();
            } else if (model.status.code.equalsIgnoreCase(AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(false);
            } else if (model.idologyQuestion != null && !model.idologyQuestion.isEmpty()) {
                Intent intent = new Intent(activity, ReadyToQuesActivity.class);
                intent.putExtra("LIST", model.idologyQuestion);
                intent.putExtra("from", fromLogin);
                intent.putExtra("txnIdNumber", model.idologyTxnIDNumber);
                intent.putExtra("RRN", model.RRN);
                intent.putExtra("ADDRESS1", address1);
                intent.putExtra("ADDRESS2", address2);
                intent.putExtra("CITY", city);
                intent.putExtra("STATE", state);
                intent.putExtra("ZIP", zip);
                startActivityForResult(intent, requestCode);
                applySlideInAnimation(activity);
            } else if (model.status.code.equalsIgnoreCase(AuthResult.DENIED.toString()) &&
                    !TextUtils.isEmpty(model.status.message) &&
                    (model.status.message.equalsIgnoreCase("TOO_MANY_INCORRECT_VERIFICATION_ATTEMPTS")
                            || model.status.message.equalsIgnoreCase("USER_BLOCKED"))) {
                // Too many failed verifications maps to failure type 3. A blocked user instead
                // opens the block screen without a request code, so that screen's result never
                // reaches onActivityResult.
                if (model.status.message.equalsIgnoreCase("TOO_MANY_INCORRECT_VERIFICATION_ATTEMPTS")) {
                    showFailSummary(3);
                } else {
                    Intent intent = new Intent(activity, UserBlockActivity.class);
                    intent.putExtra("CUSTOMER_SUPPORT_EMAIL",
                            AppPreferences.getCustomerSupportEmail(activity));
                    startActivity(intent);
                    applySlideInAnimation(activity);
                }
            } else if (model.status.code.equalsIgnoreCase(AuthResult.ERROR.toString()) ||
                    model.status.code.equalsIgnoreCase(AuthResult.EXCEPTION.toString())) {
                // ERROR and EXCEPTION both map to failure type 1, and any other DENIED reply maps
                // to type 2.
                showFailSummary(1);
            } else if (model.status.code.equalsIgnoreCase(AuthResult.DENIED.toString())) {
                showFailSummary(2);
            } else {
                // For unrecognised codes the server's own message is shown when present, otherwise
                // a generic error.
                showAlert(!TextUtils.isEmpty(model.status.message) ? model.status.message :
                        getString(R.string.unknown_error_occurred), MessageLevel.ERROR);
            }
        } else {
            // Reached when the body or its status is null.
            showAlert(getString(R.string.unknown_error_occurred), MessageLevel.ERROR);
        }
    }

    // Keeps the entered address for a retry and opens the failure summary with the given error type.
    private void showFailSummary(int errorType) {
        // The address is written back only when registration data exists; the failure screen opens
        // either way.
        if (GarrevexApplication.registrationStep3 != null) {
            GarrevexApplication.registrationStep3.streetAddress = address1;
            GarrevexApplication.registrationStep3.aptOrSuite = address2;
            GarrevexApplication.registrationStep3.city = city;
            GarrevexApplication.registrationStep3.stateCode = state;
            GarrevexApplication.registrationStep3.postalCode = zip;
        }
        Intent intent = new Intent(activity, OrderCardFailSummaryActivity.class);
        intent.putExtra("from", fromLogin);
        intent.putExtra("ERROR_TYPE", errorType);
        startActivityForResult(intent, requestCode);
        applySlideInAnimation(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK carrying this screen's request code closes it; any other result leaves
        // it open for another attempt.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
