/*
 * Edits the saved employee address using the shared address form and confirms the change through a
 * one-time code. onCreate binds the form, sets up the state list and prefills the street, unit,
 * city and postal fields from AppPreferences. Submitting asks the API for an address-update code.
 * On success, the form values go as extras to UpdateOTPVerificationActivity, which is started for
 * a result. When that screen returns RESULT_OK with IS_SUCCESS true, the form values are written
 * back to preferences; in every RESULT_OK case the outcome is passed on to this activity's caller
 * before it finishes.
 */
package com.garrevex.activities.accountsetting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.AddressFormActivity;
import com.garrevex.network.ApiClient;
import com.garrevex.network.ApiServices;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.garrevex.model.OTPGenerationModel;
import com.garrevex.widgets.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateAddressActivity extends AddressFormActivity {

    /**
     * Tag for the verification screen's result; onActivityResult reads it as this.requestCode
     * because its parameter has the same name.
     */
    private final int requestCode = 23;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_address);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.update_address_colored_title), getString(R.string.update_address_black_title), getString(R.string.update_address_subtitle));
        bindViews();
        initForm();
    }

    private void initForm() {
        // States are set up before prefilling, and only the four text fields are prefilled here,
        // not the state.
        initStates();
        prefillAddress();
    }

    // Fills the address fields from the saved preferences
    private void prefillAddress() {
        String address1 = AppPreferences.getEmployeeAddress1(activity);
        String address2 = AppPreferences.getEmployeeAddress2(activity);
        String city = AppPreferences.getEmployeeCity(activity);
        String postalCode = AppPreferences.getEmployeeZip(activity);
        
        streetAddressEdit.setText(address1);
        aptOrSuiteEdit.setText(address2);
        cityEdit.setText(city);
        postalCodeEdit.setText(postalCode);
    }

    @Override
    protected void onSubmit() {
        if (AppUtils.isNetworkAvailable(activity)) {
            requestAddressOtp();
        } else {
            showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
        }
    }

    private void requestAddressOtp() {
        // Language code of the current locale, such as "en", sent with the request.
        String language = getResources().getConfiguration().locale.getLanguage();
        LoadingDialog.show(activity);
        ApiClient.getInstance().createService(ApiServices.MutatingApi.class).requestUpdateOtp(
                        Types.UpdateAction.ADDRESS_UPDATE.toString(),
                        "",
                        "",
                        AppPreferences.getSessionId(activity),
                        AppPreferences.getSite(activity),
                        language)
                .enqueue(new Callback<OTPGenerationModel>() {
                    @Override
                    public void onResponse(Call<OTPGenerationModel> call, Response<OTPGenerationModel> response) {
                        LoadingDialog.dismiss();
                        if (response.isSuccessful()) {
                            handleOtpResponse(response.body());
                        } else {
                            showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<OTPGenerationModel> call, Throwable t) {
                        LoadingDialog.dismiss();
                        showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                    }
                });
    }

    private void handleOtpResponse(OTPGenerationModel otpGenerationResponse) {
        if (otpGenerationResponse != null && otpGenerationResponse.status != null) {
            if (otpGenerationResponse.status.success) {
                Intent intent = new Intent(activity, UpdateOTPVerificationActivity.class);
                intent.putExtra("update_type", Types.UpdateAction.ADDRESS_UPDATE.toString());
                // Values are trimmed here and again when saving in onActivityResult, and both
                // times they are read from the form fields.
                intent.putExtra("ADDRESS1", streetAddressEdit.getText().toString().trim());
                intent.putExtra("ADDRESS2", aptOrSuiteEdit.getText().toString().trim());
                intent.putExtra("CITY", cityEdit.getText().toString().trim());
                intent.putExtra("ZIP", postalCodeEdit.getText().toString().trim());
                // Falls back to an empty state code when the list is not loaded or the selected
                // index is past its end.
                String selectedState = (states != null && selectedStateIndex < states.size()) ? 
                        states.get(selectedStateIndex).code : "";
                intent.putExtra("STATE", selectedState);
                startActivityForResult(intent, requestCode);
                applySlideInAnimation(activity);
            } else if (otpGenerationResponse.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())) {
                showMaintenanceDialog(false);
            } else if (!TextUtils.isEmpty(otpGenerationResponse.status.message)) {
                if (otpGenerationResponse.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString()) || otpGenerationResponse.status.message.startsWith("No user in session")) {
                    redirectToLogin();
                } else {
                    showAlert(otpGenerationResponse.status.message, Types.MessageLevel.ERROR);
                }
            } else {
                showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
            }
        } else {
            showAlert(getString(R.string.unknown_error_occurred), Types.MessageLevel.ERROR);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Other request codes and non-OK results are ignored, leaving this screen open.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // Preferences change only on a reported success, and the values are read from the form
            // again, so the saved address is whatever is on screen when the result arrives.
            if (resultIntent.getBooleanExtra("IS_SUCCESS", false)) {
                AppPreferences.setEmployeeAddress1(activity, streetAddressEdit.getText().toString().trim());
                AppPreferences.setEmployeeAddress2(activity, aptOrSuiteEdit.getText().toString().trim());
                AppPreferences.setEmployeeCity(activity, cityEdit.getText().toString().trim());
                AppPreferences.setEmployeeZip(activity, postalCodeEdit.getText().toString().trim());
                String selectedState = (states != null && selectedStateIndex < states.size()) ? 
                        states.get(selectedStateIndex).code : "";
                AppPreferences.setEmployeeState(activity, selectedState);
            }
            // The message and success flag are forwarded to this activity's caller in every
            // RESULT_OK case, whether or not the update succeeded.
            Intent intent = new Intent();
            intent.putExtra("MESSAGE", resultIntent.getStringExtra("MESSAGE"));
            intent.putExtra("IS_SUCCESS", resultIntent.getBooleanExtra("IS_SUCCESS", false));
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
