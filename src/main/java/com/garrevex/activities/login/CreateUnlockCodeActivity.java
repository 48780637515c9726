/*
 * This is the first step of setting an unlock code: it collects four digits on the shared pin pad
 * and opens ConfirmUnlockCodeActivity with them. In a setup flow ("from" true) it stays on the
 * stack and waits for a result. A mismatch result clears the entry and alerts; a non-OK result
 * finishes the screen. Outside a flow it finishes once the confirm screen opens, and the confirm
 * screen restarts it with an "ERROR" extra on a mismatch.
 */
package com.garrevex.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garrevex.R;
import com.garrevex.activities.common.PinPadActivity;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types;

public class CreateUnlockCodeActivity extends PinPadActivity {

    private boolean fromFlow;
    private final int requestCode = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {

        // Set by the confirm screen after a mismatch, so the alert and vibration appear as soon as
        // this screen opens.
        String error = getIntent().getStringExtra("ERROR");
        if (!TextUtils.isEmpty(error)) {
            showAlert(error, Types.MessageLevel.ERROR);
            CommonUtils.vibrate(activity);
        }
        fromFlow = getIntent().getBooleanExtra("from", false);
        if (fromFlow) {
            backImageView.setVisibility(View.VISIBLE);
            setTitles(getString(R.string.quick_access_colored_title), getString(R.string.quick_access_black_title), getString(R.string.quick_access_create_subtitle));
        } else
            setTitles(getString(R.string.unlock_code_create_colored_title),
                    getString(R.string.unlock_code_create_black_title),
                    getString(R.string.quick_access_create_subtitle));


    }

    @Override
    protected void onPinChanged() {
        // Exactly four digits open the confirm screen. Anything longer clears the entry entirely
        // rather than trimming it.
        if (pin.length() == 4) {
            openConfirmScreen();
        } else if (pin.length() > 4) {
            pin = "";
        }
        updateDots();
    }

    private void openConfirmScreen() {
        Intent intent = new Intent(activity, ConfirmUnlockCodeActivity.class);
        intent.putExtra("from", fromFlow);
        intent.putExtra("UNLOCK_PIN", pin);
        // Carried through so that a restart after a mismatch keeps the same reset state.
        intent.putExtra("RESET_PIN_PROCESS", getIntent().getBooleanExtra("RESET_PIN_PROCESS", false));
        startActivityForResult(intent, requestCode);
        if (!fromFlow) {
            finish();
        }
        applySlideInAnimation(activity);
    }

    @Override
    public void onBackPressed() {
        if (fromFlow) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK with IS_CODE_MISMATCH means the code must be entered again, and a plain
        // RESULT_OK leaves the screen as it is. Any other result code, including the cancel a back
        // press returns, finishes this screen as well.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getBooleanExtra("IS_CODE_MISMATCH", false)) {
                    //code mismatch. clear pin and show error
                    pin = "";
                    updateDots();
                    showAlert(getString(R.string.msg_unlock_code_mismatch), Types.MessageLevel.ERROR);
                    CommonUtils.vibrate(activity);
                }
            } else {
                finish();
            }
        }
    }
}
