/*
 * Shows the card upgrade prompt. Its message is read from stored preferences, in English or, when
 * the device language is Spanish, in Spanish. The last web address and the last phone number found
 * in that message become colored, tappable spans: the address opens a view intent, and the number
 * asks for confirmation before dialing. Declining clears the task and opens the bottom-menu
 * screen. Accepting opens the Patriot Act step for a result, and an OK result from it is passed
 * back to this screen's caller before it finishes.
 */
package com.garrevex.activities.upgrade;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.activities.common.BottomMenuActivity;
import com.garrevex.callbacks.ActionListener;
import com.garrevex.util.AlertDialogHelper;
import com.garrevex.util.AppPreferences;
import com.garrevex.util.AppUtils;
import com.garrevex.util.Types;
import com.zendesk.util.StringUtils;

import java.util.regex.Pattern;

/**
 * This class is used to display Card Upgrade screen.
 */

public class CardUpgradeActivity extends BaseActivity implements View.OnClickListener {

    private TextView blackTitleView, coloredTitleView, messageView;
    private Button noButton, yesButton;
    /**
     * Read from the "from" extra and forwarded unchanged to the Patriot Act step.
     */
    private boolean fromLogin;
    /**
     * Request code of the Patriot Act screen; onActivityResult matches it.
     */
    private final int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_upgrade);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.background_color));

        bindBackButton();
        // The back button is bound but hidden, and onBackPressed is empty, so the user can leave
        // only through the No or Yes button.
        backImageView.setVisibility(View.GONE);
        bindViews();
        // bindViews must run first because populateContent writes to every view it looks up.
        populateContent();
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {
    }

    /**
     * This method is used to reference views from xml
     */
    private void bindViews() {
        coloredTitleView = findViewById(R.id.coloredTitleText);
        blackTitleView = findViewById(R.id.blackTitleText);
        messageView = findViewById(R.id.cardUpgradeMessage);
        noButton = findViewById(R.id.cardUpgradeNoBtn);
        yesButton = findViewById(R.id.cardUpgradeYesBtn);
    }

    /**
     * This method is used to populate the UI with content.
     */
    private void populateContent() {
        fromLogin = getIntent().getBooleanExtra("from", false);

        coloredTitleView.setText(R.string.card_upgrade_colored_title);
        blackTitleView.setText(R.string.card_upgrade_black_title);

        String displayMessage = AppPreferences.getEnCardUpgradeDisplayMsg(activity);
        messageView.setText(getIntent().getStringExtra("DISPLAY_MESSAGE_EN"));
        // Only the language code "es" switches to the Spanish message; any other language keeps
        // the English one.
        if (getResources().getConfiguration().locale.getLanguage().equals("es")) {
            displayMessage = AppPreferences.getEsCardUpgradeDisplayMsg(activity);
        }
        // Both links are attached to this single spannable, which replaces the message text once
        // it is complete.
        Spannable span = Spannable.Factory.getInstance().newSpannable(displayMessage);

        String start = "";
        // extractLastMatch returns the last match, but the span range below comes from the text
        // before the url's first occurrence. When no url is found, no link span is added.
        final String url = AppUtils.extractLastMatch(displayMessage, Types.ContactType.URL);
        if (!StringUtils.isEmpty(url)) {
            // Example: for "Visit example.com today" with url "example.com", parts[0] is "Visit "
            // (length 6), so the span covers 6 to 17.
            String[] parts = displayMessage.split(Pattern.quote(url));
            // split drops trailing empty strings, so a message that is exactly the url gives an
            // empty array and start keeps its current value.
            if (parts.length > 0) {
                start = parts[0];
            }

            span.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    // Uses the paint's link color without underlining; the ForegroundColorSpan
                    // added on the same range sets the final color.
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    Uri uri = Uri.parse(url);
                    if (!url.startsWith("http://") && !url.startsWith("https://"))
                        uri = Uri.parse("http://" + url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }, start.length(), (start.length() + url.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.display_message_link_color)), start.length(), (start.length() + url.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The phone number is handled the same way, and start is recomputed from the text before
        // the number's first occurrence.
        final String phone = AppUtils.extractLastMatch(displayMessage, Types.ContactType.PHONE);
        if (!StringUtils.isEmpty(phone)) {
            String[] parts = displayMessage.split(Pattern.quote(phone));
            if (parts.length > 0) {
                start = parts[0];
            }

            span.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    ds.setColor(ds.linkColor);
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(@NonNull View widget) {
                    // phoneNumber is an inherited field. It is set before the dialog opens, and
                    // the dialog also shows it as its message.
                    phoneNumber = phone;
                    AlertDialogHelper.showConfirmationDialog(activity, "", phoneNumber, getString(R.string.logout_cancel_label), getString(R.string.call), ContextCompat.getColor(activity, R.color.popup_cancel), ContextCompat.getColor(activity, R.color.popup_call), false, new ActionListener() {
                        @Override
                        public void onConfirm() {
                            // dialPhone runs only when requestCallPermission returns true;
                            // cancelling the dialog does nothing.
                            if (requestCallPermission()) dialPhone();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }, start.length(), (start.length() + phone.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.display_message_link_color)), start.length(), (start.length() + phone.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        messageView.setText(span);
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
        // would be colored but inert.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cardUpgradeNoBtn:
                Intent intent = new Intent(activity, BottomMenuActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the whole task, so the bottom menu
                // becomes its root and this upgrade flow is discarded.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                applySlideInAnimation(activity);
                break;
            case R.id.cardUpgradeYesBtn:
                Intent patriotActIntent = new Intent(activity, CardUpgradePatriotActActivity.class);
                patriotActIntent.putExtra("from", fromLogin);
                // Request code 1; onActivityResult only reacts to this code.
                startActivityForResult(patriotActIntent, requestCode);
                applySlideInAnimation(activity);
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the Patriot Act step is passed up and this screen closes, so the
        // success travels back through the chain of upgrade screens.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
