/*
 * Provides shared helpers for the card screens: a timed alert banner, title setup, slide
 * transitions, a maintenance dialog and a redirect to login that clears the task. Subclasses use
 * the package-visible activity field, which getActivity fills in onCreate and again in
 * onActivityCreated. Helpers that use it need the fragment to be attached first.
 */
package com.garrevex.cardactions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.garrevex.R;
import com.garrevex.activities.start.LoginRegisterActivity;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.Types;

public class CardBaseFragment extends Fragment {
    Activity activity;
    private FrameLayout alertContainer;
    /**
     * Runs hideAlertTask on the looper of the thread that created the fragment; showAlert cancels
     * and reposts it so each alert gets a full three seconds.
     */
    private final Handler handler = new Handler();
    private final Runnable hideAlertTask = new Runnable() {
        @Override
        public void run() {
            // alertContainer is assigned in showAlert before this task is ever posted.
            alertContainer.setVisibility(View.GONE);
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    void setTitles(View view, String coloredTitle, String blackTitle) {
        TextView coloredTitleTextView = view.findViewById(R.id.coloredTitleText);
        coloredTitleTextView.setText(coloredTitle);
        TextView blackTitleTextView = view.findViewById(R.id.blackTitleText);
        blackTitleTextView.setText(blackTitle);
    }

    /**
     * WARNING uses the same icon and colour as ERROR, and any other level returns before the
     * banner is shown. If the banner is already visible, a repeated identical text shakes it
     * instead of sliding it in again. Any pending hide is then cancelled, so the 3000 ms timer
     * restarts.
     */
    void showAlert(View view, String message, Types.MessageLevel messageLevel) {
        alertContainer = view.findViewById(R.id.fragmentContainer);
        TextView alertTextView = view.findViewById(R.id.alertMessageText);
        ImageView imageView = view.findViewById(R.id.messageIcon);
        if (messageLevel == Types.MessageLevel.ERROR) {
            imageView.setImageResource(R.drawable.ic_error);
            alertContainer.setBackgroundColor(getResources().getColor(R.color.alert_error_bg_color));
        } else if (messageLevel == Types.MessageLevel.WARNING) {
            imageView.setImageResource(R.drawable.ic_error);
            alertContainer.setBackgroundColor(getResources().getColor(R.color.alert_error_bg_color));
        } else if (messageLevel == Types.MessageLevel.INFORMATION) {
            imageView.setImageResource(R.drawable.ic_info);
            alertContainer.setBackgroundColor(getResources().getColor(R.color.alert_info_bg_color));
        } else {
            return;
        }

        if (alertContainer.getVisibility() == View.VISIBLE) {
            if (message.equals(alertTextView.getText())) {
                Animation animShake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                alertContainer.startAnimation(animShake);
            }
            handler.removeCallbacks(hideAlertTask);
        } else {
            Animation animSlideFromTop = AnimationUtils.loadAnimation(activity, R.anim.slidefromtop);
            alertContainer.startAnimation(animSlideFromTop);
        }
        alertTextView.setText(message);
        alertContainer.setVisibility(View.VISIBLE);
        handler.postDelayed(hideAlertTask, 3000);
    }

    void slideInTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
    }

    private void slideOutTransition(Activity activity) {
        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    void showMaintenanceDialog() {
        AlertDialogHelper.showInformationDialog(activity, "", getString(R.string.under_maintenance),
                getString(R.string.OK_label), ContextCompat.getColor(activity, R.color.popup_ok), false,
                null);
    }

    void redirectToLogin() {
        Intent intent = new Intent(activity, LoginRegisterActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the existing activities, so back does not
        // return to the card screens from login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        // Uses the reverse slide, so the login screen enters from the left.
        slideOutTransition(activity);
    }
}
