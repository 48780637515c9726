/*
 * Collects consent to the card terms and submits the card creation request. Four underlined links
 * open the cardholder agreement, privacy options, fee schedule and terms of service, each built
 * from the stored card processor configuration. Submit stays disabled until the check box is
 * ticked. It then sends the profile from preferences, the address from the intent and the SSN from
 * the shared registrationStep3 to the create API. The response picks the next screen: summary on
 * success, login on session expiry, identity questions, a failure screen or an alert. Each screen
 * opened with the request code can close this one by returning RESULT_OK.
 */
package com.garrevex.activities.upgrade;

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
import com.garrevex.activities.common.UserBlockActivity;
import com.garrevex.activities.common.WebViewActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.CardProcessorConfiguration;
import com.garrevex.model.CreatePayCardModel;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.DeviceUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ********************************************************************************************
 * @Purpose : This class is used to submit the Order Card Application Data With Terms And Conditions
 *********************************************************************************************
 */

public class CardUpgradeTermsAndConditionActivity extends BaseActivity implements View.OnClickListener
{
    private TextView subTitle;
    private CheckBox termsCheckBox;
    private Button submitButton;
    private boolean fromLogin;
    private String deviceId;
    /**
     * Address received from the fee schedule screen. It is sent with the request, forwarded to the
     * question screen and saved to preferences only after success.
     */
    private String address1, address2, city, state, zip;

    /**
     * Passed as the read timeout when the API service is created for the create request.
     */
    private final int serviceTimeout = 120;
    /**
     * Shared by the summary, question and failure screens, so a RESULT_OK from any of them closes
     * this screen.
     */
    private final int requestCode = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_and_condition);

        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindBackButton();

        // This id is sent alongside GarrevexApplication.deviceId. The create call takes both.
        deviceId = DeviceUtils.getDeviceId(activity);

        bindViews();
        populateContent();
    }

    private void populateContent()
    {
        fromLogin = getIntent().getBooleanExtra("from", false);

        setTitles(getString(R.string.card_upgrade_colored_title), getString(R.string.card_upgrade_black_title), getString(R.string.tnc_subtitle));

        Typeface type = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat_Bold.ttf");
        subTitle.setTypeface(type);

        address1 = getIntent().getStringExtra("ADDRESS1");
        address2 = getIntent().getStringExtra("ADDRESS2");
        city = getIntent().getStringExtra("CITY");
        state = getIntent().getStringExtra("STATE");
        zip = getIntent().getStringExtra("ZIP");
    }

    private void bindViews()
    {
        subTitle = findViewById(R.id.subTitleText);

        TextView membershipAgreement = findViewById(R.id.cardHolderAgreementText);
        membershipAgreement.setPaintFlags(membershipAgreement.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        TextView privacyPolicy = findViewById(R.id.privacyPolicyText);
        privacyPolicy.setPaintFlags(privacyPolicy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView feeSchedule = findViewById(R.id.feeScheduleText);
        feeSchedule.setPaintFlags(feeSchedule.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        TextView termsOfService = findViewById(R.id.termsOfServiceText);
        termsOfService.setPaintFlags(termsOfService.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        termsCheckBox = findViewById(R.id.termsAndConditionCheckBox);
        submitButton = findViewById(R.id.submitBtn);

        // Submit starts disabled, and only checkedListener enables it, so the request cannot be
        // sent before the box is ticked.
        setViewEnabled(submitButton, false);
        termsCheckBox.setOnCheckedChangeListener(checkedListener);

        membershipAgreement.setOnClickListener(this);
        privacyPolicy.setOnClickListener(this);
        feeSchedule.setOnClickListener(this);
        termsOfService.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = null;
        // The configuration is read on every click, including Submit and privacy taps that do not
        // use it.
        CardProcessorConfiguration siteCardProcessorConfig = AppPreferences.getCardProcessorConfiguration(activity);
        System.out.println("SiteCardProcessorConfig : " + siteCardProcessorConfig);
        switch (view.getId())
        {
            case R.id.cardHolderAgreementText:
                String url = AppUtils.buildLocalizedUrl(siteCardProcessorConfig.tncBaseUrl, "cardholder-agreement.html", activity);

                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", getString(R.string.cardholder_agr_tap));
                break;
            case R.id.privacyPolicyText:
                intent = new Intent(activity, CardUpgradePrivacyPolicyOptionsActivity.class);
                break;
            case R.id.feeScheduleText:
                String feeScheduleUrl = AppUtils.buildLocalizedUrl(siteCardProcessorConfig.tncBaseUrl, "schedule-of-fees.html", activity);

                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", feeScheduleUrl);
                intent.putExtra("title", getString(R.string.fee_schedule_tap));
                break;
            case R.id.termsOfServiceText:
                String terms = AppUtils.buildLocalizedUrl(siteCardProcessorConfig.tncBaseUrl, "terms-of-service.html", activity);

                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", terms);
                intent.putExtra("title", getString(R.string.terms_of_service_tap));
                break;
            case R.id.submitBtn:

                // Network availability is checked before submitting. With no connection only an
                // alert is shown and no request or loading dialog starts.
                if (AppUtils.isNetworkAvailable(activity))
                {
                    submitApplication();

                }
                else
                {
                    showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
                }
                break;
        }

        if (null != intent)
        {
            // Shared by the four link screens, while Submit leaves intent null and skips this
            // block. Each link screen gets "from" false and is brought to the front if it already
            // exists in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("from", false);
            startActivity(intent);
            applySlideInAnimation(activity);
        }
    }

    /**
     * ********************************************************************************************
     * @return void
     * @Purpose This method is deals with the submitting application
     *********************************************************************************************
     */
    private void submitApplication()
    {
        // Both network callbacks dismiss this dialog, so it is closed whether the call succeeds,
        // returns an error status or fails.
        LoadingDialog.show(activity);

        // Slashes are stripped from the stored date of birth, so a value like "01/02/1990" is sent
        // as "01021990".
        String dob = AppPreferences.getEmployeeDob(activity).replaceAll("/", "");

        // Language code of the current locale, such as "en", sent so the server can pick the reply
        // language.
        String language = getResources().getConfiguration().locale.getLanguage();

        String ssn = "";

        // When no registration step 3 data is held, the SSN is sent as an empty string. Otherwise
        // its dashes are removed, leaving digits only.
        if(GarrevexApplication.registrationStep3!=null){
          ssn = GarrevexApplication.registrationStep3.ssn.replaceAll("-", "");
        }
        LoadingDialog.setMessage(getResources().getString(R.string.msg_please_wait));

        // The arguments are positional and state comes before city. Any change must keep this
        // order matching the createPayrollCard signature.
        ApiClient.getInstance().createServiceWithReadTimeout(ApiServices.MutatingApi.class, serviceTimeout).createPayrollCard(AppPreferences.getMobileNumber(activity), AppPreferences.getEmployeeFirstName(activity), AppPreferences.getEmployeeLastName(activity), this.address1, this.address2, this.state, this.city, this.zip, dob, ssn, AppPreferences.getEmployeeEmail(activity), this.deviceId, GarrevexApplication.deviceId, AppPreferences.getSessionId(activity), AppPreferences.getSite(activity), language).enqueue(new Callback<CreatePayCardModel>()
        {
            @Override
            public void onResponse(Call<CreatePayCardModel> call, Response<CreatePayCardModel> response)
            {
                LoadingDialog.dismiss();
                // Only successful HTTP responses reach handleCreateResponse. Other responses, like
                // failures, show the failure alert.
                if (response.isSuccessful())
                {
                    handleCreateResponse(response.body());
                }
                else
                {
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(Call<CreatePayCardModel> call, Throwable t)
            {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    /**
     * ********************************************************************************************
     * @param createPayCardModel
     * @return void
     * @Purpose This method is deals with the submitting application response
     *********************************************************************************************
     */
    private void handleCreateResponse(CreatePayCardModel createPayCardModel)
    {
        // A missing body or status falls through to the generic unknown error alert at the end.
        if ((createPayCardModel != null) && (createPayCardModel.status != null))
        {
            // Success is checked first, so a successful response never reaches the status code
            // checks below. The address is saved and the step 3 data cleared before the summary
            // opens.
            if (createPayCardModel.status.success)
            {
                AppPreferences.setEmployeeAddress1(activity, this.address1);
                AppPreferences.setEmployeeAddress2(activity, this.address2);
                AppPreferences.setEmployeeCity(activity, this.city);
                AppPreferences.setEmployeeState(activity, this.state);
                AppPreferences.setEmployeeZip(activity, this.zip);
                GarrevexApplication.registrationStep3 = null;
                Intent intent = new Intent(activity, CardUpgradeSummaryActivity.class);
                intent.putExtra("from", fromLogin);
                intent.putExtra("CARD_LAST_FOUR", createPayCardModel.cardLastFour);
                intent.putExtra("IS_CARD_ORDER_SUCCESS", true);
                startActivityForResult(intent, requestCode);
                applySlideInAnimation(activity);
            }
            else if (createPayCardModel.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString()))
            {
                GarrevexApplication.registrationStep3 = null;
                redirectToLogin();
            }
            else if (createPayCardModel.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString()))
            {
                showMaintenanceDialog(false);
            }
            else if ((createPayCardModel.idologyQuestion != null) && (!createPayCardModel.idologyQuestion.isEmpty()))
            {
                Intent intent = new Intent(activity, CardUpgradeReadyToQuesActivity.class);
                intent.putExtra("LIST", createPayCardModel.idologyQuestion);
                intent.putExtra("from", fromLogin);
                intent.putExtra("txnIdNumber", createPayCardModel.idologyTxnIDNumber);
                intent.putExtra("RRN", createPayCardModel.RRN);
                intent.putExtra("ADDRESS1", this.address1);
                intent.putExtra("ADDRESS2", this.address2);
                intent.putExtra("CITY", this.city);
                intent.putExtra("STATE", this.state);
                intent.putExtra("ZIP", this.zip);
                startActivityForResult(intent, requestCode);
                applySlideInAnimation(activity);
            }
            else if (createPayCardModel.status.code.equalsIgnoreCase(Types.AuthResult.DENIED.toString()))
            {
                // Denied responses are split by message: too many attempts leads to failure type
                // 3, a blocked user to the block screen, and any other message to failure type 2.
                if ((!TextUtils.isEmpty(createPayCardModel.status.message)) &&
                        (createPayCardModel.status.message.equalsIgnoreCase("TOO_MANY_INCORRECT_VERIFICATION_ATTEMPTS") ||
                         createPayCardModel.status.message.equalsIgnoreCase("USER_BLOCKED")))
                {
                    if (createPayCardModel.status.message.equalsIgnoreCase("TOO_MANY_INCORRECT_VERIFICATION_ATTEMPTS"))
                    {
                        showFailure(3);
                    }
                    else
                    {
                        // Started without a request code, so this screen stays open beneath the
                        // block screen.
                        Intent intent = new Intent(activity, UserBlockActivity.class);
                        intent.putExtra("CUSTOMER_SUPPORT_EMAIL", AppPreferences.getCustomerSupportEmail(activity));
                        startActivity(intent);
                        applySlideInAnimation(activity);
                    }

                }
                else
                {
                    showFailure(2);
                }
            }
            else if ((createPayCardModel.status.code.equalsIgnoreCase(Types.AuthResult.ERROR.toString()))
                     || createPayCardModel.status.code.equalsIgnoreCase(Types.AuthResult.EXCEPTION.toString()))
            {
                showFailure(1);
            }
            else
            {
                // Any other code shows the server's message when it has one, otherwise the generic
                // unknown error text.
                showAlert(
                        !TextUtils.isEmpty(createPayCardModel.status.message) ? createPayCardModel.status.message : getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            }
        }
        else
        {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    /**
     * ********************************************************************************************
     * @param errorType
     * @return void
     * @Purpose This method is deals with the order card application failure activity
     *********************************************************************************************
     */
    private void showFailure(int errorType)
    {
        // When step 3 data exists, the submitted address is copied into it, so that object matches
        // what was sent before the failure screen opens.
        if(GarrevexApplication.registrationStep3!=null) {

            GarrevexApplication.registrationStep3.streetAddress = this.address1;
            GarrevexApplication.registrationStep3.aptOrSuite = this.address2;
            GarrevexApplication.registrationStep3.city = this.city;
            GarrevexApplication.registrationStep3.stateCode = this.state;
            GarrevexApplication.registrationStep3.postalCode = this.zip;
        }

        // The error type is 1, 2 or 3, depending on the branch in handleCreateResponse that called
        // this method.
        Intent intent = new Intent(activity, CardUpgradeFailSummaryActivity.class);
        intent.putExtra("from", fromLogin);
        intent.putExtra("ERROR_TYPE", errorType);
        startActivityForResult(intent, requestCode);
        applySlideInAnimation(activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The parameter hides the field, so the comparison uses this.requestCode. Success from a
        // later screen closes this one and reports RESULT_OK back to the fee screen.
        if (requestCode == this.requestCode && RESULT_OK == resultCode)
        {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * ********************************************************************************************
     * @Purpose Enables the submit button only while the terms check box is checked
     *********************************************************************************************
     */
    private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {
            // Reads the box directly instead of the isChecked argument. Both give the same state,
            // so submit is enabled exactly while the box is ticked.
            if (termsCheckBox.isChecked())
            {
                setViewEnabled(submitButton, true);
            }
            else
            {
                setViewEnabled(submitButton, false);
            }
        }
    };
}
