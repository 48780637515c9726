/*
 * Shows the electronic communication agreement text with a tappable highlighted tail that opens
 * the agreement options screen. A footer below it is taken from intent extras according to the
 * device language. The submit button stays disabled until the checkbox is ticked, and submitting
 * forwards the company, employee ID, birth date and SSN-last-four extras to CreateLoginActivity
 * for a result. A RESULT_OK from that chain is passed back to this activity's caller, and this
 * screen finishes.
 */
package com.garrevex.activities.signup;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;

/**
 * ElectronicAgreementActivity
 * <p>
 * Registration step where the user must accept the Electronic Communication
 * Agreement before creating a login. The highlighted text opens
 * {@link ElectronicAgreementOptionsActivity}.
 * <p>
 * Navigation:
 * <ul>
 *   <li><b>Submit button</b> → {@link CreateLoginActivity}.</li>
 * </ul>
 */
public class ElectronicAgreementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Received from the launching intent and forwarded unchanged to CreateLoginActivity.
     */
    private String company, employeeId, ssnLastFour, dob;
    private Button submitButton;
    private CheckBox agreementCheckBox;
    /**
     * Request code for CreateLoginActivity, matched in onActivityResult as this.requestCode.
     */
    private final int requestCode = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electronic_agreement);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindBackButton();
        setTitles(
                getString(R.string.electronic_com_agr_colored_title),
                getString(R.string.electronic_com_agr_black_title)
        );

        setupViews();
        readIntentExtras();
    }

    /**
     * Reads company, employeeId, dob and ssnLastFour extras
     * passed in with the intent.
     */
    private void readIntentExtras() {
        company = getIntent().getStringExtra("COMPANY");
        employeeId = getIntent().getStringExtra("EMPLOYEE_ID");
        dob = getIntent().getStringExtra("DOB");
        ssnLastFour = getIntent().getStringExtra("SSN_LAST_FOUR");
    }

    /**
     * Initializes UI components, applies clickable span for communication agreement text,
     * and sets up listeners.
     */
    private void setupViews() {
        final TextView communicationText = findViewById(R.id.electronicCommunicationText);
        String agreementText = getString(R.string.electronic_com_agr_message);
        String agreementHighlight = getString(R.string.electronic_com_agr_highlight);
        // The highlight is appended after one space, so its span starts at agreementText.length()
        // + 1. Example: a 10-character message and a 5-character highlight give a 16-character
        // string, and the span covers indexes 11 to 16, which is exactly the highlight.
        Spannable spannableString = Spannable.Factory.getInstance().newSpannable(agreementText + " " + agreementHighlight);

        // Make agreement text clickable and navigate to agreement options
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, ElectronicAgreementOptionsActivity.class);
                // REORDER_TO_FRONT brings an existing options screen forward instead of stacking a
                // second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                applySlideInAnimation(activity);
            }
        }, agreementText.length() + 1, agreementText.length() + agreementHighlight.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Apply link color to agreement text
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.link_color)),
                agreementText.length() + 1, agreementText.length() + agreementHighlight.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        communicationText.setText(spannableString);
        // LinkMovementMethod is required for the TextView to pass taps to the ClickableSpan.
        communicationText.setMovementMethod(LinkMovementMethod.getInstance());

        agreementCheckBox = findViewById(R.id.electronicCommunicationCheckBox);
        submitButton = findViewById(R.id.submitBtn);
        // Starts disabled; the checkbox listener below is the only thing that enables it.
        setViewEnabled(submitButton, false);

        agreementCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        submitButton.setOnClickListener(this);

        TextView footerText = findViewById(R.id.footerText);

        // Any language other than Spanish uses the English footer extras. In both cases the two
        // texts are joined by a blank line.
        boolean spanishLocale = getResources().getConfiguration().locale.getLanguage().equals("es");

        if (spanishLocale){
            footerText.setText(getIntent().getStringExtra("CARD_ECA_ES") + "\n\n" + getIntent().getStringExtra("MONEY_EARNED_ECA_ES"));
        } else {
            footerText.setText(getIntent().getStringExtra("CARD_ECA_EN") + "\n\n" + getIntent().getStringExtra("MONEY_EARNED_ECA_EN"));

        }
    }

    /**
     * Listener for agreement checkbox; enables/disables submit button based on checkbox state.
     */
    private final CheckBox.OnCheckedChangeListener checkedChangeListener = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Reads the checkbox itself, which holds the same value as isChecked, so unticking
            // disables submit again.
            setViewEnabled(submitButton, agreementCheckBox.isChecked());
        }
    };

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.submitBtn) {
            Intent intent = new Intent(activity, CreateLoginActivity.class);
            intent.putExtra("COMPANY", company);
            intent.putExtra("EMPLOYEE_ID", employeeId);
            intent.putExtra("DOB", dob);
            intent.putExtra("SSN_LAST_FOUR", ssnLastFour);
            // Started for a result so that success further along the sign-up chain can close this
            // screen.
            startActivityForResult(intent, requestCode);
            applySlideInAnimation(activity);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK under this request code is passed to this activity's caller before
        // finishing; otherwise the user stays on the agreement.
        if (requestCode == this.requestCode) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                ElectronicAgreementActivity.this.finish();
            }
        }
    }
}
