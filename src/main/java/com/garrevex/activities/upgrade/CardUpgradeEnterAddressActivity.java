/*
 * Collects a new address for the card upgrade, using the form fields, state lists and onSubmit
 * hook inherited from AddressFormActivity. The form is prefilled from the shared registrationStep3
 * object when that object holds a street address, and from the stored employee address otherwise.
 * Submitting writes the trimmed fields into registrationStep3 and, when the network is available,
 * calls the address validation API. Depending on the returned status, the user goes back to login,
 * sees a maintenance dialog, moves to the address choice screen, or moves straight to the fee or
 * terms screen with the entered address. Each forward step uses request code 11.
 */
package com.garrevex.activities.upgrade;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.AddressFormActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.RegistrationStep3Model;
import com.garrevex.model.USPSAddressModel;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This class shows a form to enter the new address during the card upgrade
 */

public class CardUpgradeEnterAddressActivity extends AddressFormActivity {

    /**
     * Read from the "from" extra and forwarded to whichever screen comes next.
     */
    private boolean fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_address);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindBackButton();
        bindViews();
        populateFields();
    }

    private void populateFields() {
        fromLogin = getIntent().getBooleanExtra("from", false);
        setTitles(getString(R.string.card_upgrade_colored_title), getString(R.string.card_upgrade_black_title), getString(R.string.enter_address_subtitle));

        // prefillAddress reads stateCodes and states, so the state lists are set up first.
        initStates();
        prefillAddress();
    }

    /**
     * This method is used to prefill the address fields with previously entered or stored address data
     */
    private void prefillAddress() {
        String streetAddressStr = "";
        String aptOrSuiteStr = "";
        String cityStr = "";
        String postalCodeStr = "";
        String state = "";
        // If registrationStep3 is null or its street address is empty, all five fields come from
        // the stored employee address, even when other registrationStep3 fields are set.
        if (GarrevexApplication.registrationStep3 == null || TextUtils.isEmpty(GarrevexApplication.registrationStep3.streetAddress)) {
            streetAddressStr = AppPreferences.getEmployeeAddress1(activity);
            aptOrSuiteStr = AppPreferences.getEmployeeAddress2(activity);
            cityStr = AppPreferences.getEmployeeCity(activity);
            postalCodeStr = AppPreferences.getEmployeeZip(activity);
            state = AppPreferences.getEmployeeState(activity);
        } else {
            // Each field is copied only when it is non-empty; otherwise it stays "".
            if (!TextUtils.isEmpty(GarrevexApplication.registrationStep3.streetAddress))
                streetAddressStr = GarrevexApplication.registrationStep3.streetAddress;
            if (!TextUtils.isEmpty(GarrevexApplication.registrationStep3.aptOrSuite))
                aptOrSuiteStr = GarrevexApplication.registrationStep3.aptOrSuite;
            if (!TextUtils.isEmpty(GarrevexApplication.registrationStep3.city))
                cityStr = GarrevexApplication.registrationStep3.city;
            if (!TextUtils.isEmpty(GarrevexApplication.registrationStep3.postalCode))
                postalCodeStr = GarrevexApplication.registrationStep3.postalCode;
            if (!TextUtils.isEmpty(GarrevexApplication.registrationStep3.stateCode))
                state = GarrevexApplication.registrationStep3.stateCode;
        }

        streetAddressEdit.setText(streetAddressStr);
        aptOrSuiteEdit.setText(aptOrSuiteStr);
        cityEdit.setText(cityStr);
        postalCodeEdit.setText(postalCodeStr);

        // The raw state code is shown first and replaced by the state's name when the code is
        // found. Example: a code at index 5 of stateCodes sets selectedStateIndex to 5 and shows
        // states.get(5).getName().
        stateTextView.setText(state);
        if (!TextUtils.isEmpty(state) && !stateCodes.isEmpty()) {
            int selIndex = stateCodes.indexOf(state);
            // The size check is needed because stateCodes and states are separate lists. An
            // unmatched code leaves selectedStateIndex as it was and the raw code on screen.
            if (selIndex != -1 && states != null && selIndex < states.size()) {
                selectedStateIndex = selIndex;
                stateTextView.setText(states.get(selIndex).getName());
            }
        }
    }

    @Override
    protected void onSubmit() {
        // The shared object is created if missing, so that the later screens and
        // proceedWithoutValidation can read it.
        if (GarrevexApplication.registrationStep3 == null)
            GarrevexApplication.registrationStep3 = new RegistrationStep3Model();
        GarrevexApplication.registrationStep3.streetAddress = streetAddressEdit.getText().toString().trim();
        GarrevexApplication.registrationStep3.aptOrSuite = aptOrSuiteEdit.getText().toString().trim();
        GarrevexApplication.registrationStep3.city = cityEdit.getText().toString().trim();
        GarrevexApplication.registrationStep3.postalCode = postalCodeEdit.getText().toString().trim();
        // stateName takes the displayed text, which is either the state's name or the raw code
        // left by prefillAddress.
        GarrevexApplication.registrationStep3.stateName = stateTextView.getText().toString().trim();
        String stateCode = "";
        // The state code is empty when states is null or selectedStateIndex is past its end.
        if (states != null && selectedStateIndex < states.size())
            stateCode = states.get(selectedStateIndex).code;
        GarrevexApplication.registrationStep3.stateCode = stateCode;

        // Without a network an alert is shown, but registrationStep3 has already been updated with
        // the entered values.
        if (AppUtils.isNetworkAvailable(activity)) {
            validateAddress();
        } else showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
    }

    /**
     * This method will call the address validation API
     */
    private void validateAddress() {
        LoadingDialog.show(activity);
        // The request is built from the same trimmed field values that onSubmit stored.
        String streetAddressStr = streetAddressEdit.getText().toString().trim();
        String aptOrSuiteStr = aptOrSuiteEdit.getText().toString().trim();
        String cityStr = cityEdit.getText().toString().trim();
        String postalCodeStr = postalCodeEdit.getText().toString().trim();
        String state = "";
        if (states != null && selectedStateIndex < states.size())
            state = states.get(selectedStateIndex).code;
        // The stored session id and site are sent with the request.
        String sessionId = AppPreferences.getSessionId(activity);
        String site = AppPreferences.getSite(activity);

        ApiServices.MutatingApi apiService = ApiClient.getInstance().createService(ApiServices.MutatingApi.class);
        Call<USPSAddressModel> validateCall = apiService.validateAddress(streetAddressStr, aptOrSuiteStr, cityStr, state, postalCodeStr, sessionId, site);
        // The loading dialog is dismissed on every outcome. An HTTP error or a network failure
        // leaves the user on the form with the failure alert.
        validateCall.enqueue(new Callback<USPSAddressModel>() {
            @Override
            public void onResponse(@NonNull Call<USPSAddressModel> call, @NonNull Response<USPSAddressModel> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful()) {
                    // The body may be null; handleValidationResponse treats that as a reason to go
                    // on without validation.
                    handleValidationResponse(response.body());
                } else {
                    showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                }
            }

            @Override
            public void onFailure(@NonNull Call<USPSAddressModel> call, @NonNull Throwable t) {
                LoadingDialog.dismiss();
                showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
            }
        });
    }

    /**
     * This method is used to handle response from address validation API
     */
    private void handleValidationResponse(USPSAddressModel response) {
        if (response != null && response.status != null) {
            // A session-expired status is checked first; it discards the shared address before
            // redirecting to login.
            if (response.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString())) {
                GarrevexApplication.registrationStep3 = null;
                redirectToLogin();
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(false);
            } else if (!TextUtils.isEmpty(response.status.message) && response.status.message.equalsIgnoreCase("Service is disabled.")) {
                proceedWithoutValidation();
            } else if (response.status.code.equalsIgnoreCase(Types.AuthResult.DENIED.toString()) || response.status.code.equalsIgnoreCase(Types.AuthResult.SUCCESS.toString())) {
                if (!TextUtils.isEmpty(response.state)) {
                    // The returned state code is looked up in stateCodes, and stateNames at the
                    // same index gives the display name the confirm screen shows. An unknown code
                    // leaves stateName unchanged.
                    int selIndex = stateCodes.indexOf(response.state);
                    if (selIndex != -1)
                        response.stateName = stateNames[selIndex];
                }
                Intent intent = new Intent(activity, CardUpgradeConfirmAddressActivity.class);
                intent.putExtra("from", fromLogin);
                intent.putExtra("USPS_ADDRESS_OBJECT", response);
                startActivityForResult(intent, 11);
                applySlideInAnimation(activity);
            } else proceedWithoutValidation();
        } else proceedWithoutValidation();
    }

    /**
     * This method is used to proceed to next screen if the address cannot be validated
     */
    private void proceedWithoutValidation() {
        // Nothing happens when registrationStep3 is null, which does not occur after onSubmit
        // because onSubmit creates it.
        if (GarrevexApplication.registrationStep3 != null) {
            Intent intent;
            if (AppPreferences.isPaySignProcessor(activity, true)) {
                intent = new Intent(activity, CardUpgradeShortFeeActivity.class);
            } else {
                intent = new Intent(activity, CardUpgradeTermsAndConditionActivity.class);
            }
            intent.putExtra("from", fromLogin);
            // The user's own entries from registrationStep3 are forwarded, using the state code
            // rather than the name.
            intent.putExtra("ADDRESS1", GarrevexApplication.registrationStep3.streetAddress);
            intent.putExtra("ADDRESS2", GarrevexApplication.registrationStep3.aptOrSuite);
            intent.putExtra("CITY", GarrevexApplication.registrationStep3.city);
            intent.putExtra("STATE", GarrevexApplication.registrationStep3.stateCode);
            intent.putExtra("ZIP", GarrevexApplication.registrationStep3.postalCode);
            startActivityForResult(intent, 11);
            applySlideInAnimation(activity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from either forward screen, which both use request code 11, is passed back
        // and this form closes.
        if (11 == requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
