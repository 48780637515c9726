/*
 * Binds a Transaction into a history row, formatting its millisecond time, its amounts through
 * CommonUtils, and its disposition as title-case text.
 */
package com.garrevex.ui.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garrevex.R;
import com.garrevex.model.Transaction;
import com.garrevex.util.CommonUtils;
import com.garrevex.util.Types;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A push-to-card transaction: its time, amount, fee and outcome.
 */
public class TransactionViewHolder extends BaseViewHolder {
    private final TextView dateText;
    private final TextView amountText;
    private final TextView feeText;
    private final TextView statusText;

    public TransactionViewHolder(View itemView) {
        super(itemView);
        dateText = itemView.findViewById(R.id.dateText);
        amountText = itemView.findViewById(R.id.amountText);
        feeText = itemView.findViewById(R.id.feeText);
        statusText = itemView.findViewById(R.id.statusText);
    }

    @Override
    public void bind(Object item, int position) {
        Transaction transaction = (Transaction) item;
        Context context = itemView.getContext();

        // transTime is read as epoch milliseconds and shown in the device's time zone; Locale.US
        // keeps the AM/PM marker in English.
        dateText.setText(new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date(transaction.transTime)));
        amountText.setText(transaction.amount != null ? CommonUtils.formatCurrency(transaction.amount.value, 2) : "");

        // The fee falls back to meFee when fee is absent, and with neither the fee line is blank.
        // A fee of 1.5 fills the push_history_fee text with "$1.50".
        Transaction.AmountDetails fee = transaction.fee != null ? transaction.fee : transaction.meFee;
        feeText.setText(fee != null ? String.format(context.getString(R.string.push_history_fee), CommonUtils.formatCurrency(fee.value, 2)) : "");

        statusText.setText(!TextUtils.isEmpty(transaction.disposition) ? CommonUtils.toTitleCase(transaction.disposition) : "");
        // Only a disposition equal to the name of Outcome.FAILED, in any case, turns red; every
        // other value, including an empty one, uses the success colour.
        statusText.setTextColor(ContextCompat.getColor(context,
                Types.Outcome.FAILED.toString().equalsIgnoreCase(transaction.disposition)
                        ? R.color.transaction_error_color : R.color.transaction_success_color));
    }
}
