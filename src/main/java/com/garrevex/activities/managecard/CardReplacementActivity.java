/*
 * Shows a card replacement message that ends with the support phone number and makes that number
 * tappable to open a call confirmation. The message is a string resource filled with the stored
 * support number, and the clickable and colour spans are placed over its tail. Tapping the number
 * asks for confirmation, and the call is placed only when the permission check returns true.
 */
package com.garrevex.activities.managecard;

import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppPreferences;

public class CardReplacementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_replacement);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.replace_card_colored_title), getString(R.string.replace_card_black_title));
        setupMessage();
    }

    private void setupMessage() {
        TextView textView = findViewById(R.id.messageText);
        // The resource is expected to end with the number followed by one character, since the
        // spans below count back from the end on that basis.
        String text = String.format(getString(R.string.replace_card_text), AppPreferences.getSupportNumber(activity));
        Spannable spannable = Spannable.Factory.getInstance()
                .newSpannable(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the link colour but removes the default underline from the clickable part.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // The number is read again at tap time and stored in the inherited phoneNumber
                // field before the dialog opens.
                phoneNumber = AppPreferences.getSupportNumber(activity);
                AlertDialogHelper.showConfirmationDialog(activity, "", phoneNumber,
                        getString(R.string.logout_cancel_label), getString(R.string.call),
                        ContextCompat.getColor(activity, R.color.popup_cancel),
                        ContextCompat.getColor(activity, R.color.popup_call), false,
                        new ActionListener() {
                            @Override
                            public void onConfirm() {
                                // Dialing happens only when requestCallPermission returns true;
                                // cancelling does nothing.
                                if (requestCallPermission())
                                    dialPhone();

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        };
        // Both spans cover the last number length + 1 characters; for example, a 10-character
        // number gives spans over the last 11 characters.
        spannable.setSpan(clickableSpan, text.length() - (AppPreferences.getSupportNumber(activity).length() + 1),
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity,R.color.subtitle)), text.length() - (AppPreferences.getSupportNumber(activity).length() + 1)
                ,text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // LinkMovementMethod is what lets the ClickableSpan receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
