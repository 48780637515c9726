/*
 * Shows the account number, routing number and bank details needed to set up direct deposit, under
 * an explanatory text with two phrases in a semi-bold font. onCreate loads the typeface, then
 * setupDepositText builds the styled text and binds the detail views, and only then does
 * showAccountDetails fill them, so that order must hold. Card values come from the shared card
 * details and bank values from stored preferences.
 */
package com.garrevex.activities.managecard;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.activities.common.BaseActivity;
import com.garrevex.app.GarrevexApplication;
import com.garrevex.util.AppPreferences;
import com.garrevex.widgets.StyledTypefaceSpan;

public class DirectDepositActivity extends BaseActivity {

    private TextView accountNumberView, routingNumberView, bankNameView, bankAddressView;
    /**
     * Semi-bold font loaded from the assets and applied only to the two highlighted phrases.
     */
    private Typeface highlightTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_direct_deposit);
        setStatusBarColor(ContextCompat.getColor(activity, R.color.header_footer_color));
        bindBackButton();
        setTitles(getString(R.string.direct_deposit_colored_title), getString(R.string.direct_deposit_black_title));
        highlightTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Montserrat_Semi_Bold.ttf");
        setupDepositText();
        showAccountDetails();
    }

    @SuppressLint("SetTextI18n")
    private void showAccountDetails() {

        // Without shared card details the account and routing fields keep their layout text, while
        // the bank fields are filled either way.
        if (GarrevexApplication.cardDetails != null) {
            String accountNumber = GarrevexApplication.cardDetails.accountNumber;
            // Numbers longer than 12 characters are grouped in fours, with the rest in a last
            // group; for example, "1234567890123" becomes "1234 5678 9012 3", and 12 or fewer
            // characters are shown unchanged.
            if (!TextUtils.isEmpty(accountNumber) && accountNumber.length() > 12) {
                String formattedAccountNumber = accountNumber.substring(0, 4)
                        + " " + accountNumber.substring(4, 8) + " "
                        + accountNumber.substring(8, 12) + " "
                        + accountNumber.substring(12, accountNumber.length());
                accountNumberView.setText(formattedAccountNumber);
            } else {
                accountNumberView.setText(accountNumber);
            }
            routingNumberView.setText(GarrevexApplication.cardDetails.routingNumber);
        }

        // A missing or empty bank name becomes an empty string.
        String bankName = !TextUtils.isEmpty(AppPreferences.getBankName(activity)) ?
                AppPreferences.getBankName(activity) : "";
        bankNameView.setText(bankName);

        String bankAddress = !TextUtils.isEmpty(AppPreferences.getBankAddress(activity)) ?
                AppPreferences.getBankAddress(activity).replaceAll(", ", "\n") : "";
        bankAddressView.setText(bankAddress);
    }

    private void setupDepositText() {
        TextView directDepositText = findViewById(R.id.directDepositText);
        String text = activity.getString(R.string.direct_deposit_text);
        String highlighted = activity.getString(R.string.high_lighted);
        // The highlighted resource holds the two phrases joined by a hyphen. The text is cut at
        // the first phrase and the rest at the second, giving part1, phrase1, part2, phrase2 and
        // part3. split reads each phrase as a regular expression, and both phrases need to occur
        // in the text in that order.
        String[] phrases = highlighted.split("-");

        String phrase1 = phrases[0];
        String phrase2 = phrases[1];
        String[] splitAtPhrase1 = text.split(phrase1);
        String part1 = splitAtPhrase1[0];
        String[] splitAtPhrase2 = splitAtPhrase1[1].split(phrase2);
        String part2 = splitAtPhrase2[0];
        String part3 = splitAtPhrase2[1];

        SpannableString part1Span = new SpannableString(part1);
        SpannableString phrase1Span = new SpannableString(phrase1);
        // Only the two phrases get the semi-bold span, and the surrounding parts keep the view's
        // own font.
        phrase1Span.setSpan(new StyledTypefaceSpan("", highlightTypeface), 0, phrase1Span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString part2Span = new SpannableString(part2);
        SpannableString phrase2Span = new SpannableString(phrase2);
        phrase2Span.setSpan(new StyledTypefaceSpan("", highlightTypeface), 0, phrase2Span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString part3Span = new SpannableString(part3);

        // Appending in this order rebuilds the full text with the two phrases styled.
        SpannableStringBuilder finalSpannable = new SpannableStringBuilder();
        finalSpannable.append(part1Span);
        finalSpannable.append(phrase1Span);
        finalSpannable.append(part2Span);
        finalSpannable.append(phrase2Span);
        finalSpannable.append(part3Span);

        directDepositText.setText(finalSpannable);

        // These views are bound here rather than in onCreate, which is why this method must run
        // before showAccountDetails.
        accountNumberView = findViewById(R.id.accountNumberText);
        routingNumberView = findViewById(R.id.routingNumberText);
        bankNameView = findViewById(R.id.bankNameText);
        bankAddressView = findViewById(R.id.bankAddressText);

    }
}
