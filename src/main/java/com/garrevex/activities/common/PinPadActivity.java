/*
 * Base screen for entering a four-digit PIN on a keypad. Each digit button appends its digit to
 * the shared `pin` string and then calls the subclass hook `onPinChanged`. The clear button drops
 * the last digit and repaints the dots. `updateDots` shows the entered length as active dots and
 * the remaining dots as inactive. A digit press does not repaint the dots itself, so a subclass's
 * `onPinChanged` must call `updateDots`. That hook also decides what happens once the PIN is long
 * enough.
 */
package com.garrevex.activities.common;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class PinPadActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The four dot views, in screen order. Index i stands for the i-th character of `pin`, which
     * is the order `updateDots` relies on.
     */
    private List<ImageView> dotImages;
    /**
     * Digits entered so far. `onClick` appends without any length cap, so keeping it at four
     * characters or resetting it is the subclass's job.
     */
    protected String pin = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before `bindBackButton` and `initViews`, because both look up
        // views in it.
        setContentView(R.layout.activity_unlock_code_parent);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));
        bindBackButton();
        // The back arrow wired up by `bindBackButton` starts hidden on this keypad screen.
        backImageView.setVisibility(View.GONE);
        initViews();
    }

    private void initViews() {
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

        LinearLayout linearLayout1 = findViewById(R.id.layoutDot1);
        // All four dot rows get the same height, taken from getDotRowHeight().
        linearLayout1.measure(0, 0);
        linearLayout1.getLayoutParams().height = getDotRowHeight();

        LinearLayout linearLayout2 = findViewById(R.id.layoutDot2);
        linearLayout2.measure(0, 0);
        linearLayout2.getLayoutParams().height = getDotRowHeight();

        LinearLayout linearLayout3 = findViewById(R.id.layoutDot3);
        linearLayout3.measure(0, 0);
        linearLayout3.getLayoutParams().height = getDotRowHeight();

        LinearLayout linearLayout4 = findViewById(R.id.layoutDot4);
        linearLayout4.measure(0, 0);
        linearLayout4.getLayoutParams().height = getDotRowHeight();

        // Built in the same order as the dots appear, so `dotImages.get(0)` is the first dot.
        dotImages = new ArrayList<>();
        dotImages.add(findViewById(R.id.dotImg1));
        dotImages.add(findViewById(R.id.dotImg2));
        dotImages.add(findViewById(R.id.dotImg3));
        dotImages.add(findViewById(R.id.dotImg4));
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no effect. Digit cases append and notify the
        // subclass but leave the dots untouched.
        switch (v.getId()) {
            case R.id.btn0:
                pin = pin + "0";
                onPinChanged();
                break;
            case R.id.btn1:
                pin = pin + "1";
                onPinChanged();
                break;
            case R.id.btn2:
                pin = pin + "2";
                onPinChanged();
                break;
            case R.id.btn3:
                pin = pin + "3";
                onPinChanged();
                break;
            case R.id.btn4:
                pin = pin + "4";
                onPinChanged();
                break;
            case R.id.btn5:
                pin = pin + "5";
                onPinChanged();
                break;
            case R.id.btn6:
                pin = pin + "6";
                onPinChanged();
                break;
            case R.id.btn7:
                pin = pin + "7";
                onPinChanged();
                break;
            case R.id.btn8:
                pin = pin + "8";
                onPinChanged();
                break;
            case R.id.btn9:
                pin = pin + "9";
                onPinChanged();
                break;
            case R.id.clearBtn:
                onClearPressed();
                break;
        }
    }

    /**
     * An empty `pin` is a no-op. Otherwise it shortens `pin` through `AppUtils.removeLastChar` and
     * repaints. For example, "123" becomes "12", which gives dots 1–2 active and 3–4 inactive.
     */
    protected void onClearPressed() {
        if (pin.length() > 0) {
            pin = AppUtils.removeLastChar(pin);
            updateDots();
        }
    }

    /**
     * Called after every digit is appended, while `pin` already holds the new digit.
     * Implementations decide whether to submit, trim or reset it, and must refresh the dots.
     */
    protected abstract void onPinChanged();

    /**
     * Marks dot i active for each entered character and inactive from `pin.length()` up to 4. For
     * example, `pin` "12" gives dots 0 and 1 active and dots 2 and 3 inactive. At length 4 or more
     * the second loop is skipped. The size guards stop a longer `pin` from indexing past the four
     * dots.
     */
    protected void updateDots() {
        for (int i = 0; i < pin.length(); i++) {
            if (i < dotImages.size()) {
                dotImages.get(i).setImageResource(R.drawable.pin_active);
            }
        }
        if (pin.length() < 4) {
            for (int j = pin.length(); j < 4; j++) {
                if (j < dotImages.size()) {
                    dotImages.get(j).setImageResource(R.drawable.pin_inactive);
                }
            }
        }
    }
}
