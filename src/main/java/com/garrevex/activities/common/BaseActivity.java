/*
 * Supplies the shared behaviour of the app's screens: a timed alert banner, title and subtitle
 * setters, back-button wiring, login redirects, a maintenance notice, dialing behind a permission
 * check, slide transitions and a fixed font scale. onCreate pins the font scale and stores the
 * activity reference that the helpers and subclasses use as their context. The banner helpers
 * share one Handler and one hide Runnable, so each new alert restarts the three-second hide timer.
 * requestCallPermission, onRequestPermissionsResult and dialPhone form one flow that reads
 * phoneNumber, which a subclass must set first.
 */
package com.garrevex.activities.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.start.LoginRegisterActivity;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.Types;
import com.garrevex.widgets.StyledTypefaceSpan;

/**
 * The annotation only silences the lint warning about the activity not being declared in the
 * manifest; the class is meant to be extended.
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate, so it is null in any code that runs before super.onCreate returns.
     */
    protected Activity activity;
    protected ImageView backImageView;
    protected String phoneNumber;

    /**
     * Created on the thread that builds the activity, the main thread, so the delayed hide runs
     * there and may touch views.
     */
    private final Handler handler = new Handler();

    private FrameLayout alertContainer;

    /**
     * Relies on showAlert or hideAlert having looked up alertContainer before this Runnable is
     * posted.
     */
    private final Runnable hideAlertRunnable = new Runnable() {
        @Override
        public void run() {
            alertContainer.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any content view is set, so layouts inflate with the fixed scale.
        applyFontScale(getResources().getConfiguration());

        activity = this;
    }

    /**
     * Has no effect below API 23. The light-status-bar flag draws dark status icons for a light
     * bar color, and setting it replaces any other system UI flags on the decor view.
     */
    protected void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(color);

            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * The layout must contain fragmentContainer, alertMessageText and messageIcon. ERROR and
     * WARNING look the same; any other level, including null, returns without showing anything.
     */
    protected void showAlert(String message, Types.MessageLevel messageType) {
        alertContainer = findViewById(R.id.fragmentContainer);
        alertContainer.setOnClickListener(null);

        TextView alertMessageTextView = findViewById(R.id.alertMessageText);
        ImageView imageViewMessageIcon = findViewById(R.id.messageIcon);

        if (messageType == Types.MessageLevel.ERROR) {
            imageViewMessageIcon.setImageResource(R.drawable.ic_error);
            alertContainer.setBackgroundColor(getResources().getColor(R.color.alert_error_bg_color));
        } else if (messageType == Types.MessageLevel.WARNING) {
            imageViewMessageIcon.setImageResource(R.drawable.ic_error);
            alertContainer.setBackgroundColor(getResources().getColor(R.color.alert_error_bg_color));
        } else if (messageType == Types.MessageLevel.INFORMATION) {
            imageViewMessageIcon.setImageResource(R.drawable.ic_info);
            alertContainer.setBackgroundColor(getResources().getColor(R.color.alert_info_bg_color));
        } else {
            return;
        }

        // If the banner is already up, the same text shakes it to mark a repeat, and the pending
        // hide is cancelled so the timer below starts afresh; otherwise the banner slides in from
        // the top. Example: two calls 2 seconds apart keep it visible until 3 seconds after the
        // second call.
        if (alertContainer.getVisibility() == View.VISIBLE) {
            if (message.equals(alertMessageTextView.getText())) {
                Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
                alertContainer.startAnimation(shakeAnim);
            }
            handler.removeCallbacks(hideAlertRunnable);
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.slidefromtop);
            alertContainer.startAnimation(anim);
        }
        alertMessageTextView.setText(message);
        alertContainer.setVisibility(View.VISIBLE);

        handler.postDelayed(hideAlertRunnable, 3000);
    }

    protected void hideAlert() {
        // The pending hide goes too, so it cannot cut short a banner shown after this call.
        handler.removeCallbacks(hideAlertRunnable);
        alertContainer = findViewById(R.id.fragmentContainer);
        alertContainer.setOnClickListener(null);
        alertContainer.setVisibility(View.GONE);
    }

    /**
     * Binds the views the screens share: the back button.
     */
    protected void initBaseViews() {
        bindBackButton();
    }

    protected void bindBackButton() {
        backImageView = findViewById(R.id.backImageView);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void hideKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    protected void setTitles(String coloredTxt, String blackTxt) {
        TextView titleText = findViewById(R.id.coloredTitleText);
        titleText.setText(coloredTxt);

        TextView blackTitleText = findViewById(R.id.blackTitleText);
        blackTitleText.setText(blackTxt);
    }

    protected void setTitles(String coloredTxt, String blackTxt, String subTitleText) {
        setTitles(coloredTxt, blackTxt);
        TextView subTitleTextView = findViewById(R.id.subTitleText);
        subTitleTextView.setText(subTitleText);
    }

    protected void setSubTitle(SpannableStringBuilder subTitleText) {
        TextView subTitleTextView = findViewById(R.id.subTitleText);
        subTitleTextView.setText(subTitleText);
    }

    /**
     * Splits wholeString around boldSubString and rebuilds it as the part before, then the bold
     * part in the semi-bold asset font, then the part after. Example: "Enter the code sent" with
     * "code" gives "Enter the ", a styled "code" and " sent". String.split treats boldSubString as
     * a regular expression.
     */
    protected SpannableStringBuilder buildSpannableTitle(String wholeString, String boldSubString) {
        Typeface semiBoldTypeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat_Semi_Bold.ttf");

        String[] subTitleSeparated = wholeString.split(boldSubString);
        String beforePart = subTitleSeparated[0];
        String afterPart = subTitleSeparated[1];

        SpannableString beforeSpannableString = new SpannableString(beforePart);
        SpannableString afterSpannableString = new SpannableString(afterPart);
        SpannableString boldSpannableString = new SpannableString(boldSubString);

        SpannableStringBuilder subTitleSpannable = new SpannableStringBuilder();

        boldSpannableString.setSpan(new StyledTypefaceSpan("", semiBoldTypeFace),
                0, boldSpannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        subTitleSpannable.append(beforeSpannableString);
        subTitleSpannable.append(boldSpannableString);
        subTitleSpannable.append(afterSpannableString);

        return subTitleSpannable;
    }

    /**
     * Must be called right after startActivity or finish on the given activity for the platform to
     * use this enter and exit pair.
     */
    protected void applySlideInAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    /**
     * Height of the PIN pad dot rows. For a width of 1080 px: 1080 / 4 = 270, 270 * 11 = 2970,
     * 2970 / 9 = 330.
     */
    protected int getDotRowHeight() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // If the window service is missing, the metrics keep their zero defaults and the height
        // comes out as 0.
        if (wm != null)
            wm.getDefaultDisplay().getMetrics(metrics);

        // A quarter of the screen width scaled by 11/9, in integer arithmetic
        return metrics.widthPixels / 4 * 11 / 9;
    }

    /**
     * A disabled view is drawn at 40% opacity, so the state can be seen as well as enforced.
     */
    protected void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Requires a dot_layout view in the current layout.
     */
    protected void shakeDotLayout() {
        Animation shakeAnim = AnimationUtils.loadAnimation(activity, R.anim.shake);
        View dotLayout = findViewById(R.id.dot_layout);
        dotLayout.startAnimation(shakeAnim);
    }

    protected void redirectToLogin() {
        redirectToLogin("");
    }

    /**
     * The flags clear the task, so the login screen becomes its only activity and back cannot
     * return here. The error text is passed as the "ERROR" extra only when it is non-empty, and
     * finish then plays the exit slide.
     */
    protected void redirectToLogin(String errorMessage) {
        Intent i = new Intent(activity, LoginRegisterActivity.class);
        if (!TextUtils.isEmpty(errorMessage))
            i.putExtra("ERROR", errorMessage);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }

    /**
     * Shows the maintenance notice; on confirm, optionally returns to the login screen.
     */
    protected void showMaintenanceDialog(final boolean finishActivity) {
        AlertDialogHelper.showInformationDialog(activity, "",
                getString(R.string.under_maintenance),
                getString(R.string.OK_label),
                ContextCompat.getColor(activity, R.color.popup_ok),
                false, new ActionListener() {
                    @Override
                    public void onConfirm() {
                        if (finishActivity) redirectToLogin("");
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Below API 23 the permission is granted at install, so this returns true. From API 23, when
     * the permission is not yet granted, it shows the system prompt with request code 1 and
     * returns false; dialing then happens in onRequestPermissionsResult once the user grants it.
     */
    protected boolean requestCallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        } else {
            // Permission has already been granted
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one requestCallPermission uses; a denial does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dialPhone();
            }
        }
    }

    /**
     * Strips dashes before building the tel: URI, so "12-34" becomes "1234". ACTION_DIAL opens the
     * dialer without placing the call. Any exception, such as no app handling the intent, is
     * printed and swallowed.
     */
    protected void dialPhone() {
        try {
            phoneNumber = phoneNumber.replaceAll("-", "");
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every finish, including the back button and the login redirects, plays the reverse of the
     * slide used by applySlideInAnimation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    /**
     * Forces the font scale to 1, so the system text-size setting does not resize the layouts;
     * setting scaledDensity to density makes sp units equal dp units.
     */
    private void applyFontScale(Configuration configuration) {
        configuration.fontScale = 1f;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (wm != null)
            wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }
}
