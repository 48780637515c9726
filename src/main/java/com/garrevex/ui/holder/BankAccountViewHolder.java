/*
 * Turns one BankAccount into a list row. bind fills three texts from the account and picks the
 * status text and colour from the validation code in an if-chain, falling back to blank text in
 * the error colour. The account goes into view tags, so the shared listener can reach it from
 * whichever view it receives.
 */
package com.garrevex.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.model.BankAccount;
import com.garrevex.util.Types;

/**
 * A linked bank account: bank name, type and masked number, and validation status. The account is
 * the tag of the row and of its options button, which both report clicks to the listener. In a
 * selectable list the options button is hidden.
 */
public class BankAccountViewHolder extends BaseViewHolder {
    private final View rootLayout;
    private final View moreOptionsImageView;
    private final TextView bankNameText;
    private final TextView accountNumberText;
    private final TextView accountStatusText;

    public BankAccountViewHolder(View itemView, View.OnClickListener clickListener, boolean selectable) {
        super(itemView);
        rootLayout = itemView.findViewById(R.id.rootLayout);
        moreOptionsImageView = itemView.findViewById(R.id.moreOptionsImageView);
        bankNameText = itemView.findViewById(R.id.bankNameText);
        accountNumberText = itemView.findViewById(R.id.accountNumberText);
        accountStatusText = itemView.findViewById(R.id.accountStatusText);

        // The listener gets whichever of the two views was clicked; the tag set in bind is how it
        // reaches the account.
        rootLayout.setOnClickListener(clickListener);
        moreOptionsImageView.setOnClickListener(clickListener);
        // Visibility is fixed when the holder is made, so all rows of one adapter either show the
        // button or hide it.
        moreOptionsImageView.setVisibility(selectable ? View.GONE : View.VISIBLE);
    }

    @Override
    public void bind(Object item, int position) {
        BankAccount account = (BankAccount) item;
        Context context = itemView.getContext();
        // Tags are set again on every bind, because a recycled holder would otherwise still carry
        // the previous row's account.
        rootLayout.setTag(account);
        moreOptionsImageView.setTag(account);

        // A null or empty institution name shows as blank rather than as the text "null".
        bankNameText.setText(!TextUtils.isEmpty(account.abaInstitutionName) ? account.abaInstitutionName : "");

        String accountType = "";
        // The type is matched case-insensitively against the names of Types.Choice.D and S; any
        // other type, or null, leaves no prefix. For example, type "d" with last four "1234" gives
        // the checking text followed by " ***1234".
        if (Types.Choice.D.toString().equalsIgnoreCase(account.accountType)) {
            accountType = context.getString(R.string.account_type_checking) + " ";
        } else if (Types.Choice.S.toString().equalsIgnoreCase(account.accountType)) {
            accountType = context.getString(R.string.account_type_savings) + " ";
        }
        accountNumberText.setText(accountType + (!TextUtils.isEmpty(account.accountLastFour) ? "***" + account.accountLastFour : ""));

        // These defaults (no text, error colour) are kept when the code matches none of the
        // statuses below, including when it is null. Added, submitted and failed all read as
        // unverified in the pending colour; locked, inactive, deleted and expired keep the error
        // colour.
        String status = "";
        int statusColor = R.color.transaction_error_color;
        String code = account.validationAccountStatus;
        if (Types.ApplicationStatus.ADDED.toString().equals(code) || Types.ApplicationStatus.SUBMITTED.toString().equals(code)
                || Types.ApplicationStatus.FAILED.toString().equals(code)) {
            status = context.getString(R.string.account_status_unverified);
            statusColor = R.color.activity_status_pending;
        } else if (Types.ApplicationStatus.APPROVED.toString().equals(code)) {
            status = context.getString(R.string.account_status_verified);
            statusColor = R.color.transaction_success_color;
        } else if (Types.ApplicationStatus.LOCKED.toString().equals(code)) {
            status = context.getString(R.string.account_status_locked);
        } else if (Types.ApplicationStatus.RESUBMITTED.toString().equals(code)) {
            status = context.getString(R.string.account_status_resubmitted);
            statusColor = R.color.activity_status_pending;
        } else if (Types.ApplicationStatus.INACTIVE.toString().equals(code)) {
            status = context.getString(R.string.account_status_inactive);
        } else if (Types.ApplicationStatus.DELETED.toString().equals(code)) {
            status = context.getString(R.string.account_status_deleted);
        } else if (Types.ApplicationStatus.EXPIRED.toString().equals(code)) {
            status = context.getString(R.string.account_status_expired);
        }
        accountStatusText.setText(status);
        accountStatusText.setTextColor(ContextCompat.getColor(context, statusColor));
    }
}
