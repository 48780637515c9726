/*
 * Lets the user choose between the address entered earlier, held in the shared
 * GarrevexApplication.registrationStep3 object, and the validated address passed in as the
 * serialized "USPS_ADDRESS_OBJECT" extra. Each address is shown as one comma-separated line. When
 * that extra is missing or not successful, the second card shows a not-found message and hides its
 * radio icon, and no card click listener is set, so the original address stays selected.
 * Confirming copies the chosen fields and opens the short-fee or the terms screen for a result. An
 * OK result is passed back before this screen finishes.
 */
package com.garrevex.activities.upgrade;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.USPSAddressModel;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.CommonUtils;

/**
 * This class is used to display address options to user during the Upgrade process.
 */
public class CardUpgradeConfirmAddressActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout originalAddressLayout, uspsAddressLayout;
    private ImageView originalHomeIcon, originalRadioIcon, uspsHomeIcon, uspsRadioIcon;
    private TextView originalAddressLabel, originalAddressText, uspsAddressLabel, uspsAddressText;

    /**
     * True selects the registrationStep3 address; populateAddresses sets it to true through
     * selectAddress(true).
     */
    private boolean isOriginalSelected;
    private Typeface mediumFont, regularFont;

    private USPSAddressModel uspsAddress;
    private boolean fromLogin;
    /**
     * Request code of the next step; onActivityResult matches it.
     */
    private final int requestCode = 11;
    /**
     * These start empty and are only overwritten on confirm when the chosen source is non-null.
     * Otherwise empty strings, or values from an earlier confirm, are sent.
     */
    private String streetAddress = "", aptOrSuite = "", state = "", city = "", zip = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_address);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindBackButton();
        // The fonts are loaded before populateAddresses, because selectAddress applies them:
        // medium for the selected label and regular for the other.
        mediumFont = Typeface.createFromAsset(getAssets(), "fonts/Montserrat_Medium.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "fonts/Montserrat_Regular.ttf");
        bindViews();
        populateAddresses();
    }

    /**
     * This method is used to populate address labels with the address values
     */
    private void populateAddresses() {
        fromLogin = getIntent().getBooleanExtra("from", false);
        if (GarrevexApplication.registrationStep3 != null) {
            String originalAddress = "";
            // Street, apartment and city each get a ", " separator only when text already precedes
            // them, while state and postal code always get a leading ", ". Each part except the
            // postal code goes through CommonUtils.toTitleCase.
            if (!TextUtils.isEmpty(GarrevexApplication.registrationStep3.streetAddress)) originalAddress += CommonUtils.toTitleCase(GarrevexApplication.registrationStep3.streetAddress);
            if (!TextUtils.isEmpty(GarrevexApplication.registrationStep3.aptOrSuite)) {
                if (!TextUtils.isEmpty(originalAddress)) originalAddress += ", ";
                originalAddress += CommonUtils.toTitleCase(GarrevexApplication.registrationStep3.aptOrSuite);
            }
            if (!TextUtils.isEmpty(GarrevexApplication.registrationStep3.city)) {
                if (!TextUtils.isEmpty(originalAddress)) originalAddress += ", ";
                originalAddress += CommonUtils.toTitleCase(GarrevexApplication.registrationStep3.city);
            }
            if (!TextUtils.isEmpty(GarrevexApplication.registrationStep3.stateName)) {
                originalAddress += ", " + CommonUtils.toTitleCase(GarrevexApplication.registrationStep3.stateName);
            }
            if (!TextUtils.isEmpty(GarrevexApplication.registrationStep3.postalCode)) {
                originalAddress += ", " + GarrevexApplication.registrationStep3.postalCode;
            }

            // Set only when registrationStep3 exists; otherwise the text view keeps its layout
            // text.
            originalAddressText.setText(originalAddress);
        }

        // This is null when the extra is absent, which leads to the unavailable branch below.
        uspsAddress = (USPSAddressModel) getIntent().getSerializableExtra("USPS_ADDRESS_OBJECT");
        String coloredTitle = getString(R.string.card_upgrade_colored_title);
        String blackTitle = getString(R.string.card_upgrade_black_title);
        // The original address is always selectable, so its radio icon is always shown; the USPS
        // radio icon depends on the validation result.
        originalRadioIcon.setVisibility(View.VISIBLE);
        originalAddressLabel.setText(getString(R.string.original_address));
        // The USPS option counts as available only when the object exists and status.success is
        // true; both branches set a different subtitle.
        if (uspsAddress != null && uspsAddress.status.success) {
            setTitles(coloredTitle, blackTitle, getString(R.string.confirm_available_address_subtitle));
            String uspsAddressString = "";
            if (!TextUtils.isEmpty(uspsAddress.address1)) uspsAddressString += CommonUtils.toTitleCase(uspsAddress.address1);
            if (!TextUtils.isEmpty(uspsAddress.address2)) {
                if (!TextUtils.isEmpty(uspsAddressString)) uspsAddressString += ", ";
                uspsAddressString += CommonUtils.toTitleCase(uspsAddress.address2);
            }
            if (!TextUtils.isEmpty(uspsAddress.city)) {
                if (!TextUtils.isEmpty(uspsAddressString)) uspsAddressString += ", ";
                uspsAddressString += CommonUtils.toTitleCase(uspsAddress.city);
            }
            // Formatted with the same separator rules as the original address.
            if (!TextUtils.isEmpty(uspsAddress.stateName)) uspsAddressString += ", " + CommonUtils.toTitleCase(uspsAddress.stateName);
            if (!TextUtils.isEmpty(uspsAddress.zip)) uspsAddressString += ", " + uspsAddress.zip;

            uspsAddressText.setText(uspsAddressString);
            uspsRadioIcon.setVisibility(View.VISIBLE);
            // Card click listeners are added only here, so switching the selection is possible
            // only when a valid USPS address exists.
            originalAddressLayout.setOnClickListener(this);
            uspsAddressLayout.setOnClickListener(this);
        } else {
            setTitles(coloredTitle, blackTitle, getString(R.string.confirm_unavailable_address_subtitle));
            uspsAddressText.setText(getString(R.string.address_not_found));
            uspsRadioIcon.setVisibility(View.GONE);
        }
        // The original address is the default selection in both branches.
        selectAddress(true);
    }

    //This method will create reference for views from layout
    private void bindViews() {
        originalAddressLayout = findViewById(R.id.originalAddressLayout);
        originalHomeIcon = findViewById(R.id.originalHomeIcon);
        originalAddressLabel = findViewById(R.id.originalAddressLabelText);
        originalAddressText = findViewById(R.id.originalAddressText);
        originalRadioIcon = findViewById(R.id.originalRadioIcon);

        uspsAddressLayout = findViewById(R.id.uspsAddressLayout);
        uspsHomeIcon = findViewById(R.id.uspsHomeIcon);
        uspsAddressLabel = findViewById(R.id.uspsAddressLabelText);
        uspsAddressText = findViewById(R.id.uspsAddressText);
        uspsRadioIcon = findViewById(R.id.uspsRadioIcon);

        Button confirmAndCompleteBtn = findViewById(R.id.confirmAndCompleteBtn);
        confirmAndCompleteBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.originalAddressLayout:
                selectAddress(true);
                break;
            case R.id.uspsAddressLayout:
                selectAddress(false);
                break;
            case R.id.confirmAndCompleteBtn:
                // The state code, not the display name, is sent onward from either source.
                if (isOriginalSelected) {
                    if (GarrevexApplication.registrationStep3 != null) {
                        streetAddress = GarrevexApplication.registrationStep3.streetAddress;
                        aptOrSuite = GarrevexApplication.registrationStep3.aptOrSuite;
                        city = GarrevexApplication.registrationStep3.city;
                        state = GarrevexApplication.registrationStep3.stateCode;
                        zip = GarrevexApplication.registrationStep3.postalCode;
                    }
                } else {
                    if (uspsAddress != null) {
                        streetAddress = uspsAddress.address1;
                        aptOrSuite = uspsAddress.address2;
                        city = uspsAddress.city;
                        // state is the code field; stateName is only used for display above.
                        state = uspsAddress.state;
                        zip = uspsAddress.zip;
                    }
                }
                Intent intent;
                // When isPaySignProcessor returns true, the short-fee screen comes next; otherwise
                // the terms and conditions screen does.
                if (AppPreferences.isPaySignProcessor(activity, true)) {
                    intent = new Intent(activity, CardUpgradeShortFeeActivity.class);
                } else {
                    intent = new Intent(activity, CardUpgradeTermsAndConditionActivity.class);
                }
                // REORDER_TO_FRONT brings an existing instance of the target screen forward
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("from", fromLogin);
                intent.putExtra("ADDRESS1", streetAddress);
                intent.putExtra("ADDRESS2", aptOrSuite);
                intent.putExtra("CITY", city);
                intent.putExtra("STATE", state);
                intent.putExtra("ZIP", zip);
                // Request code 11 is the value that onActivityResult checks, and the entry screen
                // uses the same value for its own forward steps.
                startActivityForResult(intent, requestCode);
                applySlideInAnimation(activity);
                break;
        }
    }

    //This method is used to make the address selected by user in UI as active.
    private void selectAddress(boolean selectOriginal) {
        // Both cards are styled as mirror images from the same flag, so exactly one of them
        // appears active, and isOriginalSelected always matches what is shown.
        isOriginalSelected = selectOriginal;
        originalAddressLayout.setBackgroundResource(selectOriginal ? R.drawable.address_active_bg : R.drawable.address_inactive_bg);
        originalHomeIcon.setImageResource(selectOriginal ? R.drawable.home_active : R.drawable.home_inactive);
        originalAddressLabel.setTextColor(selectOriginal ? ContextCompat.getColor(activity, R.color.active_address_title_text_color) : ContextCompat.getColor(activity, R.color.inactive_address_title_text_color));
        originalAddressLabel.setTypeface(selectOriginal ? mediumFont : regularFont);
        originalRadioIcon.setImageResource(selectOriginal ? R.drawable.radio_active : R.drawable.radio_default);

        uspsAddressLayout.setBackgroundResource(selectOriginal ? R.drawable.address_inactive_bg : R.drawable.address_active_bg);
        uspsHomeIcon.setImageResource(selectOriginal ? R.drawable.home_inactive : R.drawable.home_active);
        uspsAddressLabel.setTextColor(selectOriginal ? ContextCompat.getColor(activity, R.color.inactive_address_title_text_color) : ContextCompat.getColor(activity, R.color.active_address_title_text_color));
        uspsAddressLabel.setTypeface(selectOriginal ? regularFont : mediumFont);
        uspsRadioIcon.setImageResource(selectOriginal ? R.drawable.radio_default : R.drawable.radio_active);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the next step is passed up to the caller and this screen closes.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
