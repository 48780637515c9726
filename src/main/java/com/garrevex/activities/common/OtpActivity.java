/*
 * Runs a four-dot code entry screen on a numeric keypad and leaves checking and sending the code
 * to subclasses. Each digit key appends to enteredCode and calls onCodeChanged. The clear key
 * removes the last digit and redraws the dots. The "did not get code" text opens a bottom sheet
 * whose resend button calls onResendCode.
 */
package com.garrevex.activities.common;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.garrevex.R;
import com.garrevex.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class OtpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the digits typed so far, in order. Nothing here limits its length, so a subclass's
     * onCodeChanged decides when the code is complete or must be reset.
     */
    protected String enteredCode = "";

    /**
     * The four dot views, in order; their count limits how many digits can be shown.
     */
    private List<ImageView> dotImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_parent);

        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindBackButton();

        // The button is bound first so backImageView is non-null, and then it is hidden on this
        // screen.
        backImageView.setVisibility(View.GONE);

        setupKeypad();
    }

    private void setupKeypad() {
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

        dotImages = new ArrayList<>();
        dotImages.add(findViewById(R.id.dotImg1));
        dotImages.add(findViewById(R.id.dotImg2));
        dotImages.add(findViewById(R.id.dotImg3));
        dotImages.add(findViewById(R.id.dotImg4));

        TextView codeNotRecTextView = findViewById(R.id.didNotGetCodeText);
        codeNotRecTextView.setOnClickListener(this);
    }

    /**
     * Called after each digit is appended. The base class does not redraw the dots on that path,
     * so an override should call updateDots.
     */
    protected abstract void onCodeChanged();

    /**
     * Called after the resend sheet has been dismissed.
     */
    protected abstract void onResendCode();

    /**
     * A wrong code was entered: the dots shake, as on the other code screens.
     */
    protected void onInvalidCode() {
        shakeDotLayout();
    }

    /**
     * The server no longer knows the session, so the user signs in again.
     */
    protected void onSessionExpired() {
        redirectToLogin();
    }

    /**
     * Each digit key appends its own digit; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.clearBtn) {
            deleteDigit();
        } else if (id == R.id.didNotGetCodeText) {
            showResendOptions();
        } else if (id == R.id.btn0) {
            enteredCode = enteredCode + "0";
            onCodeChanged();
        } else if (id == R.id.btn1) {
            enteredCode = enteredCode + "1";
            onCodeChanged();
        } else if (id == R.id.btn2) {
            enteredCode = enteredCode + "2";
            onCodeChanged();
        } else if (id == R.id.btn3) {
            enteredCode = enteredCode + "3";
            onCodeChanged();
        } else if (id == R.id.btn4) {
            enteredCode = enteredCode + "4";
            onCodeChanged();
        } else if (id == R.id.btn5) {
            enteredCode = enteredCode + "5";
            onCodeChanged();
        } else if (id == R.id.btn6) {
            enteredCode = enteredCode + "6";
            onCodeChanged();
        } else if (id == R.id.btn7) {
            enteredCode = enteredCode + "7";
            onCodeChanged();
        } else if (id == R.id.btn8) {
            enteredCode = enteredCode + "8";
            onCodeChanged();
        } else if (id == R.id.btn9) {
            enteredCode = enteredCode + "9";
            onCodeChanged();
        }
    }

    /**
     * An empty code is left as it is; otherwise AppUtils.removeLastChar shortens it and the dots
     * are redrawn.
     */
    private void deleteDigit() {
        if (enteredCode.length() > 0) {
            enteredCode = AppUtils.removeLastChar(enteredCode);
            updateDots();
        }
    }

    /**
     * Lights one dot per digit and dims the rest. Example: with "12", dots one and two use
     * otp_active and dots three and four use otp_inactive; with five digits all four are lit and
     * the fifth digit has no dot.
     */
    protected void updateDots() {
        for (int i = 0; i < enteredCode.length(); i++) {
            if (i < dotImages.size()) {
                dotImages.get(i).setImageResource(R.drawable.otp_active);
            }
        }

        if (enteredCode.length() < 4) {
            for (int i = enteredCode.length(); i < 4; i++) {
                if (i < dotImages.size()) {
                    dotImages.get(i).setImageResource(R.drawable.otp_inactive);
                }
            }
        }
    }

    /**
     * The sheet is inflated from resend_otp_dialog and wires its resend and cancel buttons.
     */
    private void showResendOptions() {
        final BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View view = View.inflate(activity, R.layout.resend_otp_dialog, null);

        Button resendBtn = view.findViewById(R.id.resendBtn);
        Button cancelBtn = view.findViewById(R.id.cancelBtn);

        // Must come before the getParent call below, because the view gets its parent container
        // only when it is set as the sheet's content. Making that container transparent leaves
        // only the inflated layout's own background drawn.
        dialog.setContentView(view);

        resendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onResendCode();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((View) view.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));
        dialog.show();
    }
}
