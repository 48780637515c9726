/*
 * Collects a mailing address, checks it with the validateAddress service and routes the user on
 * from the reply. onCreate sets titles and prefills the form from the shared registration model or
 * from saved employee values. onSubmit, an override of AddressFormActivity, stores the input in
 * that shared model before calling the service. handleValidationResponse then redirects to login,
 * shows the maintenance dialog, opens ConfirmAddressActivity, or skips confirmation through
 * openNextStep. Both child screens use request code 11, and a RESULT_OK from either one closes
 * this screen and is passed back to its caller.
 */
package com.garrevex.activities.ordercard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.AddressFormActivity;
import com.garrevex.activities.common.ShortFeeScheduleActivity;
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

public class EnterAddressActivity extends AddressFormActivity
{
    /**
     * From the "from" extra; it selects the title pair and is forwarded to every screen this one
     * opens.
     */
    private boolean fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_address);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindBackButton();
        bindViews();
        populateFields();
    }

    /*****************************************************************************/
    /*  Private Methods
    /*****************************************************************************/

    private void populateFields()
    {
        fromLogin = getIntent().getBooleanExtra("from",false);
        if(fromLogin)
        {
            setTitles(getString(R.string.enter_address_afterlogin_colored_title),getString(R.string.enter_address_black_title), getString(R.string.enter_address_subtitle));
        }
        else
        {
            setTitles(getString(R.string.enter_address_colored_title),getString(R.string.enter_address_black_title), getString(R.string.enter_address_subtitle));
        }

        // prefillAddress looks the prefilled code up in stateCodes and states, so it runs after
        // initStates.
        initStates();
        prefillAddress();
    }

    /**
     * Prefills from the shared registration model only when the model exists and holds a street
     * address. Otherwise every field comes from the employee values in AppPreferences, even if the
     * model has other parts set.
     */
    private void prefillAddress()
    {
        String streetAdd = "";
        String aptOrSuteAdd = "";
        String cityAdd = "";
        String postalCodeAdd = "";
        String stateCode = "";

        if(GarrevexApplication.registrationStep3 != null && !TextUtils.isEmpty(GarrevexApplication.registrationStep3.streetAddress))
        {
            if(!TextUtils.isEmpty(GarrevexApplication.registrationStep3.streetAddress))
                streetAdd = GarrevexApplication.registrationStep3.streetAddress;
            if(!TextUtils.isEmpty(GarrevexApplication.registrationStep3.aptOrSuite))
                aptOrSuteAdd = GarrevexApplication.registrationStep3.aptOrSuite;
            if(!TextUtils.isEmpty(GarrevexApplication.registrationStep3.city))
                cityAdd = GarrevexApplication.registrationStep3.city;
            if(!TextUtils.isEmpty(GarrevexApplication.registrationStep3.postalCode))
                postalCodeAdd = GarrevexApplication.registrationStep3.postalCode;
            if(!TextUtils.isEmpty(GarrevexApplication.registrationStep3.stateCode))
                stateCode = GarrevexApplication.registrationStep3.stateCode;
        }
        else
        {
            streetAdd = AppPreferences.getEmployeeAddress1(activity);
            aptOrSuteAdd = AppPreferences.getEmployeeAddress2(activity);
            cityAdd = AppPreferences.getEmployeeCity(activity);
            postalCodeAdd = AppPreferences.getEmployeeZip(activity);
            stateCode = AppPreferences.getEmployeeState(activity);
        }
        streetAddressEdit.setText(streetAdd);
        aptOrSuiteEdit.setText(aptOrSuteAdd);
        cityEdit.setText(cityAdd);
        postalCodeEdit.setText(postalCodeAdd);

        // The raw code is shown first. It is replaced by the state's name only when found in
        // stateCodes at an index that states also has; for example, a code at index 4 sets
        // selectedStateIndex to 4 and shows states.get(4).getName(). An unmatched code stays
        // visible and leaves selectedStateIndex unchanged.
        stateTextView.setText(stateCode);
        if(!TextUtils.isEmpty(stateCode) && !stateCodes.isEmpty())
        {
            int index = stateCodes.indexOf(stateCode);
            if(index!=-1 && states!=null && index<states.size()){
                selectedStateIndex = index;
                stateTextView.setText(states.get(selectedStateIndex).getName());
            }
        }
    }

    @Override
    protected void onSubmit()
    {
        // Input is saved before the network check, so it survives when offline and is reused by
        // prefillAddress and openNextStep.
        if(GarrevexApplication.registrationStep3 == null)
        {
            GarrevexApplication.registrationStep3 = new RegistrationStep3Model();
        }

        // Each field is trimmed before it is stored. stateName is copied from the label text,
        // while stateCode comes from the states entry at selectedStateIndex and stays empty when
        // that index is not below states.size().
        GarrevexApplication.registrationStep3.streetAddress = streetAddressEdit.getText().toString().trim();
        GarrevexApplication.registrationStep3.aptOrSuite = aptOrSuiteEdit.getText().toString().trim();
        GarrevexApplication.registrationStep3.city = cityEdit.getText().toString().trim();
        GarrevexApplication.registrationStep3.postalCode = postalCodeEdit.getText().toString().trim();
        GarrevexApplication.registrationStep3.stateName = stateTextView.getText().toString().trim();
        String stateCode = "";
        if(states!=null && selectedStateIndex < states.size())
            stateCode = states.get(selectedStateIndex).code;
        GarrevexApplication.registrationStep3.stateCode = stateCode;

        if(AppUtils.isNetworkAvailable(activity))
        {
            validateAddress();
        }
        else
        {
            showAlert(getString(R.string.msg_no_internet_connection), Types.MessageLevel.ERROR);
        }

    }

    /**
     * Sends the current form to validateAddress. The dialog is dismissed on every outcome; a
     * non-successful HTTP status or a failure leaves the user on this form with the failure alert.
     */
    private void validateAddress()
    {
        LoadingDialog.show(activity);

        // Re-reads the form instead of using the model written by onSubmit; every value is
        // trimmed, and an empty field is sent as an empty string.
        String streetAdd = "";
        if(!TextUtils.isEmpty(streetAddressEdit.getText().toString()))
        {
            streetAdd = streetAddressEdit.getText().toString().trim();
        }
        String aptOrSuiteAdd = "";
        if(!TextUtils.isEmpty(aptOrSuiteEdit.getText().toString()))
        {
            aptOrSuiteAdd = aptOrSuiteEdit.getText().toString().trim();
        }
        String cityAdd = "";
        if(!TextUtils.isEmpty(cityEdit.getText().toString()))
        {
            cityAdd = cityEdit.getText().toString().trim();
        }
        String postalCode = "";
        if(!TextUtils.isEmpty(postalCodeEdit.getText().toString()))
        {
            postalCode = postalCodeEdit.getText().toString().trim();
        }
        String stateCodeAdd = "";
        if(states!=null && selectedStateIndex < states.size())
            stateCodeAdd = states.get(selectedStateIndex).code;
        // The session id and site from AppPreferences are sent along with the address, and the
        // reply arrives through the callback, which dismisses the dialog shown above.
        ApiClient.getInstance().createService(ApiServices.MutatingApi.class)
                .validateAddress(streetAdd,aptOrSuiteAdd,cityAdd,stateCodeAdd,postalCode,AppPreferences.getSessionId(activity), AppPreferences.getSite(activity))
                .enqueue(new Callback<USPSAddressModel>()
                {
                    @Override
                    public void onResponse(Call<USPSAddressModel> call, final Response<USPSAddressModel> response)
                    {
                        LoadingDialog.dismiss();
                        if(response.isSuccessful())
                        {
                            handleValidationResponse(response.body());
                        }
                        else
                        {
                            showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                        }
                    }

                    @Override
                    public void onFailure(Call<USPSAddressModel> call, Throwable t)
                    {
                        LoadingDialog.dismiss();
                        showAlert(getString(R.string.failure_toast_message), Types.MessageLevel.ERROR);
                    }
                });
    }

    private void handleValidationResponse(USPSAddressModel addressModel)
    {
        // A missing body or status is not treated as an error: the typed address goes on to the
        // next step unconfirmed.
        if(addressModel != null && addressModel.status!=null)
        {
            // Checks run in order. An expired session discards the stored registration data and
            // returns to login, and maintenance shows the dialog and stays here. A "Service is
            // disabled." message skips confirmation, and it is tested before DENIED and SUCCESS,
            // so it takes effect whichever code accompanies it.
            if(addressModel.status.code.equalsIgnoreCase(Types.AuthResult.SESSION_EXPIRED.toString()))
            {
                GarrevexApplication.registrationStep3 = null;
                redirectToLogin();
            }else if(addressModel.status.code.equalsIgnoreCase(Types.AuthResult.MAINTENANCE_MODE.toString())){
                showMaintenanceDialog(false);
            }
            else if(!TextUtils.isEmpty(addressModel.status.message)
                    && addressModel.status.message.equalsIgnoreCase("Service is disabled."))
            {
                openNextStep();
            }
            else if(addressModel.status.code.equalsIgnoreCase(Types.AuthResult.DENIED.toString())
                    || addressModel.status.code.equalsIgnoreCase(Types.AuthResult.SUCCESS.toString()))
            {
                // Fills stateName, which the confirm screen displays, by finding the returned code
                // in stateCodes and taking the name at the same index from stateNames; an unknown
                // code leaves stateName as received.
                if(!TextUtils.isEmpty(addressModel.state))
                {
                    int index = stateCodes.indexOf(addressModel.state);
                    if(index!= -1)
                    {
                        addressModel.stateName = stateNames[index];
                    }

                }
                // DENIED and SUCCESS both open the confirm screen, which shows the USPS card only
                // when status.success is set and otherwise offers just the original address.
                Intent intent = new Intent(activity, ConfirmAddressActivity.class);
                intent.putExtra("from",fromLogin);
                intent.putExtra("USPS_ADDRESS_OBJECT",addressModel);
                startActivityForResult(intent,11);
                applySlideInAnimation(activity);
            }
            else
            {
                // Any other status code proceeds without confirmation, the same as a missing
                // response.
                openNextStep();
            }
        }
        else
        {
            openNextStep();
        }
    }

    /**
     * Sends the address stored by onSubmit, not the service result, under the same extra keys
     * ConfirmAddressActivity uses, so the next step reads one format on both paths. Does nothing
     * when the shared model is null.
     */
    private void openNextStep() {
        if(GarrevexApplication.registrationStep3 != null)
        {
            Intent intent;
            if(AppPreferences.isPaySignProcessor(activity,false)){
                intent = new Intent(activity, ShortFeeScheduleActivity.class);
            }else{
                intent = new Intent(activity, TermsAndConditionActivity.class);
            }
            intent.putExtra("from",fromLogin);
            intent.putExtra("ADDRESS1", GarrevexApplication.registrationStep3.streetAddress);
            intent.putExtra("ADDRESS2", GarrevexApplication.registrationStep3.aptOrSuite);
            intent.putExtra("CITY", GarrevexApplication.registrationStep3.city);
            intent.putExtra("STATE", GarrevexApplication.registrationStep3.stateCode);
            intent.putExtra("ZIP", GarrevexApplication.registrationStep3.postalCode);

            startActivityForResult(intent,11);
            applySlideInAnimation(activity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 covers both ConfirmAddressActivity and the direct next step, so a RESULT_OK from
        // either one closes this screen and passes RESULT_OK on, letting EnterSSNActivity finish
        // in turn.
        if(requestCode == 11 && Activity.RESULT_OK == resultCode)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
