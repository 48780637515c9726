/*
 * Shows the user's profile (name, company, mobile, email and postal address) from values held in
 * AppPreferences and CommonUtils, and lets the user open an editor for each editable field. Each
 * of the mobile, email and address rows is clickable only when its update-availability preference
 * is on. A tap opens the matching editor only when GarrevexApplication.cardDetails is set;
 * otherwise it shows an unavailable dialog. The request code sent is the same constant that
 * onActivityResult switches on, so a successful return refreshes just that field and shows the
 * returned message.
 */
package com.garrevex.activities.accountsetting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.managecard.VerifyPasswordActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types;

/**
 * Activity for updating or viewing User profile details
 */
public class ManageProfileActivity extends BaseActivity implements View.OnClickListener {

    private TextView usernameText;
    private LinearLayout companyNameLayout;
    private TextView companyText;
    private TextView mobileText;
    private TextView emailText;
    private TextView addressText;

    /**
     * These codes double as the actionCode passed to launchEditor and as the
     * startActivityForResult request code, so they must stay distinct.
     */
    private final int REQUEST_MOBILE = 1;
    private final int REQUEST_EMAIL = 2;
    private final int REQUEST_ADDRESS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_profile);
        setStatusBarColor(ContextCompat.getColor(activity,R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.manage_profile_colored_title),getString(R.string.manage_profile_black_title));
        findViews();
        populateProfile();
    }

    private void populateProfile() {

        String username = CommonUtils.getUserFullName(activity);
        usernameText.setText(username);

        String companyName = AppPreferences.getSiteName(activity);
        companyText.setText(TextUtils.isEmpty(companyName) ? "" : companyName);
        // The company row is hidden when the employment state equals TERMINATED ignoring case, and
        // shown for any other value.
        companyNameLayout.setVisibility(AppPreferences.getEmployeeEmploymentState(activity)
                .equalsIgnoreCase(Types.AccountState.TERMINATED.toString()) ? View.GONE : View.VISIBLE);

        // Populating Mobile Number
        populateMobile();

        // Populating Email
        populateEmail();

        // Populating address
        populateAddress();
    }

    private void populateMobile() {
        String mobile_na = getString(R.string.phone_na);
        String mobile = AppPreferences.getMobileNumber(activity);
        // An empty or null stored number shows the phone_na string; otherwise
        // CommonUtils.formatPhoneNumber formats it for display.
        mobile = TextUtils.isEmpty(mobile) ? mobile_na : CommonUtils.formatPhoneNumber(mobile);
        mobileText.setText(mobile);
    }

    private void populateEmail() {
        String email_na = getString(R.string.email_na);
        String email =  AppPreferences.getEmployeeEmail(activity);
        // The stored email is shown as is; empty or null falls back to the email_na string.
        email = TextUtils.isEmpty(email) ? email_na : email;
        emailText.setText(email);
    }

    /**
     * Joins the non-empty parts in a fixed order, putting a comma and space only between parts,
     * never before the first; address lines and city are title-cased, the state is upper-cased,
     * and the zip is kept as stored. For example, with both address lines empty, a city and zip
     * 12345 give the title-cased city followed by a comma, a space and 12345.
     */
    private void populateAddress() {
        String address = "";
        String address1 = AppPreferences.getEmployeeAddress1(activity);
            if(!TextUtils.isEmpty(address1)) {
            address1 = CommonUtils.toTitleCase(address1);
                address += address1;
        }
        String address2 = AppPreferences.getEmployeeAddress2(activity);
            if(!TextUtils.isEmpty(address2)) {
                if(!TextUtils.isEmpty(address)) address += ", ";
                address2 = CommonUtils.toTitleCase(address2);
                address += address2;
        }
        String city = AppPreferences.getEmployeeCity(activity);
            if(!TextUtils.isEmpty(city)) {
                if(!TextUtils.isEmpty(address)) address += ", ";
                city = CommonUtils.toTitleCase(city);
                address += city;
        }
        String state = AppPreferences.getEmployeeState(activity);
            if(!TextUtils.isEmpty(state)) {
                if(!TextUtils.isEmpty(address)) address += ", ";
                state = state.toUpperCase();
                address += state;
        }
        String zip = AppPreferences.getEmployeeZip(activity);
            if(!TextUtils.isEmpty(zip)) {
                if(!TextUtils.isEmpty(address)) address += ", ";
                address += zip;
        }
        // When every part is empty the address_na string is shown instead of a blank line.
        if(TextUtils.isEmpty(address)) address = getString(R.string.address_na);
        addressText.setText(address);
    }

    private void findViews() {
        usernameText = findViewById(R.id.usernameText);
        companyNameLayout = findViewById(R.id.companyNameLayout);
        companyText = findViewById(R.id.companyText);
        mobileText = findViewById(R.id.mobileText);
        emailText = findViewById(R.id.emailText);
        addressText = findViewById(R.id.addressText);

        // Rows whose update preference is off get no listener, so tapping them does nothing.
        if(AppPreferences.isUpdateMobileAvailable(activity)) {
            findViewById(R.id.mobileLayout).setOnClickListener(this);
        }
        if(AppPreferences.isUpdateEmailAvailable(activity)) {
            findViewById(R.id.emailLayout).setOnClickListener(this);
        }
        if(AppPreferences.isUpdateAddressAvailable(activity)) {
            findViewById(R.id.addressLayout).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.mobileLayout:{
                launchEditor(REQUEST_MOBILE);
            }
            break;

            case R.id.emailLayout:{
                launchEditor(REQUEST_EMAIL);
            }
            break;

            case R.id.addressLayout:{
                launchEditor(REQUEST_ADDRESS);
            }
            break;
        }
    }

    private void launchEditor(int actionCode) {
        // Without card details no editor opens; the user gets a dialog with the unavailable
        // message and an OK button.
        if(GarrevexApplication.cardDetails != null) {
            Intent intent = null;
            switch (actionCode) {
                case REQUEST_MOBILE: {
                    // Changing the mobile number first goes through VerifyPasswordActivity with
                    // from set to true; email and address open their editors directly.
                    intent = new Intent(activity, VerifyPasswordActivity.class);
                    intent.putExtra("from",true);
                }
                break;

                case REQUEST_EMAIL: {
                    intent = new Intent(activity, UpdateEmailActivity.class);
                }
                break;

                case REQUEST_ADDRESS: {
                    intent = new Intent(activity, UpdateAddressActivity.class);
                }
                break;
            }
            if(intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The action code is reused as the request code so onActivityResult can tell which
                // field to refresh.
                startActivityForResult(intent,actionCode);
                applySlideInAnimation(activity);
            }
        } else {
            AlertDialogHelper.showInformationDialog(activity,"", getString(R.string.unavailable_error_message)
                    ,getString(R.string.OK_label), ContextCompat.getColor(activity, R.color.popup_ok),
                    false,null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_MOBILE: {
                // Any result other than RESULT_OK leaves the field as it was and shows no alert.
                if(resultCode == RESULT_OK) {
                    // populateMobile re-reads AppPreferences, so the row changes only if the
                    // editor stored a new number there.
                    populateMobile();
                    // Relies on the returned Intent being non-null with RESULT_OK: MESSAGE is the
                    // alert text, and IS_SUCCESS picks INFORMATION when true and ERROR when false
                    // or missing.
                    showAlert(data.getStringExtra("MESSAGE"),data.getBooleanExtra("IS_SUCCESS",false) ? Types.MessageLevel.INFORMATION : Types.MessageLevel.ERROR);
                }
            }
            break;

            case REQUEST_EMAIL: {
                if(resultCode == RESULT_OK) {
                    populateEmail();
                    showAlert(data.getStringExtra("MESSAGE"),data.getBooleanExtra("IS_SUCCESS",false) ? Types.MessageLevel.INFORMATION : Types.MessageLevel.ERROR);
                }
            }
            break;

            case REQUEST_ADDRESS: {
                if(resultCode == RESULT_OK) {
                    populateAddress();
                    showAlert(data.getStringExtra("MESSAGE"),data.getBooleanExtra("IS_SUCCESS",false) ? Types.MessageLevel.INFORMATION : Types.MessageLevel.ERROR);
                }
            }
            break;
        }
    }
}
