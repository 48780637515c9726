/*
 * Shows two address cards, one built from the shared registration model and one from the USPS
 * result, and lets the user pick one before continuing. onCreate loads fonts and binds views
 * before populateAddresses runs. populateAddresses fills both cards and ends with
 * setAddressSelected, so the original card starts selected. Taps on the cards toggle the
 * addressSelected flag, and the confirm button reads that flag to copy one source into the address
 * fields and send them as extras to the next step. The next screen is chosen from the pay-sign
 * processor preference.
 */
package com.garrevex.activities.ordercard;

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
import com.garrevex.activities.common.ShortFeeScheduleActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.USPSAddressModel;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.CommonUtils;

/**
 * Lets the user choose between the address typed on the previous screen
 * (GarrevexApplication.registrationStep3) and the one in the "USPS_ADDRESS_OBJECT" extra, then
 * forwards the chosen address to the next step. A RESULT_OK from that step is passed back so the
 * screen that opened this one can close in turn.
 */
public class ConfirmAddressActivity extends BaseActivity implements View.OnClickListener
{
    // USPS address object
    private USPSAddressModel uspsAddress;

    /**
     * Read from the "from" extra in populateAddresses; it picks the title variant and is forwarded
     * unchanged to the next step.
     */
    private boolean fromLogin;

    /**
     * Medium marks the label of the selected card and regular the other one; both must be loaded
     * before setAddressSelected first runs.
     */
    private Typeface mediumTypeface;
    private Typeface regularTypeface;

    /**
     * Views of the card built from the shared registration model; setAddressSelected restyles them
     * as a group.
     */
    private LinearLayout originalAddressLayout;
    private ImageView originalHomeIcon;
    private TextView originalAddressLabel;
    private TextView originalAddressText;
    private ImageView originalRadioIcon;

    /**
     * Views of the card built from the USPS result, styled as the mirror image of the original
     * card.
     */
    private LinearLayout uspsAddressLayout;
    private ImageView uspsHomeIcon;
    private TextView uspsAddressLabel;
    private TextView uspsAddressText;
    private ImageView uspsRadioIcon;

    /**
     * Request code of the next step; onActivityResult matches it.
     */
    private final int requestCode= 11;
    /**
     * Address sent to the next step, copied from whichever card is selected when confirm is
     * pressed; if that card's source is null these keep their previous values, which start as
     * empty strings.
     */
    private String streetAddress = "";
    private String aptOrSuite = "";
    private String stateCode = "";
    private String city = "";
    private String postalCode = "";

    /**
     * True when the original card is selected, false for the USPS card; it is set only through
     * setAddressSelected.
     */
    private boolean addressSelected;

    /*****************************************************************************/
    /*  Screen Initialization
    /*****************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_address);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindBackButton();

        // Fonts are loaded before bindViews and populateAddresses because populateAddresses ends
        // with setAddressSelected, which applies them to the labels.
        mediumTypeface = Typeface.createFromAsset(getAssets(),"fonts/Montserrat_Medium.ttf");
        regularTypeface = Typeface.createFromAsset(getAssets(),"fonts/Montserrat_Regular.ttf");

        bindViews();
        populateAddresses();
    }

    /*****************************************************************************/
    /*  Private Methods
    /*****************************************************************************/
    private void populateAddresses()
    {
        // Read here so the title choice below and the extra forwarded by onClick use the same
        // value.
        fromLogin = getIntent().getBooleanExtra("from",false);
        if(GarrevexApplication.registrationStep3!=null)
        {
            // Joins the non-empty parts with ", ". Street, apt and city get a separator only when
            // text already precedes them, while state and zip are prefixed unconditionally. For
            // example, street "12 oak st", empty apt, city "reno", state "nevada" and zip "89501"
            // join as "12 oak st, reno, nevada, 89501", with the text parts run through
            // CommonUtils.toTitleCase and the zip appended as is.
            String originalAddressLabelText = "";
            if(!TextUtils.isEmpty(GarrevexApplication.registrationStep3.streetAddress))
            {
                originalAddressLabelText += CommonUtils.toTitleCase(GarrevexApplication.registrationStep3.streetAddress);
            }
            if(!TextUtils.isEmpty(GarrevexApplication.registrationStep3.aptOrSuite))
            {
                if(!TextUtils.isEmpty(originalAddressLabelText))
                {
                    originalAddressLabelText += ", ";
                }
                originalAddressLabelText += CommonUtils.toTitleCase(GarrevexApplication.registrationStep3.aptOrSuite);
            }
            if(!TextUtils.isEmpty(GarrevexApplication.registrationStep3.city))
            {
                if(!TextUtils.isEmpty(originalAddressLabelText))
                {
                    originalAddressLabelText += ", ";
                }
                originalAddressLabelText += CommonUtils.toTitleCase(GarrevexApplication.registrationStep3.city);
            }
            if(!TextUtils.isEmpty(GarrevexApplication.registrationStep3.stateName))
            {
                originalAddressLabelText += ", "+CommonUtils.toTitleCase(GarrevexApplication.registrationStep3.stateName);
            }
            if(!TextUtils.isEmpty(GarrevexApplication.registrationStep3.postalCode))
            {
                originalAddressLabelText += ", "+GarrevexApplication.registrationStep3.postalCode;
            }

            originalAddressText.setText(originalAddressLabelText);
        }

        // Null when the caller sent no such extra; the else branch below then shows the not-found
        // text.
        uspsAddress = (USPSAddressModel) getIntent().getSerializableExtra("USPS_ADDRESS_OBJECT");

        String coloredTitle;
        if(fromLogin)
        {
            coloredTitle = getString(R.string.confirm_address_afterlogin_colored_title);
        }
        else
        {
            coloredTitle = getString(R.string.confirm_address_colored_title);
        }

        // The original card is set up the same way in both branches below; only the USPS card and
        // the subtitle depend on the lookup.
        originalRadioIcon.setVisibility(View.VISIBLE);
        originalAddressLabel.setText(getString(R.string.original_address));

        // A USPS card counts as available only when the object is non-null and its status reports
        // success.
        if(uspsAddress!=null && uspsAddress.status.success)
        {
            setTitles(coloredTitle,getString(R.string.confirm_address_black_title),getString(R.string.confirm_available_address_subtitle));

            // Built with the same separator rules as the original address, from address1,
            // address2, city, stateName and zip.
            String uspsAddressLabelText = "";

            if(!TextUtils.isEmpty(uspsAddress.address1))
            {
                uspsAddressLabelText += CommonUtils.toTitleCase(uspsAddress.address1);
            }
            if(!TextUtils.isEmpty(uspsAddress.address2))
            {
                if(!TextUtils.isEmpty(uspsAddressLabelText))
                {
                    uspsAddressLabelText += ", ";
                }
                uspsAddressLabelText += CommonUtils.toTitleCase(uspsAddress.address2);
            }
            if(!TextUtils.isEmpty(uspsAddress.city))
            {
                if(!TextUtils.isEmpty(uspsAddressLabelText))
                {
                    uspsAddressLabelText += ", ";
                }
                uspsAddressLabelText += CommonUtils.toTitleCase(uspsAddress.city);
            }
            if(!TextUtils.isEmpty(uspsAddress.stateName))
            {
                uspsAddressLabelText += ", "+CommonUtils.toTitleCase(uspsAddress.stateName);
            }
            if(!TextUtils.isEmpty(uspsAddress.zip))
            {
                uspsAddressLabelText += ", "+uspsAddress.zip;
            }

            uspsAddressText.setText(uspsAddressLabelText);
            uspsRadioIcon.setVisibility(View.VISIBLE);

            // Card listeners are attached only in this branch, so the cards cannot be toggled when
            // no USPS address is shown.
            originalAddressLayout.setOnClickListener(this);
            uspsAddressLayout.setOnClickListener(this);
        }
        else
        {
            setTitles(coloredTitle,getString(R.string.confirm_address_black_title),getString(R.string.confirm_unavailable_address_subtitle));
            uspsAddressText.setText(getString(R.string.address_not_found));
            // With the radio hidden and no card listeners, the selection stays on the original
            // card and only that address can be confirmed.
            uspsRadioIcon.setVisibility(View.GONE);
        }

        // Runs last, after both texts are set, so the original card starts selected and styled as
        // active.
        setAddressSelected(true);
    }

    /**
     * Looks up the views used by populateAddresses and setAddressSelected, so it must run before
     * either of them.
     */
    private void bindViews()
    {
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

        // The confirm button is registered here in every case, while the card listeners depend on
        // the USPS result.
        Button confirmAndCompleteBtn = findViewById(R.id.confirmAndCompleteBtn);
        confirmAndCompleteBtn.setOnClickListener(this);
    }

    /*****************************************************************************/
    /*  Click Events
    /*****************************************************************************/

    @Override
    public void onClick(View v)
    {
        // The two cards and the confirm button share this listener and are told apart by view id.
        switch (v.getId())
        {
            case R.id.originalAddressLayout:
                setAddressSelected(true);
                break;
            case R.id.uspsAddressLayout:
                setAddressSelected(false);
                break;
            case R.id.confirmAndCompleteBtn:
                // Takes the address from the shared model when the original card is selected,
                // otherwise from the USPS object. The state is sent as its code (stateCode or
                // state), not the display name.
                if(addressSelected)
                {
                    if(GarrevexApplication.registrationStep3!=null)
                    {
                        streetAddress = GarrevexApplication.registrationStep3.streetAddress;
                        aptOrSuite = GarrevexApplication.registrationStep3.aptOrSuite;
                        city = GarrevexApplication.registrationStep3.city;
                        stateCode = GarrevexApplication.registrationStep3.stateCode;
                        postalCode = GarrevexApplication.registrationStep3.postalCode;
                    }
                }
                else
                {
                    if(uspsAddress!=null)
                    {
                        streetAddress = uspsAddress.address1;
                        aptOrSuite = uspsAddress.address2;
                        city = uspsAddress.city;
                        stateCode = uspsAddress.state;
                        postalCode = uspsAddress.zip;
                    }

                }
                Intent intent;
                // The pay-sign processor preference, read with a default of false, decides between
                // the fee schedule screen and the terms screen; either one receives the same
                // extras.
                if(AppPreferences.isPaySignProcessor(activity,false))
                {
                    intent = new Intent(activity, ShortFeeScheduleActivity.class);
                }else{
                    intent = new Intent(activity, TermsAndConditionActivity.class);
                }
                // With this flag an existing instance of the target screen in the task is brought
                // to the front instead of a new one being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("from",fromLogin);
                intent.putExtra("ADDRESS1", streetAddress);
                intent.putExtra("ADDRESS2", aptOrSuite);
                intent.putExtra("CITY", city);
                intent.putExtra("STATE", stateCode);
                intent.putExtra("ZIP", postalCode);
                startActivityForResult(intent,requestCode);
                applySlideInAnimation(activity);
                break;
        }

    }

    /**
     * Styles the two cards as opposites. True gives the original card the active background, home
     * icon, label colour, medium font and checked radio, and gives the USPS card the inactive
     * ones; false swaps them. The stored flag is what onClick reads for the confirm button.
     */
    private void setAddressSelected(boolean addressSelected) {

        this.addressSelected = addressSelected;

        originalAddressLayout.setBackgroundResource(addressSelected? R.drawable.address_active_bg : R.drawable.address_inactive_bg);
        originalHomeIcon.setImageResource(addressSelected? R.drawable.home_active : R.drawable.home_inactive);
        originalAddressLabel.setTextColor(addressSelected? ContextCompat.getColor(activity, R.color.active_address_title_text_color) : ContextCompat.getColor(activity, R.color.inactive_address_title_text_color));
        originalAddressLabel.setTypeface(addressSelected? mediumTypeface :regularTypeface);
        originalRadioIcon.setImageResource(addressSelected? R.drawable.radio_active : R.drawable.radio_default);

        uspsAddressLayout.setBackgroundResource(addressSelected? R.drawable.address_inactive_bg : R.drawable.address_active_bg);
        uspsHomeIcon.setImageResource(addressSelected? R.drawable.home_inactive : R.drawable.home_active);
        // The USPS label tests the negated flag, so it always ends up in the opposite state of the
        // original label, matching the other USPS lines.
        uspsAddressLabel.setTextColor(!addressSelected? ContextCompat.getColor(activity, R.color.active_address_title_text_color) : ContextCompat.getColor(activity, R.color.inactive_address_title_text_color));
        uspsAddressLabel.setTypeface(!addressSelected? mediumTypeface :regularTypeface);
        uspsRadioIcon.setImageResource(addressSelected? R.drawable.radio_default : R.drawable.radio_active);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Closing with RESULT_OK lets EnterAddressActivity finish as well.
        if(requestCode == this.requestCode && resultCode == RESULT_OK)
        {
            setResult(RESULT_OK);
            finish();
        }
    }
}
