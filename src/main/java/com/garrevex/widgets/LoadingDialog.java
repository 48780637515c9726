/*
 * Holds one progress dialog at a time in a static field. show first dismisses any dialog still
 * open, then builds a new one with a custom layout, a transparent window background and
 * back-cancel turned off, so only dismiss closes it. setMessage writes into that layout's text
 * view and relies on show having already created the dialog.
 */
package com.garrevex.widgets;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.garrevex.R;

public class LoadingDialog {
    private static ProgressDialog progressDialog;

    public static void show(Context context) {
        LoadingDialog.dismiss();
        // Drops the reference to the old dialog before a new one is made.
        progressDialog = null;
        System.gc();
        // A null context leaves the field null, so dismiss does nothing and setMessage has no
        // dialog to use.
        if (context != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.show();
            // The custom layout replaces the dialog's default content once it is showing.
            progressDialog.setContentView(R.layout.custom_progressdialog);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            progressDialog.setCancelable(false);
        }
    }

    public static void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void setMessage(String message) {
        TextView textView = progressDialog.findViewById(R.id.textView1);
        textView.setText(message);
    }
}
