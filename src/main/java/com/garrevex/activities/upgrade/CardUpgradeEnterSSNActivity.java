/*
 * Formats an SSN as it is typed, enables Next only for a complete 11-character value, and prefills
 * the field from the shared model when it already holds one. The "from" flag read from the intent
 * is passed on unchanged to the next screen.
 */
package com.garrevex.activities.upgrade;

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

/**
 * Collects the SSN into the shared GarrevexApplication.registrationStep3 model and hands off to the
 * address screen. It finishes with RESULT_OK once that screen returns RESULT_OK.
 */
public class CardUpgradeEnterSSNActivity extends BaseActivity implements View.OnClickListener{

    private EditText ssnEdit;
    private Button nextButton;
    /**
     * Read from the "from" extra and only forwarded; this screen never branches on it.
     */
    private boolean fromLogin;
    /**
     * Tags the address screen launch so onActivityResult reacts only to that screen's result.
     */
    private final int requestCode = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_ssn);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindBackButton();
        bindViews();
        readIntentAndPrefill();
    }

    private void readIntentAndPrefill() {
        fromLogin = getIntent().getBooleanExtra("from", false);
        setTitles(getString(R.string.card_upgrade_colored_title),
                getString(R.string.card_upgrade_black_title),
                getString(R.string.enter_ssn_subtitle));

        // The prefill runs after bindViews has attached the watcher, so setText runs the formatter
        // on the stored value. A stored 11-character value also enables Next.
        if( GarrevexApplication.registrationStep3 != null && !TextUtils.isEmpty(GarrevexApplication.registrationStep3.ssn))
            ssnEdit.setText(GarrevexApplication.registrationStep3.ssn);
    }

    private final TextWatcher ssnWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Formats the input as XXX-XX-XXXX while typing
            String ssn = ssnEdit.getText().toString();

            // Only lengths just past a group boundary are reworked. Typing the fourth character of
            // "1234" gives "123-4", and typing the seventh of "123-456" gives "123-45-6". Deleting
            // back to "123-" drops the dash to give "123". Other lengths, including pasted digits,
            // are left as entered.
            if(ssn.length() == 4 || ssn.length() == 7 || ssn.length() == 10) {
                String value = ssn.replaceAll("-","");
                // Each setText here re-enters this watcher, but the reformatted text never has
                // length 4, 7 or 10, so the nested call changes nothing.
                if(value.length() == 3) {
                    ssnEdit.setText(value);
                    // setText resets the cursor, so it is put back at the end for the next digit.
                    ssnEdit.setSelection(ssnEdit.getText().toString().length());
                }
                else if(value.length() == 4 || value.length() == 5) {
                    StringBuilder builder = new StringBuilder(value);
                    builder.insert(3,"-");
                    value = builder.toString();
                    ssnEdit.setText(value);
                    ssnEdit.setSelection(ssnEdit.getText().toString().length());
                }
                else if(value.length() == 6 || value.length() == 10) {
                    StringBuilder builder = new StringBuilder(value);
                    builder.insert(3,"-");
                    builder.insert(6,"-");
                    value = builder.toString();
                    ssnEdit.setText(value);
                    ssnEdit.setSelection(ssnEdit.getText().toString().length());
                }

            }

            // 11 is the length of the dashed form, e.g. "123-45-6789"; anything shorter keeps Next
            // disabled.
            setViewEnabled(nextButton, ssnEdit.getText().toString().trim().length() == 11);

        }

        @Override
        public void afterTextChanged(Editable editable) { }
    };

    private void bindViews() {
        ssnEdit = findViewById(R.id.ssnEdit);
        ssnEdit.addTextChangedListener(ssnWatcher);

        nextButton = findViewById(R.id.nextBtn);
        setViewEnabled(nextButton,false);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nextBtn) {
            // The model may be absent on first entry or after an earlier attempt dropped it, so it
            // is created before the SSN is written.
            if( GarrevexApplication.registrationStep3 == null)
                GarrevexApplication.registrationStep3 = new RegistrationStep3Model();

            hideKeyboard(ssnEdit);
            // Stored with its dashes; the questions screen strips them before sending.
            GarrevexApplication.registrationStep3.ssn = ssnEdit.getText().toString().trim();
            Intent intent = new Intent(activity,CardUpgradeEnterAddressActivity.class);
            // REORDER_TO_FRONT brings an existing address screen instance forward instead of
            // stacking a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("from", fromLogin);
            startActivityForResult(intent,requestCode);
            applySlideInAnimation(activity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancel from the address screen, leaves this screen open so
        // the SSN can be edited.
        if(requestCode == this.requestCode && RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
