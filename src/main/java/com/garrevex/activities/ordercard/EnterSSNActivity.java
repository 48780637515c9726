/*
 * Collects a social security number, inserts dashes while the user types, and keeps the next
 * button disabled until the text is eleven characters long. bindViews attaches the watcher before
 * populateFields prefills any SSN saved in the shared registration model, so a prefilled number
 * also enables the button. Pressing next stores the text in that model and opens
 * EnterAddressActivity. A RESULT_OK coming back through the address chain closes this screen and
 * passes RESULT_OK to its caller.
 */
package com.garrevex.activities.ordercard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.model.RegistrationStep3Model;

public class EnterSSNActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Request code of the address step; onActivityResult matches it.
     */
    private final int requestCode = 13;

    private EditText ssnEdit;
    private Button nextButton;

    /**
     * From the "from" extra; it chooses the title pair and is forwarded to the address step.
     */
    private boolean fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_ssn);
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
            setTitles(getString(R.string.enter_ssn_afterlogin_colored_title),getString(R.string.enter_ssn_black_title), getString(R.string.enter_ssn_subtitle));
        }
        else
        {
            setTitles(getString(R.string.enter_ssn_colored_title),getString(R.string.enter_ssn_black_title), getString(R.string.enter_ssn_subtitle));
        }

        // Setting the text fires ssnWatcher, already attached in bindViews, so the button state
        // matches the prefilled value.
        if(GarrevexApplication.registrationStep3 != null && !TextUtils.isEmpty(GarrevexApplication.registrationStep3.ssn))
        {
            ssnEdit.setText(GarrevexApplication.registrationStep3.ssn);
        }
    }

    private void bindViews()
    {
        ssnEdit = findViewById(R.id.ssnEdit);
        ssnEdit.addTextChangedListener(ssnWatcher);

        nextButton = findViewById(R.id.nextBtn);
        // Starts disabled; only ssnWatcher enables it.
        setViewEnabled(nextButton, false);
        nextButton.setOnClickListener(this);
    }

    private final TextWatcher ssnWatcher = new TextWatcher()
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            String socialSecurityNumber = ssnEdit.getText().toString();
            // Acts only at lengths 4, 7 and 10: dashes are stripped and reinserted after the third
            // and fifth digits. "1234" becomes "123-4", deleting back to "123-" leaves "123", and
            // "123-456" becomes "123-45-6". Rewritten texts have lengths 3, 5, 8 or 12, none of
            // which trigger again, so the setText calls re-entering this method do not loop.
            if ((socialSecurityNumber.length() == 4 || socialSecurityNumber.length() == 7 || socialSecurityNumber.length() == 10))
            {
                socialSecurityNumber = socialSecurityNumber.replaceAll("-", "");
                if(socialSecurityNumber.length() == 3)
                {
                    ssnEdit.setText(socialSecurityNumber);
                    // Moves the cursor to the end after each rewrite so typing continues after the
                    // inserted dash.
                    ssnEdit.setSelection(ssnEdit.getText().toString().length());
                }
                else if(socialSecurityNumber.length() == 4 || socialSecurityNumber.length() == 5)
                {
                    StringBuilder sb = new StringBuilder(socialSecurityNumber);
                    sb.insert(3, "-");
                    socialSecurityNumber = sb.toString();

                    ssnEdit.setText(socialSecurityNumber);
                    ssnEdit.setSelection(ssnEdit.getText().toString().length());
                }
                else if ((socialSecurityNumber.length() == 6 || socialSecurityNumber.length() == 10))
                {
                    StringBuilder sb = new StringBuilder(socialSecurityNumber);
                    sb.insert(3, "-");
                    sb.insert(6, "-");
                    socialSecurityNumber = sb.toString();

                    ssnEdit.setText(socialSecurityNumber);
                    ssnEdit.setSelection(ssnEdit.getText().toString().length());
                }
            }
            // Eleven characters is the length of the full "123-45-6789" form; nine digits pasted
            // without dashes keep the button disabled.
            setViewEnabled(nextButton, ssnEdit.getText().toString().trim().length() == 11);
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    /*****************************************************************************/
    /*  Click Events
    /*****************************************************************************/

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.nextBtn:

                // Creates the shared model if no earlier step has; EnterAddressActivity later
                // writes the address fields of the same object.
                if(GarrevexApplication.registrationStep3 == null)
                {
                    GarrevexApplication.registrationStep3 = new RegistrationStep3Model();
                }
                hideKeyboard(ssnEdit);
                GarrevexApplication.registrationStep3.ssn = ssnEdit.getText().toString().trim();
                Intent intent = new Intent(activity, EnterAddressActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("from",fromLogin);
                // Started with request code 13; EnterAddressActivity returns RESULT_OK once a
                // screen it opened has done so.
                startActivityForResult(intent,requestCode);
                applySlideInAnimation(activity);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes RESULT_OK from the address step back up and closes, so the whole chain of screens
        // unwinds.
        if(requestCode == this.requestCode && Activity.RESULT_OK == resultCode)
        {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

}
