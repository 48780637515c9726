/*
 * Shows a message from the launching intent and turns the last URL and last phone number found in
 * it into tappable links. The titles come from string resource ids in the intent, and the message
 * text is chosen by the device language. Tapping the URL opens it with ACTION_VIEW. Tapping the
 * phone number asks for confirmation, then dials only if requestCallPermission returns true.
 */
package com.garrevex.activities.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.zendesk.util.StringUtils;

import java.util.regex.Pattern;

public class DisplayMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_message);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        showMessage();
    }

    private void showMessage() {
        // The titles arrive as string resource ids rather than text, and getString turns them into
        // the displayed strings.
        setTitles(getString(getIntent().getIntExtra("COLORED_TITLE", 0)),
                getString(getIntent().getIntExtra("BLACK_TITLE", 0)));

        TextView messageText = findViewById(R.id.messageText);
        String message = getIntent().getStringExtra("DISPLAY_MESSAGE_EN");
        // Only a Spanish locale switches to the ES text; every other language keeps the EN text.
        if (this.getResources().getConfiguration().locale.getLanguage().equals("es")) {
            message = getIntent().getStringExtra("DISPLAY_MESSAGE_ES");
        }
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(message);
        String url = AppUtils.extractLastMatch(message, Types.ContactType.URL);
        String singleTextMessage = "";
        if (!StringUtils.isEmpty(url)) {
            // The span starts at the length of the text before the URL, which is the first piece
            // left after splitting on the quoted URL. For example, 10 characters before a
            // 12-character URL give a span from 10 to 22. Pattern.quote makes dots and other regex
            // characters in the URL match literally.
            String[] messages = message.split(Pattern.quote(url));
            if (messages.length > 0) {
                singleTextMessage = messages[0];
            }

            spannable.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false); // set to false to remove underline
                }

                @Override
                public void onClick(View view) {
                    Uri webpage = Uri.parse(url);
                    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                        webpage = Uri.parse("http://" + url);
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                }
            }, singleTextMessage.length(), singleTextMessage.length() + url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.display_message_link_color)),
                    singleTextMessage.length(), singleTextMessage.length() + url.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        String phone = AppUtils.extractLastMatch(message, Types.ContactType.PHONE);
        if (!StringUtils.isEmpty(phone)) {
            // The phone span uses the same prefix-length method and reuses singleTextMessage. It
            // is placed separately from the URL span.
            String[] contactMessages = message.split(Pattern.quote(phone));
            if (contactMessages.length > 0) {
                singleTextMessage = contactMessages[0];
            }

            spannable.setSpan(new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false); // set to false to remove underline
                }

                @Override
                public void onClick(View view) {
                    // dialPhone takes no argument, so the tapped number is handed over through the
                    // inherited phoneNumber field before the dialog opens.
                    phoneNumber = phone;
                    AlertDialogHelper.showConfirmationDialog(activity, "", phoneNumber,
                            getString(R.string.logout_cancel_label),
                            getString(R.string.call),
                            ContextCompat.getColor(activity, R.color.popup_cancel),
                            ContextCompat.getColor(activity, R.color.popup_call),
                            false,
                            new ActionListener() {
                                @Override
                                public void onConfirm() {
                                    // Dials only when requestCallPermission returns true;
                                    // otherwise nothing more happens here.
                                    if (requestCallPermission()) {
                                        dialPhone();
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                }
            }, singleTextMessage.length(), singleTextMessage.length() + phone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.display_message_link_color)),
                    singleTextMessage.length(), singleTextMessage.length() + phone.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        messageText.setText(spannable);
        // LinkMovementMethod is what makes the ClickableSpans react to taps. Without it the links
        // would be coloured but would not respond.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
