/*
 * Collects a four-digit unlock PIN from an on-screen keypad, asks for it a second time, and saves
 * it only when both entries match. Each key press edits currentPin and then calls onPinChanged,
 * which redraws the four dots. Once four digits are in, onPinChanged either moves the entry into
 * firstPin for confirmation or calls verifyPin. firstPin doubles as the phase marker: shorter than
 * four characters means first entry, four means confirmation. A mismatch resets both strings and
 * returns to first entry with an alert and vibration, while a match saves the PIN and finishes
 * with RESULT_OK.
 */
package com.garrevex.activities.accountsetting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.util.AppUtils;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types;

import java.util.ArrayList;
import java.util.List;

public class SetUnlockPINActivity extends BaseActivity implements View.OnClickListener {

    private List<ImageView> dotImages;
    private RelativeLayout pinLayout;
    /**
     * Digits typed in the current phase, as characters '0' to '9'.
     */
    private String currentPin = "";
    /**
     * Empty until the first four-digit entry is complete, after which verifyPin compares the
     * confirmation against it.
     */
    private String firstPin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_unlock_pin);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.unlock_code_create_colored_title), getString(R.string.unlock_code_create_black_title));
        bindViews();
    }

    private void bindViews() {
        pinLayout = findViewById(R.id.pinLayout);

        findViewById(R.id.btn0).setOnClickListener(this);
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn7).setOnClickListener(this);
        findViewById(R.id.btn8).setOnClickListener(this);
        findViewById(R.id.btn9).setOnClickListener(this);
        findViewById(R.id.clearBtn).setOnClickListener(this);


        // Set dot sizes
        LinearLayout layoutDot1 = findViewById(R.id.layoutDot1);
        // Each dot row's height is set to getDotRowHeight(); the new height applies on the next
        // layout pass.
        layoutDot1.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        layoutDot1.getLayoutParams().height = getDotRowHeight();
        LinearLayout layoutDot2 = findViewById(R.id.layoutDot2);
        layoutDot2.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        layoutDot2.getLayoutParams().height = getDotRowHeight();
        LinearLayout layoutDot3 = findViewById(R.id.layoutDot3);
        layoutDot3.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        layoutDot3.getLayoutParams().height = getDotRowHeight();
        LinearLayout layoutDot4 = findViewById(R.id.layoutDot4);
        layoutDot4.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        layoutDot4.getLayoutParams().height = getDotRowHeight();
        // The list order is the digit order, so dotImages index i is the dot for the i-th digit of
        // currentPin.
        dotImages = new ArrayList<>();
        dotImages.add(findViewById(R.id.dotImg1));
        dotImages.add(findViewById(R.id.dotImg2));
        dotImages.add(findViewById(R.id.dotImg3));
        dotImages.add(findViewById(R.id.dotImg4));

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn0) {
            currentPin += "0";
        } else if (id == R.id.btn1) {
            currentPin += "1";
        } else if (id == R.id.btn2) {
            currentPin += "2";
        } else if (id == R.id.btn3) {
            currentPin += "3";
        } else if (id == R.id.btn4) {
            currentPin += "4";
        } else if (id == R.id.btn5) {
            currentPin += "5";
        } else if (id == R.id.btn6) {
            currentPin += "6";
        } else if (id == R.id.btn7) {
            currentPin += "7";
        } else if (id == R.id.btn8) {
            currentPin += "8";
        } else if (id == R.id.btn9) {
            currentPin += "9";
        } else if (id == R.id.clearBtn) {
            // Any id not matched above leaves currentPin unchanged, but the dots are still redrawn
            // below.
            removeLastDigit();
        }
        // Runs after every key press, including clear.
        onPinChanged();
    }

    private void onPinChanged() {
        if (currentPin.length() == 4) {
            // The 50 ms delay lets updateDots below mark the fourth dot filled before the phase
            // changes and the dots are cleared.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // For example, a first "1234" becomes firstPin and currentPin empties; the
                    // next "1234" finds firstPin at four characters and goes to verifyPin.
                    if (firstPin.length() < 4) {
                        firstPin = currentPin;
                        currentPin = "";
                        setTitles(getString(R.string.unlock_code_confirm_colored_title), getString(R.string.unlock_code_create_black_title));
                        updateDots();
                        Animation pinSlide = AnimationUtils.loadAnimation(activity, R.anim.in_from_right);
                        pinLayout.startAnimation(pinSlide);
                    } else {
                        verifyPin();
                    }
                }
            }, 50);
        } else if (currentPin.length() > 4) {
            // A fifth digit, possible while the delayed step is still pending, empties the entry
            // instead of growing it.
            currentPin = "";
        }
        updateDots();
    }

    private void removeLastDigit() {
        // Clear on an empty entry does nothing.
        if (currentPin.length() > 0) {
            currentPin = AppUtils.removeLastChar(currentPin);
        }
    }

    /**
     * Updates the visual state of PIN dots based on current input.
     */
    private void updateDots() {
        // Update filled dots with active drawable
        for (int i = 0; i < currentPin.length(); i++) {
            // The size check keeps a PIN longer than the dot list from indexing past its end.
            if (i < dotImages.size()) {
                dotImages.get(i).setImageResource(R.drawable.pin_active);
            }
        }
        // Update empty dots with inactive drawable
        if (currentPin.length() < 4) {
            // With currentPin "12", dots 1 and 2 were set active above and this loop sets dots 3
            // and 4 inactive; at four digits no dot is reset.
            for (int i = currentPin.length(); i < 4; i++) {
                if (i < dotImages.size()) {
                    dotImages.get(i).setImageResource(R.drawable.pin_inactive);
                }
            }
        }
    }

    private void verifyPin() {
        // Both strings hold four digits at this point, so this is an exact comparison of the two
        // entries.
        if (firstPin.equals(currentPin)) {
            CommonUtils.saveUnlockPin(activity, currentPin);
            setResult(RESULT_OK);
            finish();
        } else {
            // Both phases are reset, so the user must enter the new PIN twice again.
            currentPin = "";
            firstPin = "";
            updateDots();
            setTitles(getString(R.string.unlock_code_create_colored_title), getString(R.string.unlock_code_create_black_title));
            super.showAlert(getString(R.string.msg_unlock_code_mismatch), Types.MessageLevel.ERROR);
            Animation pinSlide = AnimationUtils.loadAnimation(activity, R.anim.in_from_left);
            pinLayout.startAnimation(pinSlide);
            CommonUtils.vibrate(activity);
        }
    }
}
