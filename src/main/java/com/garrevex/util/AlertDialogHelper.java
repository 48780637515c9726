/*
 * Builds and shows AppCompat alert dialogs for an activity and reports the chosen button through
 * an ActionListener. Both general methods dismiss the dialog before calling the listener. The
 * version dialog reuses the confirmation dialog, wrapping the caller's listener so the store opens
 * before onConfirm.
 */
package com.garrevex.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.callbacks.ActionListener;

/**
 * Alert dialogs with coloured button texts. The colours are applied after show(), since the
 * buttons exist only from then on.
 */
public class AlertDialogHelper {

    /**
     * One button; the listener, when given, gets onConfirm on it.
     */
    public static void showInformationDialog(Activity activity, String title, String message, String buttonText,
                                             int buttonColor, boolean cancelable, final ActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // A null or empty title is left unset, so the dialog has no title rather than a blank one.
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.setMessage(message);
        // With cancelable false, back and outside taps do not close the dialog, so it closes only
        // through its buttons.
        builder.setCancelable(cancelable);
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) listener.onConfirm();
            }
        });
        AlertDialog dialog = builder.show();
        // buttonColor is a resolved colour value, not a resource id; callers pass the result of
        // ContextCompat.getColor, as the version dialog does.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(buttonColor);
    }

    /**
     * onConfirm on the positive button, onCancel on the negative one.
     */
    public static void showConfirmationDialog(Activity activity, String title, String message, String negativeText,
                                              String positiveText, int negativeColor, int positiveColor,
                                              boolean cancelable, final ActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) listener.onConfirm();
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the negative button calls onCancel; a cancelable dialog closed by back or
                // an outside tap calls neither method.
                if (listener != null) listener.onCancel();
            }
        });
        AlertDialog dialog = builder.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(positiveColor);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(negativeColor);
    }

    /**
     * Asks for the newer app version. Update opens the store listing and then calls onConfirm;
     * the other button calls onCancel.
     */
    public static void showVersionUpdateDialog(final Activity activity, final ActionListener listener) {
        // The negative "later" text comes before the positive "update" text in the argument order.
        // The dialog is not cancelable, so one of the two listener calls always follows.
        showConfirmationDialog(activity,
                activity.getString(R.string.version_update_title),
                activity.getString(R.string.version_update_message),
                activity.getString(R.string.version_update_later),
                activity.getString(R.string.version_update_now),
                ContextCompat.getColor(activity, R.color.popup_cancel),
                ContextCompat.getColor(activity, R.color.popup_ok),
                false,
                new ActionListener() {
                    @Override
                    public void onConfirm() {
                        GarrevexApplication.openPlayStore(activity);
                        // Unlike the general methods, this wrapper calls listener without a null
                        // check, so callers must pass a non-null one.
                        listener.onConfirm();
                    }

                    @Override
                    public void onCancel() {
                        listener.onCancel();
                    }
                });
    }
}
