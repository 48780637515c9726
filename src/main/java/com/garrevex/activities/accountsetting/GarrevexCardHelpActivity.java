/*
 * Shows the support phone number kept in AppPreferences and, when there is one, lets the user tap
 * it to open a call confirmation dialog. onCreate lays out the screen and then calls
 * updatePhoneDisplay. That method reads the number once, stores it in supportNumber, and either
 * wires the tap or shows a not-available label. onClick reuses the stored number to build a spaced
 * display string. The dialog's confirm action dials only after requestCallPermission() returns
 * true.
 */
package com.garrevex.activities.accountsetting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppPreferences;

/**
 * Activity for the card help screen
 * Displays help contact information if available
 */
public class GarrevexCardHelpActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout callUsLayout;

    private TextView mobileLabelText, mobileText;

    /**
     * Set by updatePhoneDisplay and read by onClick, so the number shown and the number dialled
     * come from the same string.
     */
    private String supportNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_align_card_help);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.help_card_colored_title), getString(R.string.help_card_black_title), getString(R.string.help_card_subtitle));
        bindViews();
        updatePhoneDisplay();
    }

    @SuppressLint("SetTextI18n")
    private void updatePhoneDisplay() {
        // Read once per onCreate, so a number saved to preferences later is not picked up until
        // the activity is created again.
        supportNumber = AppPreferences.getSupportNumber(activity);
        if (!TextUtils.isEmpty(supportNumber)) {
            callUsLayout.setOnClickListener(this);
            mobileLabelText.setText(getString(R.string.help_call));
            mobileText.setVisibility(View.VISIBLE);
            mobileText.setText(supportNumber);
        } else {
            // Clearing the listener makes the row inert when there is nothing to call, and the
            // empty check in onClick is a second guard.
            callUsLayout.setOnClickListener(null);
            mobileLabelText.setText(getString(R.string.not_available));
            mobileText.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        callUsLayout = findViewById(R.id.callUsLayout);
        mobileLabelText = findViewById(R.id.mobileLabelText);
        mobileText = findViewById(R.id.mobileText);
    }

    @Override
    public void onClick(View view) {
        // Numbers shorter than 10 characters are ignored, which also keeps the substring calls
        // below in range.
        if (view.getId() == R.id.callUsLayout && !TextUtils.isEmpty(supportNumber) && supportNumber.length() >= 10) {
            // Splits the number into groups of 4 characters, 3 characters and the rest; for
            // example "1234567890" becomes "1234 567 890", and this spaced form is what the dialog
            // shows.
            phoneNumber = supportNumber.substring(0, 4) + " " + supportNumber.substring(4, 7) + " " + supportNumber.substring(7, supportNumber.length());
            AlertDialogHelper.showConfirmationDialog(activity,
                    "",
                    phoneNumber,
                    getString(R.string.logout_cancel_label),
                    getString(R.string.call),
                    ContextCompat.getColor(activity, R.color.popup_cancel),
                    ContextCompat.getColor(activity, R.color.popup_call),
                    false,
                    new ActionListener() {
                        @Override
                        public void onConfirm() {
                            // Dialling happens only when requestCallPermission() returns true
                            // inside this callback.
                            if (requestCallPermission()) {
                                dialPhone();
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
        }
    }

}
