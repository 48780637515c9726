/*
 * This is the second step of setting a four-digit unlock code: the user types the PIN again, and
 * it is compared with the one CreateUnlockCodeActivity passed in. A match moves on to fingerprint
 * setup when the device supports it. Otherwise it saves the PIN and routes to card upgrade,
 * registration or the main menu. A mismatch sends the user back to enter a new code. The "from"
 * extra chooses between two modes: true means the screen was opened for a result inside a setup
 * flow and reports back through setResult, and false means it replaces the task.
 */
package com.garrevex.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.garrevex.R;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.activities.common.PinPadActivity;
import com.garrevex.activities.signup.AlreadyHaveCardActivity;
import com.garrevex.activities.signup.RegistrationStepsActivity;
import com.garrevex.activities.signup.SetupFingerPrintActivity;
import com.garrevex.activities.upgrade.CardUpgradeActivity;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;

public class ConfirmUnlockCodeActivity extends PinPadActivity {

    /**
     * True when opened from a setup flow. It shows the back arrow, picks the step titles, keeps
     * the back stack, and lets back presses work.
     */
    private boolean fromFlow;
    /**
     * Tags the screen started after a match; onActivityResult reacts only to results carrying this
     * code.
     */
    private final int requestCode = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {

        fromFlow = getIntent().getBooleanExtra("from", false);

        if (fromFlow) {
            backImageView.setVisibility(View.VISIBLE);
            setTitles(getString(R.string.step4_colored_title), getString(R.string.step4_black_title), getString(R.string.quick_access_confirm_subtitle));
        } else
            setTitles(getString(R.string.unlock_code_confirm_colored_title),
                    getString(R.string.unlock_code_create_black_title),
                    getString(R.string.quick_access_confirm_subtitle));

    }

    @Override
    public void onClearPressed() {
        if (pin.length() > 0) {
            pin = AppUtils.removeLastChar(pin);
            updateDots();
        }
    }

    @Override
    public void onPinChanged() {

        // Verification is scheduled once four or more digits are in. updateDots below runs first,
        // so the last dot is drawn before the 70 ms delay ends and verification moves on.
        if (pin.length() >= 4) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    verifyAndProceed();
                }
            }, 70);
        }
        updateDots();
    }

    private void verifyAndProceed() {
        // This is the PIN typed on the create screen. A null extra never equals the entered PIN,
        // so it counts as a mismatch.
        String createdPIN = getIntent().getStringExtra("UNLOCK_PIN");
        if (pin.equals(createdPIN)) {
            Intent intent;

            // With fingerprint available, the PIN is handed on unsaved to the fingerprint setup
            // screen. It is stored here only in the else branch.
            if (AppUtils.isFingerprintAvailable(activity)) {
                intent = new Intent(activity, SetupFingerPrintActivity.class);
                intent.putExtra("from", fromFlow);
                intent.putExtra("UNLOCK_PIN", pin);
                if (!fromFlow) {
                    //reset back stack if came from login flow
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } else {
                //persist the PIN if FP not available.
                CommonUtils.saveUnlockPin(activity, pin);

                String cardNo = AppPreferences.getPayCardCustomerNumber(activity);
                // Upgrade eligibility is checked before the missing card number. The registration
                // and card branch applies only outside a setup flow. For example, fromFlow true
                // with no card number goes to the main menu.
                if (AppPreferences.isEligibleForCardUpgrade(activity)) {
                    intent = new Intent(activity, CardUpgradeActivity.class);
                    intent.putExtra("from", true);
                } else if (TextUtils.isEmpty(cardNo) && !fromFlow) {

                    if(AppPreferences.isInstantCardIssuanceAvailable(activity)) {
                        intent = new Intent(activity, AlreadyHaveCardActivity.class);
                    }else  {
                        intent = new Intent(activity, RegistrationStepsActivity.class);
                    }

                    intent.putExtra("CURRENT_STEP", 3);
                    intent.putExtra("from", true);
                } else {
                    intent = new Intent(activity, BottomMenuActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // Reports success to whoever started this screen for a result. The screen then
                // finishes below.
                setResult(RESULT_OK);
            }

            startActivityForResult(intent, requestCode);
            // The screen finishes right after starting the next one, so it leaves the stack on
            // every match.
            finish();
            applySlideInAnimation(activity);
        } else {
            // The entry and dots are cleared before the screen leaves.
            pin = "";
            updateDots();

            // Outside a flow, the create screen is restarted in a fresh task, with the mismatch
            // error and the reset flag passed on. Inside a flow, the mismatch flag is returned to
            // the waiting create screen, which clears its entry and shows the error itself.
            if (!fromFlow) {
                Intent intent = new Intent(activity, CreateUnlockCodeActivity.class);
                intent.putExtra("RESET_PIN_PROCESS", getIntent().getBooleanExtra("RESET_PIN_PROCESS", false));
                intent.putExtra("ERROR", getString(R.string.msg_unlock_code_mismatch));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.putExtra("IS_CODE_MISMATCH", true);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes a success from the next screen back up the chain and closes, so a caller in a
        // flow gets RESULT_OK when setup ends.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored outside a setup flow, because there the create screen has
        // already finished.
        if (fromFlow) {
            super.onBackPressed();
        }
    }
}
